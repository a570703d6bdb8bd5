/*
 * Hosts the GenkLoopt game with this activity as its ScanHandler. While connecting, the game calls
 * scan, reads the devices found by index, and calls connect with the chosen index. Only one LE
 * scan runs at a time: scanning guards scan(), and connect clears it after stopping the scan. The
 * chosen device then goes to the breathing launcher or the running launcher.
 */
package com.galrarel.genkloopt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.galrarel.genkloopt.Utils.ScanHandler;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that runs the game in sync mode. As its ScanHandler it scans for BLE devices and starts
 * the launcher of the chosen sensor.
 */
public class ScanBleDevice extends AndroidApplication implements ScanHandler {

    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Stops a second scan from being started with the same callback.
     */
    private boolean scanning = false;

    /**
     * Each device found, once. Filled on the main thread and read from the render thread.
     */
    private final List<BluetoothDevice> devices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // BluetoothDevice equality is by address, so repeated advertisements from one sensor
            // add it only once.
            if (!devices.contains(result.getDevice())) {
                devices.add(result.getDevice());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new GenkLoopt(this), config);
    }

    @Override
    public void scan() {
        // Called every frame while connecting; one scan keeps running.
        if (scanning) return;
        // The scanner is fetched here, not in onCreate. connect uses this field, so scan must have
        // run before connect.
        bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        bluetoothLeScanner.startScan(scanCallback);
        scanning = true;
    }

    @Override
    public int getDeviceCount() {
        return devices.size();
    }

    @Override
    public String getDeviceName(int index) {
        // Indices run from 0 to getDeviceCount() - 1. The name can be null for a device that
        // advertised none.
        return devices.get(index).getName();
    }

    @Override
    public String getDeviceAddress(int index) {
        return devices.get(index).getAddress();
    }

    @Override
    public void connect(int index, boolean adem) {
        // Stops the scan with the same callback that started it. Clearing scanning lets a later
        // scan() start a new scan.
        bluetoothLeScanner.stopScan(scanCallback);
        scanning = false;

        Intent intent;
        if (adem) {
            intent = new Intent(this, AdemSensorActivityLauncher.class);
            // The breathing launcher reads the device under the key "ADEM" and the running
            // launcher under EXTRA_DEVICE, as AdemTest and LoopTest also do.
            intent.putExtra("ADEM", devices.get(index));
        } else {
            intent = new Intent(this, LoopSensorActivityLauncher.class);
            intent.putExtra(AdemSensorActivityLauncher.EXTRA_DEVICE, devices.get(index));
        }
        startActivity(intent);
    }
}
