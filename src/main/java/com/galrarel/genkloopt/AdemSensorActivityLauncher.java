/*
 * Hosts the game in ADEM_MODE, where GenkLoopt opens LiveAdemScherm, and serves as its
 * DataHandler, feeding it readings from one BLE device. onCreate reads that device from the "ADEM"
 * extra and binds BluetoothLeServiceAdem. Once bound, the service is initialized and told to
 * connect. The broadcast receiver is active only between onResume and onPause. It tracks
 * connection state, rebuilds the characteristic list and subscribes after service discovery, and
 * stores incoming integers in uitrek_waarde while meting is on. The game polls that value through
 * getUitrekWaarde and switches measuring on or off with meting().
 */
package com.galrarel.genkloopt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.galrarel.genkloopt.Utils.DataHandler;
import com.galrarel.genkloopt.Utils.EcgSampleCollector;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdemSensorActivityLauncher extends AndroidApplication implements DataHandler {
    private final static String TAG = AdemSensorActivityLauncher.class.getSimpleName();

    /**
     * Both strings are parsed with UUID.fromString in subscribeCharacteristics. The first is
     * passed to Subscribe as the service, the second as the characteristic.
     */
    public static final String ESP32_SERVICE = "4fafc201-1fb5-459e-8fcc-c5c9c331914b";
    public static final String ESP32_ADEM = "beb5483e-36e1-4688-b7f5-ea07361b26a8";

    public static final String EXTRA_DEVICE = "extra_device";

    private String ademDeviceName;
    private String ademDeviceAddress;
    private BluetoothLeServiceAdem ademBluetoothLeService;

    private TrackingService gps_tracker;
    private boolean mConnected = false;

    /**
     * Holds one inner list per discovered service, in discovery order. displayGattServices
     * replaces it as a whole each time, so repeated discoveries never pile up.
     */
    private List<List<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    /**
     * Set only through meting(). While false, ACTION_DATA_AVAILABLE broadcasts leave uitrek_waarde
     * unchanged.
     */
    private boolean meting = false;

    private static final String LIST_NAME = "NAME";
    private static final String LIST_UUID = "UUID";

    /**
     * Holds the last int read from the "ADEM_DATA" extra, or 0 when that extra is absent.
     * getUitrekWaarde hands it to the game as is.
     */
    private int uitrek_waarde;

    /**
     * Runs from the receiver only after ACTION_GATT_SERVICES_DISCOVERED, right after
     * displayGattServices has refilled mGattCharacteristics. The fixed-UUID Subscribe call does
     * not depend on that list.
     */
    private void subscribeCharacteristics() {
        //Subscribe to the breathing characteristic
        ademBluetoothLeService.Subscribe(UUID.fromString(ESP32_SERVICE), UUID.fromString(ESP32_ADEM));

        for (List<BluetoothGattCharacteristic> chars : mGattCharacteristics) {
            for (BluetoothGattCharacteristic cha : chars) {
                if (cha.getUuid().compareTo(UUID.fromString(ESP32_SERVICE)) == 0) {
                    if(cha.getUuid().compareTo(UUID.fromString(ESP32_ADEM)) == 0){
                        ademBluetoothLeService.Subscribe(cha.getService().getUuid(), cha.getUuid());
                    }
                }
            }
        }
    }

    // Code to manage Adem Service lifecycle.
    private final ServiceConnection ademServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast holds because the bound service runs in this process and hands back its
            // LocalBinder.
            ademBluetoothLeService = ((BluetoothLeServiceAdem.LocalBinder) service).getService();
            if (!ademBluetoothLeService.initialize()) {
                finish();
            }
            // Automatically connects to the device upon successful start-up initialization.
            ademBluetoothLeService.connect(ademDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference keeps onResume from calling connect on a service that is
            // gone.
            ademBluetoothLeService = null;
        }
    };

    // Handles various events fired by the Service.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                invalidateOptionsMenu();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                invalidateOptionsMenu();

                // Finishing on disconnect ends the game screen too. onDestroy then unbinds the
                // service.
                finish();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Show all the supported services and characteristics on the user interface.
                displayGattServices(ademBluetoothLeService.getSupportedGattServices());

                subscribeCharacteristics();

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                String uuidChar = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR");
                byte[] rawData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA_RAW");

                // Values are taken only while a measurement runs. Otherwise the previous
                // uitrek_waarde stays visible to the game.
                if (meting) {
                    uitrek_waarde =intent.getIntExtra("ADEM_DATA", 0);
                }
            }

            if (intent.getAction().equals("ADEM_DATA")) {
                uitrek_waarde = intent.getIntExtra("ADEM_DATA", 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this activity is in front, so the live view does not dim
        // during a measurement.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Uses the three-argument constructor, which selects ADEM_MODE and a new
        // HttpClientManager. libGDX then calls create() to open LiveAdemScherm.
        initialize(new GenkLoopt(this, true), config);

        //Haal device uit intent
        final Intent intent = getIntent();
        final BluetoothDevice device = intent.getParcelableExtra(EXTRA_DEVICE);

        // Haalt sensor devices uit de Intent
        final BluetoothDevice ademDevice = intent.getParcelableExtra("ADEM");
        // Precondition: the starting intent must carry a BluetoothDevice under "ADEM". getName may
        // return null when the device reports no name, and getSensorID then returns null.
        ademDeviceName = ademDevice.getName();
        ademDeviceAddress = ademDevice.getAddress();

        Intent ademGattServiceIntent = new Intent(this, BluetoothLeServiceAdem.class);
        bindService(ademGattServiceIntent, ademServiceConnection, BIND_AUTO_CREATE);

        System.out.println("START GPS SERVICE");
        gps_tracker = new TrackingService(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so broadcasts sent while the
        // activity is paused are not seen.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // On the first resume the binding has usually not completed, so the field is still null
        // and onServiceConnected does the connect. Later resumes reconnect here.
        if (ademBluetoothLeService != null) {
            ademBluetoothLeService.connect(ademDeviceAddress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService in onCreate. Unbinding lets the system stop the service once no
        // other client holds it.
        unbindService(ademServiceConnection);
    }

    /*

    PRIVATE METHODS

     */

    private static IntentFilter makeGattUpdateIntentFilter() {
        // The action strings must match those the service broadcasts exactly.
        // ACTION_CHARACTERISTIC_WRITE is delivered, but it hits no branch in onReceive and changes
        // nothing.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CHARACTERISTIC_WRITE");

        return intentFilter;
    }


    private void displayGattServices(List<BluetoothGattService> gattServices) {
        String uuid = null;

        // A null list returns before the reset below, so the previous mGattCharacteristics stays
        // in use.
        if (gattServices == null) return;

        List<Map<String, String>> gattServiceData = new ArrayList<>();
        List<List<Map<String, String>>> gattCharacteristicData = new ArrayList<>();
        mGattCharacteristics = new ArrayList<>();

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            Map<String, String> currentServiceData = new HashMap<>();
            uuid = gattService.getUuid().toString();
            currentServiceData.put(
                    LIST_NAME, GattAttributeLookupTable.getAttributeName(uuid, "Unknown service"));
            currentServiceData.put(LIST_UUID, uuid);
            gattServiceData.add(currentServiceData);

            List<Map<String, String>> gattCharacteristicGroupData =
                    new ArrayList<>();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            List<BluetoothGattCharacteristic> charas =
                    new ArrayList<>();

            // Loops through available Characteristics.
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                // Characteristics are copied into a new list per service, so mGattCharacteristics
                // keeps each service's group together.
                charas.add(gattCharacteristic);
                Map<String, String> currentCharaData = new HashMap<>();
                uuid = gattCharacteristic.getUuid().toString();
                currentCharaData.put(
                        LIST_NAME, GattAttributeLookupTable.getAttributeName(uuid, "Unknown characteristic"));
                currentCharaData.put(LIST_UUID, uuid);

                gattCharacteristicGroupData.add(currentCharaData);
            }
            mGattCharacteristics.add(charas);
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }
    }

    @Override
    public String getSensorID() {
        // Returns the name captured in onCreate, not the address.
        return ademDeviceName;
    }

    @Override
    public float getLocation(DataHandler.LocationType location_type) {
        return gps_tracker.getLocation(location_type);
    }

    @Override
    public float getData(DataType data_type) {
        return 0.0f;
    }

    @Override
    public EcgSampleCollector getEcgSamples() {
        return null;
    }

    @Override
    public int getUitrekWaarde() {
        return uitrek_waarde;
    }

    @Override
    public void meting(boolean start) {
        // meting(true) starts accepting data. meting(false) also finishes the activity, which ends
        // the session.
        this.meting = start;
        if (!start) {
            finish();
        }
    }
}
