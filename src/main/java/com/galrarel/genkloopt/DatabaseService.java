/*
 * Holds server endpoints and query-string templates for posting sensor, ECG, breathing and
 * location readings. onBind returns null, so it cannot be bound.
 */
package com.galrarel.genkloopt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DatabaseService extends Service {

    private final String mbedSensorUrl = "http://sensordata.example/genkloopt2018/post_loopsensor.php";
    private final String mbedSensorECGUrl = "http://sensordata.example/genkloopt2018/post_loopsensor_ecg.php";
    private final String ademSensorUrl = "http://sensordata.example/genkloopt2018/post_loopsensor_adem.php";
    private final String locatieUrl = "http://sensordata.example/genkloopt2018/post_loopsensor_gps.php";

    /**
     * Templates for String.format. For example, ademSensorDataString with "A1" and 42 gives
     * sensorID=A1&waarde=42, and each %f prints six decimals.
     */
    private final String sensorDataString = "sensorID=%s&temperatuur=%f&druk=%f&hartslag=%f&rtor=%f";
    private final String sensorEcgDataString = "sensorID=%s&waarde=%d&hex=%s";
    private final String ademSensorDataString = "sensorID=%s&waarde=%d";
    private final String locatieDataString = "sensorID=%s&altitude=%f&latitude=%f&longitude=%f&snelheid=%f&afstand=%f";

    public DatabaseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes any bindService call on this service receive no binder.
        return null;
    }
}
