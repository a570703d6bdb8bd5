/*
 * Entry activity that checks Bluetooth, fine-location and external-storage permissions before
 * opening ScanBleDevice. If all three are granted, onCreate goes straight to startCoreApp.
 * Otherwise a dialog explains the need, and its button both requests the missing permissions and
 * starts ScanBleDevice in the same click.
 */
package com.galrarel.genkloopt;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class MainLauncher extends AppCompatActivity {
    /**
     * Passed whole to requestPermissions. hasPermissions checks the entries in this order.
     */
    String[] PERMISSIONS = {Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        explainUserPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startCoreApp() {
        // MainLauncher is not finished, so Back from ScanBleDevice returns here. onResume does not
        // run the permission check again.
        Intent startIntent = new Intent(this, ScanBleDevice.class);
        startActivity(startIntent);
    }

    private void explainUserPermissions() {
        // The dialog appears only when at least one of the three permissions is missing; otherwise
        // the app starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Check Bluetooth & GPS");
            builder.setMessage("Deze app gebruikt Bluetooth en Locatie bepaling om te communiceren met de Loop sensor. Zorg dat deze ingeschakelt zijn")
                    .setPositiveButton("Check, start de app!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // requestPermissions returns at once and shows the system prompt
                            // asynchronously. So ScanBleDevice launches without waiting for the
                            // user's answer.
                            promptUserPermissions();
                            startCoreApp();
                        }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            startCoreApp();
        }
    }

    private void promptUserPermissions() {
        if (!hasPermissions(this, PERMISSIONS)) {
            // The request code 1 comes back with the user's choices in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS,1);
        }
    }

    private boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted. An empty list returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
