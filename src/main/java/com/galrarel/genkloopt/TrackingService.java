package com.galrarel.genkloopt;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Follows the GPS position. Without the location permission no updates are requested and every
 * reading stays 0.
 */
public class TrackingService implements LocationListener {

    private Location locatie;
    /**
     * Metres covered since the start, summed from fix to fix.
     */
    private double afstand = 0;

    public TrackingService(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locatie != null) {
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
        return locatie == null ? 0 : locatie.getSpeed();
    }

    public double getAfstand() {
        return afstand;
    }
}
