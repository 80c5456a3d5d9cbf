/*
 * Starts navigation to a point through NavigationService's static startNavigation, the way
 * MapActivity does, without any activity. A receiver records the event extra of every broadcast on
 * the service's action. Each simulated fix is followed by a read of the measurements
 * NavigationRepository publishes, and stopNavigation is expected to broadcast the stop event and
 * clear those measurements.
 */
package com.misanix.hellaspath.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.misanix.hellaspath.utils.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Navigation to a point started as MapActivity starts it, fed by shadow GPS fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationServiceTest {

    /**
     * The target is 0.01 degrees of latitude north of the first fix.
     */
    private static final GeoPoint TARGET = new GeoPoint(40.64, 22.94);

    @Test
    public void navigationToAPointBroadcastsAndMeasuresAsFixesArrive() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        List<Integer> events = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is recorded for a broadcast that has no event extra, so such a broadcast
                // would make the list comparisons fail.
                events.add(intent.getIntExtra("event", -1));
            }
        }, new IntentFilter(NavigationService.KEY_BROADCAST_ACTION), Context.RECEIVER_EXPORTED);

        // startNavigation only starts the intent; the service runs once the controller is built
        // from it below.
        NavigationService.startNavigation(app, "Summit", TARGET);
        ServiceController<NavigationService> service = Robolectric.buildService(NavigationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();

        assertEquals(Arrays.asList(NavigationService.KEY_EVENT_STARTED), events);
        assertTrue(NavigationService.isNavigationActive());
        // Navigation to a point reports type 0.
        assertEquals(0, NavigationService.getType());

        // 0.01 degrees of latitude south of the target: about 1112 m, heading north
        Navigator.Measurements m = fix(lm, 1, 40.63, 22.94);
        // 0.01 degrees of latitude is about 1112 m, and a target due north has a bearing of 0.
        assertEquals(1112, m.distanceToTarget, 5);
        assertEquals(0, m.bearingToTrack, 0.5);
        assertEquals(40.63, m.srcCoords.getLatitude(), 1e-9);
        // at the default 4 km/h
        assertEquals(1112 * 3600 / 4000.0, m.timeToTarget, 5);
        assertFalse(m.destinationReached);

        // A fix exactly on the target counts as arrival.
        m = fix(lm, 2, 40.64, 22.94);
        assertTrue(m.destinationReached);

        NavigationService.stopNavigation(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();

        assertEquals(Arrays.asList(NavigationService.KEY_EVENT_STARTED, NavigationService.KEY_EVENT_STOPPED), events);
        assertFalse(NavigationService.isNavigationActive());
        // After the stop, the repository holds null instead of the last measurements.
        assertNull(NavigationRepository.getInstance().getMeasurements().getValue());
    }

    /** One GPS fix a minute after the previous one; returns the measurements published for it. */
    private static Navigator.Measurements fix(LocationManager lm, int minute, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minute));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(minute));
        shadowOf(lm).simulateLocation(location);
        idle();
        // The value is read after idling, so it is the one published for this fix. It is null if
        // nothing was published.
        return NavigationRepository.getInstance().getMeasurements().getValue();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
