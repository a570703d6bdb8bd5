/*
 * Robolectric tests of ScanBleDevice's sensor choice: the activity is set up, Gpu draws it, taps
 * pick a sensor type and number by button picture, and inRange feeds scan results to the scan that
 * choice started. A frame after the results lets the game react. Each test then checks which
 * launcher activity was started with which BluetoothDevice, or what the screen shows after stop.
 */
package com.galrarel.genkloopt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private ScanBleDevice scanBleDevice;
    private Gpu gpu;
    private BluetoothLeScanner scanner;

    @Before
    public void startSyncScreen() {
        scanBleDevice = Robolectric.buildActivity(ScanBleDevice.class).setup().get();
        gpu = new Gpu(scanBleDevice);
        // One frame before any tap, so pending main-thread messages have run and the first screen
        // is drawn.
        gpu.frame();
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /** A device in range, reported by the running scan. */
    private BluetoothDevice inRange(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Each callback the running scan registered gets the result; with no scan running the loop
        // does nothing and the device is only returned.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            // The scan record is null, so the name the activity sees can come only from the
            // device, set just above; -60 is the signal strength.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        }
        return device;
    }

    @Test
    public void ademsensorThreeStartsTheBreathingLauncherWithItsDevice() {
        gpu.tap("ademsensor");
        gpu.tap("nr3");
        gpu.frame();
        assertEquals(1, shadowOf(scanner).getActiveScans().size());

        // A loopsensor3 comes before the match, and ademsensor3 is reported twice: the checks
        // below expect only the matching device, one launch and the scan stopped.
        inRange("00:11:22:33:44:01", "loopsensor3");
        inRange("00:11:22:33:44:02", "ademsensor3");
        inRange("00:11:22:33:44:02", "ademsensor3");
        gpu.frame();

        Intent started = shadowOf(scanBleDevice).getNextStartedActivity();
        assertEquals(AdemSensorActivityLauncher.class.getName(), started.getComponent().getClassName());
        assertEquals("ademsensor3", ((BluetoothDevice) started.getParcelableExtra("ADEM")).getName());
        assertNull(shadowOf(scanBleDevice).getNextStartedActivity());
        assertEquals(0, shadowOf(scanner).getActiveScans().size());
    }

    @Test
    public void loopsensorThreeStartsTheRunningLauncherWithItsDevice() {
        gpu.tap("loopsensor");
        gpu.tap("nr3");
        inRange("00:11:22:33:44:01", "loopsensor3");
        gpu.frame();

        Intent started = shadowOf(scanBleDevice).getNextStartedActivity();
        assertEquals(LoopSensorActivityLauncher.class.getName(), started.getComponent().getClassName());
        assertEquals("loopsensor3", ((BluetoothDevice) started.getParcelableExtra(AdemSensorActivityLauncher.EXTRA_DEVICE)).getName());
    }

    @Test
    public void stopWithoutMatchingDeviceBringsBackTheTypeChoice() {
        gpu.tap("loopsensor");
        gpu.tap("nr5");
        inRange("00:11:22:33:44:01", "loopsensor3");
        gpu.frame();
        // nr5 was chosen, so loopsensor3 matches nothing and no activity starts.
        assertNull(shadowOf(scanBleDevice).getNextStartedActivity());

        gpu.tap("stop");
        gpu.frame();
        assertEquals(Arrays.asList("loopsensor", "ademsensor"), gpu.buttons());
        assertEquals("Welk sensor\nType?", gpu.labels().get(0).getText().toString());
    }
}
