/*
 * Runs the breathing launcher end to end under Robolectric, with the bound BluetoothLeServiceAdem,
 * a GATT exposing the breathing characteristic, and a simulated GPS fix. The game is drawn and
 * tapped through Gpu, and uploads are caught by SensorServer. The test checks that the launcher
 * subscribes once connected and ignores values before start. It then checks that values after
 * start are shown and uploaded, and that the activity finishes only after stop has been held for
 * about five seconds.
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
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

import standin.Gpu;
import standin.SensorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdemTest {
    private SensorServer server;
    private Gpu gpu;

    @After
    public void stopServer() {
        server.stop();
    }

    private Label label(String start) {
        // Returns the first label whose text starts with the prefix, so each prefix must pick out
        // one label.
        for (Label label : gpu.labels()) {
            if (label.getText().toString().startsWith(start)) return label;
        }
        // Failing with the prefix in the message makes a missing label easy to identify.
        throw new AssertionError("no label " + start);
    }

    /** The sensor sends a notification; a frame follows. */
    private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value is set before the callback because the service decodes
        // characteristic.getValue(), not the value argument.
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        // A frame lets the game read the new value and redraw.
        gpu.frame();
    }

    @Test
    public void breathingValuesAreShownAndUploadedUntilStopIsHeld() throws Exception {
        server = new SensorServer();
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the launcher starts, so TrackingService requests updates and the
        // simulated fix below reaches it.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02");
        shadowOf(device).setName("ademsensor3");

        // The phone hosts the bound service.
        BluetoothLeServiceAdem service = Robolectric.buildService(BluetoothLeServiceAdem.class).create().get();
        // Makes the launcher's bindService hand back this instance's binder, so the test and the
        // launcher share one service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeServiceAdem.class), service.onBind(null));

        Intent intent = new Intent(application, AdemSensorActivityLauncher.class).putExtra("ADEM", device);
        AdemSensorActivityLauncher activity = Robolectric.buildActivity(AdemSensorActivityLauncher.class, intent).setup().get();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.9656);
        location.setLongitude(5.5001);
        shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(location);

        gpu = new Gpu(activity);
        gpu.frame();

        // The sensor: the breathing characteristic, found once connected.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService ademService = new BluetoothGattService(UUID.fromString(AdemSensorActivityLauncher.ESP32_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic uitrekking = new BluetoothGattCharacteristic(UUID.fromString(AdemSensorActivityLauncher.ESP32_ADEM), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The UUID is lowercase here and uppercase in the service. UUID.fromString ignores case,
        // so getDescriptor still finds it.
        uitrekking.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        ademService.addCharacteristic(uitrekking);
        shadowOf(gatt).addDiscoverableService(ademService);
        // Reporting the connection on the GATT the service opened starts the chain that ends in
        // Subscribe. The assertion below sees its descriptor write.
        shadowOf(gatt).notifyConnection(device.getAddress());
        gpu.frame();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // Little-endian 500 before start is dropped.
        notify(gatt, uitrekking, new byte[]{(byte) 0xF4, 0x01});
        assertEquals("Waarde: (integer)\n            0", label("Waarde").getText().toString());

        gpu.tap("start");
        // After start, the same bytes F4 01 decode to 500 and are shown.
        notify(gatt, uitrekking, new byte[]{(byte) 0xF4, 0x01});
        assertEquals("Waarde: (integer)\n            500", label("Waarde").getText().toString());
        assertFalse(gpu.drewNaN());
        // E0 01 is 480. A fall from 500 to 480 sets the in adem label to full alpha and dims uit
        // adem to 0.2.
        notify(gatt, uitrekking, new byte[]{(byte) 0xE0, 0x01});
        assertEquals("Waarde: (integer)\n            480", label("Waarde").getText().toString());
        assertEquals(1f, label("in adem").getStyle().fontColor.a, 0);
        assertEquals(0.2f, label("uit adem").getStyle().fontColor.a, 0);

        // 1.2 s of frames is enough for the first uploads to go out.
        gpu.run(1.2f);
        // The breathing upload tags the device name with _ADEM and carries the last value, 480.
        assertEquals("ademsensor3_ADEM", server.await("post_loopsensor_adem.php", "waarde", "480").get("sensorID"));
        Map<String, String> gps = server.await("post_loopsensor_gps.php", "sensorID", "ademsensor3_GPS");
        // Coordinates are uploaded in millionths of a degree. The tolerance of 10 covers the float
        // narrowing in TrackingService, about 3.8 of these units at this latitude.
        assertEquals(50.9656e6, Double.parseDouble(gps.get("latitude")), 10);
        assertEquals(5.5001e6, Double.parseDouble(gps.get("longitude")), 10);

        // Stop has to be held down: after 4.5 s the activity is still running, and after 5.2 s it
        // is finishing.
        gpu.press("stop");
        gpu.run(4.5f);
        assertFalse(activity.isFinishing());
        gpu.run(0.7f);
        assertTrue(activity.isFinishing());
    }
}
