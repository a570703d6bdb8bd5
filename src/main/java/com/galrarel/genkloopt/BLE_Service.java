/*
 * Scans for BLE devices advertising the standard Heart Rate service and connects to the first one
 * found. It enables notifications on the Heart Rate Measurement characteristic and rebroadcasts
 * each notification as an intent. onStartCommand fetches the scanner and starts a scan that a
 * timer stops after SCAN_PERIOD. A scan result triggers connectToDevice, which opens one GATT
 * connection and stops scanning. The GATT callback then walks through connect, service discovery
 * and the descriptor write. Progress goes out on ACTION_CONNECTION_INFO_AVAILABLE as an int: 1
 * scanning, 2 connecting, 3 connected, 4 services found, 0 scan timer elapsed, -1 disconnected.
 */
package com.galrarel.genkloopt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

public class BLE_Service extends Service {

    private static final String TAG = "BLE_Service";

    /**
     * These are Bluetooth SIG 16-bit UUIDs expanded on the base UUID. They name the Heart Rate
     * service, the Heart Rate Measurement characteristic, and the Client Characteristic
     * Configuration descriptor, whose value switches notifications on.
     */
    private static final UUID HEARTRATE_SERVICE = UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB");
    private static final UUID HEARTRATE_DATA_CHAR = UUID.fromString("00002A37-0000-1000-8000-00805F9B34FB");
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private BluetoothGatt bluetoothGatt;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Built in onCreate so the scanner reports only advertisers that list the Heart Rate service
     * UUID.
     */
    private ScanFilter HR_filter;
    private ScanSettings scanSettings;

    /**
     * Created in onCreate, which runs on the main thread, so the delayed scan stop is posted to
     * the main looper.
     */
    private Handler handler;
    /**
     * In milliseconds: each scan is stopped 15 s after it starts.
     */
    private static final long SCAN_PERIOD = 15000;

    /**
     * With this package name the heart-rate action becomes
     * "com.galrarel.genkloopt.action_HR_data_available".
     */
    private static final String INTENT_PREFIX = BLE_Service.class.getPackage().getName();
    /**
     * Receivers of this action find the raw Heart Rate Measurement bytes under the HARTSLAG_DATA
     * extra.
     */
    public static final String ACTION_HR_DATA_AVAILABLE = INTENT_PREFIX + ".action_HR_data_available";
    public static final String TEMPERATUUR_DATA = INTENT_PREFIX + ".TEMPERATUUR_data";
    public static final String DRUK_DATA = INTENT_PREFIX + ".DRUK_data";
    public static final String HARTSLAG_DATA = INTENT_PREFIX + ".HR_data";
    public static final String ECG_DATA = INTENT_PREFIX + ".ECG_data";

    /**
     * Receivers filter on this action and read the status code with getIntExtra(CONNECTION_INFO,
     * ...).
     */
    public static final String ACTION_CONNECTION_INFO_AVAILABLE = INTENT_PREFIX + ".action_connection_info_available";
    public static final String CONNECTION_INFO = INTENT_PREFIX + ".connection_info";

    public BLE_Service() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService never yields a binder. The service is driven by
        // startService, which reaches onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        Log.w(TAG, "Bluetooth Service created");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        ParcelUuid parcelUuid = new ParcelUuid(HEARTRATE_SERVICE);
        HR_filter = new ScanFilter.Builder().setServiceUuid(parcelUuid).build();

        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "Bluetooth Service started");
        // The scanner is fetched on every start, not in onCreate. getBluetoothLeScanner returns
        // null while Bluetooth is off, and every scan call below uses this field.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        Log.w(TAG, "Calling scanLeDevice");
        scanLeDevice(true);

        // If the process is killed, the system does not recreate the service until startService is
        // called again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "Bluetooth Service destroyed");
        // Guarded because no connection may ever have been made. disconnect runs before close so
        // the link is dropped before the client is released.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        stopSelf();
    }

    private void scanLeDevice(boolean enable) {
        if (enable) {
            Log.w(TAG, "Scanning for devices");
            broadcastConnectionUpdate(ACTION_CONNECTION_INFO_AVAILABLE, 1);

            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothLeScanner.stopScan(scanCallback);
                    Log.w(TAG, "Stopped Scanning");
                    broadcastConnectionUpdate(ACTION_CONNECTION_INFO_AVAILABLE, 0);
                }
            }, SCAN_PERIOD);
            // Matches only HR_filter, in the low-latency mode from scanSettings. Results arrive in
            // scanCallback.
            bluetoothLeScanner.startScan(Collections.singletonList(HR_filter), scanSettings, scanCallback);

        } else {
            bluetoothLeScanner.stopScan(scanCallback);
        }

    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every result goes to connectToDevice. Further results from the same scan only
            // broadcast code 2 there, because bluetoothGatt is no longer null.
            BluetoothDevice btDevice = result.getDevice();

            Log.w(TAG, "Scan: " + btDevice.getName());

            //After finding matching device, call GATT callbacks
            connectToDevice(btDevice);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "Scan failed with code " + errorCode);
        }
    };

    public void connectToDevice(BluetoothDevice device) {
        Log.w(TAG, "connectToDevice");
        // Sent before the null check, so every call reports 2, even when a connection already
        // exists.
        broadcastConnectionUpdate(ACTION_CONNECTION_INFO_AVAILABLE, 2);
        if (bluetoothGatt == null) {
            Log.w(TAG, "connectGATT");
            // With autoConnect false, Android makes one direct connection attempt. State changes
            // arrive in gattCallback.
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
            // Stopping the scan here ends the flow of scan results once a connection has started.
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override //When a connection state changes, call this method
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.w(TAG, "onConnectionStateChange");
                    // Only connected and disconnected are handled. Intermediate states such as
                    // connecting fall through the switch untouched.
                    switch(newState) {
                        case BluetoothProfile.STATE_CONNECTED: //Connected
                            Log.w(TAG, "STATE_CONNECTED");
                            broadcastConnectionUpdate(ACTION_CONNECTION_INFO_AVAILABLE, 3);
                            // The discovery result comes back asynchronously in
                            // onServicesDiscovered.
                            gatt.discoverServices(); //Find services running on device
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.w(TAG, "STATE_DISCONNECTED");
                            // Closed and cleared so a later scan result can connect again.
                            gatt.close();
                            bluetoothGatt= null;
                            broadcastConnectionUpdate(ACTION_CONNECTION_INFO_AVAILABLE, -1);
                            break;
                    }
                }

                @Override //Called when devices services are discovered
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    Log.w(TAG, "Services Discovered!");
                    broadcastConnectionUpdate(ACTION_CONNECTION_INFO_AVAILABLE, 4);
                    //Find HeartRate Service
                    BluetoothGattService bluetoothGattService = gatt.getService(HEARTRATE_SERVICE);

                    //Enable notification for Heartrate service & change value
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(HEARTRATE_DATA_CHAR);
                    // Notifications need two steps. setCharacteristicNotification routes changes
                    // locally to onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to
                    // the configuration descriptor tells the device to send them.
                    gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);

                    BluetoothGattDescriptor bluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(CONFIG_DESCRIPTOR);
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(bluetoothGattDescriptor);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                }

                //When Notify is set, this is called when the characteristic changes
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    // Every notification is forwarded unparsed. The extra holds the raw
                    // characteristic bytes, flags byte first as the Heart Rate Measurement format
                    // defines, so the receiver must decode them.
                    broadcastHartslagUpdate(ACTION_HR_DATA_AVAILABLE, characteristic);
                }
            };

    private void broadcastTemperatuurUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(TEMPERATUUR_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

    private void broadcastDrukUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(TEMPERATUUR_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }
    private void broadcastHartslagUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(HARTSLAG_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

    private void broadcastECGUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(ECG_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

    private void broadcastConnectionUpdate(final String action, final int connection_info) {
        // Each call sends a fresh intent carrying only the code, so receivers see the transitions
        // in the order they are sent.
        final Intent intent = new Intent(action);
        intent.putExtra(CONNECTION_INFO, connection_info);
        sendBroadcast(intent);
    }
}
