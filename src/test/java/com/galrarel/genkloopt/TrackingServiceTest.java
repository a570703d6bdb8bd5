/*
 * Robolectric tests of TrackingService's readings: each test builds the tracker on the
 * application, feeds GPS fixes through the shadow LocationManager and idles the main looper so
 * they reach it, then reads distance and position.
 */
package com.galrarel.genkloopt;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager gps = shadowOf(application.getSystemService(LocationManager.class));

    private static Location fix(int second, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Fix times are whole seconds of elapsed realtime, so a, b and c are 1 s apart and in
        // order; second 2 gives 2,000,000,000 ns.
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(second));
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void distanceIsSummedFromFixToFix() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingService tracker = new TrackingService(application);
        // a to b moves 0.001° of latitude, about 111 m, and b to c moves 0.002° of longitude,
        // about 140 m at this latitude, so the walk is about 251 m.
        Location a = fix(1, 50.9656, 5.5001), b = fix(2, 50.9666, 5.5001), c = fix(3, 50.9666, 5.5021);

        gps.simulateLocation(a);
        gps.simulateLocation(b);
        gps.simulateLocation(c);
        ShadowLooper.idleMainLooper();

        // The expected value is the two legs summed, not the straight line from a to c, and it
        // must match to within 0.01 m.
        assertEquals(a.distanceTo(b) + b.distanceTo(c), tracker.getAfstand(), 0.01);
        assertEquals(5.5021, tracker.getLongitude(), 1e-9);
    }

    @Test
    public void withoutLocationPermissionReadingsStayZero() {
        TrackingService tracker = new TrackingService(application);

        gps.simulateLocation(fix(1, 50.9656, 5.5001));
        ShadowLooper.idleMainLooper();

        assertEquals(0, tracker.getLatitude(), 0);
        assertEquals(0, tracker.getAfstand(), 0);
    }
}
