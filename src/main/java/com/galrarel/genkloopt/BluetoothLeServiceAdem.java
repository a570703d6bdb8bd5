/*
 * Owns the single GATT connection to the breathing sensor. A bound client calls initialize, then
 * connect with an address, and once the services-discovered broadcast arrives it calls Subscribe
 * to turn on notifications. The connection callback starts service discovery by itself, and each
 * notification is decoded into an integer and broadcast together with its raw bytes and
 * characteristic UUID. connect, Subscribe and onUnbind share bluetoothGatt and
 * bluetoothDeviceAddress. Unbinding closes the GATT, so the next connect opens a new one.
 */
package com.galrarel.genkloopt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that connects to the breathing sensor and broadcasts the GATT events that
 * AdemSensorActivityLauncher listens for.
 */
public class BluetoothLeServiceAdem extends Service {

    /**
     * Client Characteristic Configuration descriptor. UUID.fromString ignores case, so this equals
     * a descriptor created from the lowercase string.
     */
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Lets a client in the same package reach this instance once bindService has handed it the
         * binder from onBind.
         */
        BluetoothLeServiceAdem getService() {
            return BluetoothLeServiceAdem.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Nulling the closed GATT makes a later connect to the same address open a new GATT
        // instead of reconnecting the closed one.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * False when the phone has no Bluetooth.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public void connect(String address) {
        // Does nothing, silently, until initialize has found an adapter.
        if (bluetoothAdapter == null) return;
        // A known device reconnects through its existing GATT object.
        if (bluetoothGatt != null && address.equals(bluetoothDeviceAddress)) {
            bluetoothGatt.connect();
            return;
        }
        // With autoConnect false a direct connection is attempted now. Its outcome arrives later
        // in gattCallback, not as a return value.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        // Remembered so that a second call with the same address takes the reconnect branch above.
        bluetoothDeviceAddress = address;
    }

    /**
     * Turns on notifications for the characteristic, on the phone and, through the 0x2902
     * descriptor, on the device.
     */
    public void Subscribe(UUID serviceUuid, UUID characteristicUuid) {
        // getService only sees services that discovery has found, so call this after
        // ACTION_GATT_SERVICES_DISCOVERED.
        BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
        // Both steps are needed: without the descriptor write the sensor sends nothing, and
        // without this call the phone does not pass notifications to gattCallback.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG_DESCRIPTOR);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The write is asynchronous, and its completion goes to onDescriptorWrite. gattCallback
        // does not override that method, so no broadcast follows.
        bluetoothGatt.writeDescriptor(descriptor);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before the first connect and after unbinding; empty until discovery has finished.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
                // Discovery starts as soon as the link is up, and its result comes back in
                // onServicesDiscovered. The status argument is not checked here.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery sends no broadcast, so a client waiting for it gets no
                // signal.
                sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Broadcast for every write, whatever its status.
            sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_CHARACTERISTIC_WRITE"));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] raw = characteristic.getValue();
            // The stretch value is the bytes read as an unsigned little-endian number.
            int waarde = 0;
            for (int i = raw.length - 1; i >= 0; i--) {
                // Example: for bytes F4 01 the loop starts at the last byte, giving 0x01. Then
                // 0x01 is shifted up one byte and OR'ed with 0xF4, giving 500. The & 0xFF stops a
                // byte such as 0xF4 from sign-extending into a negative int. An empty value gives
                // 0.
                waarde = (waarde << 8) | (raw[i] & 0xFF);
            }

            // Listeners receive the characteristic UUID as a string, the raw bytes, and the
            // decoded value under ADEM_DATA.
            Intent intent = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
            intent.putExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR", characteristic.getUuid().toString());
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA_RAW", raw);
            intent.putExtra("ADEM_DATA", waarde);
            sendBroadcast(intent);
        }
    };
}
