/*
 * Hosts the GenkLoopt game with this activity as its DataHandler, so the game polls getData and
 * getLocation for the latest heart rate, R-R interval and GPS readings. onCreate starts
 * BLE_Service and onDestroy stops it. The heart-rate receiver is registered only between onResume
 * and onPause. Measurements are decoded into hartslag and r_r only after the game calls
 * meting(true), and meting(false) finishes the activity.
 */
package com.galrarel.genkloopt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.galrarel.genkloopt.Utils.DataHandler;
import com.galrarel.genkloopt.Utils.EcgSampleCollector;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Activity that runs the game in live mode for the running sensor. Through DataHandler it supplies
 * the heart rate and R-R interval that BLE_Service broadcasts, and location readings from
 * TrackingService.
 */
public class LoopSensorActivityLauncher extends AndroidApplication implements DataHandler {

    private String loopDeviceName;

    private TrackingService gps_tracker;
    private EcgSampleCollector ecgSamples = new EcgSampleCollector();

    /**
     * Set only by meting(). While false, heart-rate broadcasts leave the values unchanged.
     */
    private boolean meting = false;

    /**
     * Beats per minute from the last accepted measurement; 0 until one arrives.
     */
    private float hartslag;
    /**
     * Last R-R interval in milliseconds. It keeps its old value when a measurement carries none.
     */
    private float r_r;

    // Handles the heart-rate broadcasts of BLE_Service.
    private final BroadcastReceiver mHartslagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra(BLE_Service.HARTSLAG_DATA);
            if (!meting || data == null) return;

            // Heart Rate Measurement: a flags byte, the rate (16-bit when bit 0 is set, else 8-bit),
            // a 16-bit energy field when bit 3 is set, and R-R intervals in 1/1024 s when bit 4 is set.
            ByteBuffer measurement = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // The flags byte is read as a signed byte, but only its low five bits are tested, so
            // the sign does not matter.
            int flags = measurement.get();
            // Example: flags 0x00 followed by 72 gives 72; flags 0x19 followed by 2C 01 reads
            // 0x012C, giving 300. The masks keep both the 8-bit and the 16-bit rate unsigned.
            hartslag = (flags & 0x01) == 0 ? measurement.get() & 0xFF : measurement.getShort() & 0xFFFF;
            if ((flags & 0x08) != 0) {
                // The energy value is read only to move past it to the R-R field.
                measurement.getShort();
            }
            // Only the first R-R interval in a packet is used. If bit 4 is set but fewer than two
            // bytes remain, r_r keeps its previous value.
            if ((flags & 0x10) != 0 && measurement.remaining() >= 2) {
                // Converts units of 1/1024 s to milliseconds: 512 gives 500 and 1024 gives 1000.
                r_r = (measurement.getShort() & 0xFFFF) * 1000f / 1024;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on so the activity is not paused mid-measurement.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // GenkLoopt receives this activity and calls back into it through DataHandler.
        initialize(new GenkLoopt(this), config);

        //Haal device uit intent
        final BluetoothDevice loopDevice = getIntent().getParcelableExtra(AdemSensorActivityLauncher.EXTRA_DEVICE);
        // The extra must hold the device that ScanBleDevice stored under EXTRA_DEVICE. Its name is
        // what getSensorID reports.
        loopDeviceName = loopDevice.getName();

        startService(new Intent(this, BLE_Service.class));

        System.out.println("START GPS SERVICE");
        gps_tracker = new TrackingService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Broadcasts sent while the activity is paused
        // are missed, so hartslag and r_r stay frozen until it resumes.
        unregisterReceiver(mHartslagReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mHartslagReceiver, new IntentFilter(BLE_Service.ACTION_HR_DATA_AVAILABLE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the BLE_Service that onCreate started.
        stopService(new Intent(this, BLE_Service.class));
    }

    @Override
    public String getSensorID() {
        return loopDeviceName;
    }

    @Override
    public float getLocation(DataHandler.LocationType location_type) {
        return gps_tracker.getLocation(location_type);
    }

    @Override
    public float getData(DataType data_type) {
        // The running sensor only sends heart-rate measurements; the other types read 0.
        switch (data_type) {
            case HARTSLAG: return hartslag;
            case R_R: return r_r;
            default: return 0.0f;
        }
    }

    @Override
    public EcgSampleCollector getEcgSamples() {
        return ecgSamples;
    }

    @Override
    public int getUitrekWaarde() {
        // The running sensor has no stretch value, so this is always 0.
        return 0;
    }

    @Override
    public void meting(boolean start) {
        // Passing false ends the measurement and closes the activity.
        this.meting = start;
        if (!start) {
            // finish leads on to onPause and onDestroy, which unregister the receiver and stop
            // BLE_Service.
            finish();
        }
    }
}
