/*
 * Listens to the GPS provider and keeps the latest fix and the running distance, which the
 * launchers read through getLocation. Updates are requested at most once a second, with no minimum
 * movement. Each fix adds the straight-line distance from the previous one, and until the first
 * fix every getter returns 0.
 */
package com.galrarel.genkloopt;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.galrarel.genkloopt.Utils.DataHandler;

/**
 * Follows the GPS position. Without the location permission no updates are requested and every
 * reading stays 0.
 */
public class TrackingService implements LocationListener {

    /**
     * The last fix received; null until the first one.
     */
    private Location locatie;
    /**
     * Metres covered since the start, summed from fix to fix.
     */
    private double afstand = 0;

    public TrackingService(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Updates arrive on the looper of the thread that calls this constructor, which
            // LoopSensorActivityLauncher does from onCreate.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locatie != null) {
            // The first fix only sets the starting point. After that, fixes 10 m and then 15 m
            // apart raise afstand to 25.
            afstand += locatie.distanceTo(location);
        }
        locatie = location;
    }

    // Abstract in LocationListener before API 29, so they stay for older phones.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The reading that DataHandler.getLocation asks for.
     */
    public float getLocation(DataHandler.LocationType location_type) {
        // Stays 0 for any location type not listed below.
        double locationData = 0.0;
        switch (location_type) {
            // Altitude is also 0 when a fix carries none.
            case ALTITUDE: locationData = getAltitude(); break;
            case LATITUDE: locationData = getLatitude(); break;
            case LONGITUDE: locationData = getLongitude(); break;
            case SNELHEID: locationData = getSnelheid(); break;
            case AFSTAND: locationData = getAfstand(); break;
        }
        // Narrowing to float leaves about 0.4 m of resolution at latitude 51. The float step there
        // is 2^-18 ≈ 3.8e-6 degrees.
        return (float)locationData;
    }

    public double getAltitude() {
        return locatie == null ? 0 : locatie.getAltitude();
    }

    public double getLatitude() {
        return locatie == null ? 0 : locatie.getLatitude();
    }

    public double getLongitude() {
        return locatie == null ? 0 : locatie.getLongitude();
    }

    public double getSnelheid() {
        // Metres per second as reported by the fix, or 0 when the fix has no speed.
        return locatie == null ? 0 : locatie.getSpeed();
    }

    public double getAfstand() {
        return afstand;
    }
}
