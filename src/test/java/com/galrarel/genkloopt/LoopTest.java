/*
 * Runs the running-sensor launcher under Robolectric. @Before grants location permission, names
 * the device loopsensor3, simulates a GPS fix and draws a first frame. The first test goes through
 * BLE_Service, from scan result to GATT notifications, and checks what is shown and uploaded. The
 * second test sends heart-rate broadcasts straight to the launcher to check the meting gate and
 * the flag decoding.
 */
package com.galrarel.genkloopt;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.galrarel.genkloopt.Utils.DataHandler;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.Gpu;
import standin.SensorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoopTest {
    private SensorServer server;
    private Application application;
    private LoopSensorActivityLauncher activity;
    private Gpu gpu;

    @Before
    public void startLauncher() throws Exception {
        server = new SensorServer();
        application = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, because TrackingService checks the permission in
        // its constructor.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01");
        shadowOf(device).setName("loopsensor3");
        // Sent under EXTRA_DEVICE, the key the running launcher reads.
        Intent intent = new Intent(application, LoopSensorActivityLauncher.class).putExtra(AdemSensorActivityLauncher.EXTRA_DEVICE, device);
        activity = Robolectric.buildActivity(LoopSensorActivityLauncher.class, intent).setup().get();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.9656);
        location.setLongitude(5.5001);
        // Reaches the tracker, which registered for GPS updates during setup.
        shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(location);

        gpu = new Gpu(activity);
        gpu.frame();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Label label : gpu.labels()) texts.add(label.getText().toString());
        return texts;
    }

    /** BLE_Service's broadcast of one Heart Rate Measurement, then a frame. */
    private void measurement(int... bytes) {
        byte[] data = new byte[bytes.length];
        // Taking ints keeps literals such as 0x2C readable; the cast keeps their low eight bits.
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        // Sent straight to the launcher's receiver, with no BLE_Service involved.
        application.sendBroadcast(new Intent(BLE_Service.ACTION_HR_DATA_AVAILABLE).putExtra(BLE_Service.HARTSLAG_DATA, data));
        gpu.frame();
    }

    /**
     * Double.parseDouble below rejects a decimal comma, so the uploads must format numbers
     * independently of the default locale.
     */
    @Test
    public void heartRateFromTheSensorIsShownAndUploaded() throws Exception {
        // A phone set to Dutch writes decimal commas.
        Locale.setDefault(new Locale("nl", "NL"));
        // The phone runs the service that the launcher started.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BLE_Service.class.getName(), started.getComponent().getClassName());
        // The launcher's onCreate asked for BLE_Service. Robolectric does not run a started
        // service by itself, so the test creates it and delivers the start command.
        Robolectric.buildService(BLE_Service.class, started).create().startCommand(0, 1);

        // The sensor: found by the scan, connected, its heart-rate service discovered.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01");
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            // Each scan callback that BLE_Service registered sees the sensor at RSSI -60 with no
            // scan record.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        }
        // The GATT that BLE_Service opened to the sensor it found.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService hrService = new BluetoothGattService(UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic hrMeasurement = new BluetoothGattCharacteristic(UUID.fromString("00002A37-0000-1000-8000-00805F9B34FB"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        hrMeasurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_WRITE));
        hrService.addCharacteristic(hrMeasurement);
        shadowOf(gatt).addDiscoverableService(hrService);
        // Reporting the connection lets BLE_Service go on from connect to the heart-rate service
        // added above.
        shadowOf(gatt).notifyConnection(device.getAddress());

        gpu.tap("start");
        // First packet: flags 0 with an 8-bit rate of 72. Second packet: flags 0x10, rate 75, then
        // R-R bytes 00 04, which is 1024 little-endian, or 1024/1024 s. The launcher turns that
        // into 1000 ms.
        for (byte[] value : new byte[][]{{0x00, 72}, {0x10, 75, 0x00, 0x04}}) {
            hrMeasurement.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hrMeasurement, value);
            gpu.frame();
            // value[1] is the rate byte, and its number must appear as a label text.
            assertTrue(texts().toString(), texts().contains(String.valueOf(value[1])));
        }
        assertTrue(texts().toString(), texts().contains("R tot R interval: 1000"));
        assertFalse(gpu.drewNaN());

        // ECG samples go up every ten seconds.
        activity.getEcgSamples().addSample(new byte[]{0x03, 0x02, 0x01});
        // 11 s of frames covers one ten-second upload period.
        gpu.run(11f);
        // The sample bytes 03 02 01 read little-endian are 0x010203, which is 66051. The hex field
        // lists them in that reversed order.
        assertEquals("010203", server.await("post_loopsensor_ecg.php", "waarde", "66051").get("hex"));
        Map<String, String> data = server.await("post_loopsensor.php", "sensorID", "loopsensor3");
        // Values are uploaded in millionths, so 75 bpm arrives as 75e6, checked with a tolerance
        // of 1.
        assertEquals(75e6, Double.parseDouble(data.get("hartslag")), 1);
        assertEquals(1000e6, Double.parseDouble(data.get("rtor")), 1);
        Map<String, String> gps = server.await("post_loopsensor_gps.php", "sensorID", "loopsensor3_GPS");
        assertEquals(50.9656e6, Double.parseDouble(gps.get("latitude")), 10);
    }

    @Test
    public void measurementsCountOnlyWhileMeasuringAndFollowTheFlags() {
        // Measuring has not started, so the 72 is dropped and the rate stays 0.
        measurement(0x00, 72);
        assertEquals(0, activity.getData(DataHandler.DataType.HARTSLAG), 0);

        gpu.tap("start");
        // 16-bit rate 300, an energy field to skip, then R-R 512/1024 s.
        measurement(0x19, 0x2C, 0x01, 0x10, 0x00, 0x00, 0x02);
        assertEquals(300, activity.getData(DataHandler.DataType.HARTSLAG), 0);
        assertEquals(500, activity.getData(DataHandler.DataType.R_R), 0);
        // DRUK is not sent by this sensor, so it falls through to getData's default of 0.
        assertEquals(0, activity.getData(DataHandler.DataType.DRUK), 0);
    }
}
