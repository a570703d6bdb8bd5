/*
 * Checks how MainLauncher starts. Without the permissions it shows a dialog; the dialog's positive
 * button requests Bluetooth, fine location and storage, then starts ScanBleDevice. With all three
 * granted there is no dialog, and ScanBleDevice starts at once, exactly once.
 */
package com.galrarel.genkloopt;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void dialogButtonAsksPermissionsAndStartsScanBleDevice() {
        MainLauncher main = Robolectric.setupActivity(MainLauncher.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the assertions inspect it.
        ShadowLooper.idleMainLooper();

        // The request must hold the three permissions in exactly this order.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(ScanBleDevice.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAllPermissionsScanBleDeviceStartsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainLauncher main = Robolectric.setupActivity(MainLauncher.class);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ScanBleDevice.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean ScanBleDevice had been launched twice.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
