/*
 * Checks the map's tool buttons in one MapActivity. Preferences, permissions, location provider
 * state and shadow sensors are all set up before the activity is built, because the buttons and
 * window flags reflect what the activity finds at setup. Each tool is then driven by clicking its
 * view, and the result is read from the map view's fields or from AppPreferences. Location fixes
 * go through the shadow LocationManager and sensor events through the shadow SensorManager.
 * settle() and idleFor advance the main looper's clock so animations and delayed hiding can
 * complete.
 */
package com.misanix.hellaspath.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.preferences.AppPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The map's tool buttons and the display settings they rest on: keep screen on, radius ruler,
 * zoom, centre on my location, north-up / compass rotation, auto-hide controls.
 */
@RunWith(RobolectricTestRunner.class)
public class MapToolsTest {

    @Test
    public void mapToolButtons() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity built below already sees the radius
        // ruler, keep screen on and auto-hide settings.
        com.misanix.hellaspath.Application.prefs().edit()
                .putBoolean("prefs.map.display.radius_ruler_tool", true)
                .putBoolean("pref.map.nav.keep_screen_on", true)
                .putBoolean("pref.map.nav.autohide_controls", true).commit();
        // Permission, location services and the GPS provider are all enabled so that
        // simulateLocation below reaches the listeners the activity registers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

        // The keep screen on preference shows up as FLAG_KEEP_SCREEN_ON on the activity's window.
        assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // radius ruler: each tap shows or hides it
        View ruler = map.findViewById(R.id.radius_ruler);
        assertEquals(View.VISIBLE, ruler.getVisibility());
        // The initial state is read rather than assumed, so the test holds whichever way the
        // overlay starts; two taps must bring it back.
        boolean shown = map.mapView.radiusRulerOverlay.isEnabled();
        ruler.performClick();
        assertEquals(!shown, map.mapView.radiusRulerOverlay.isEnabled());
        // The toggle is also persisted, as the preference getter reports the new state.
        assertEquals(!shown, AppPreferences.getInstance().mapDisplay.isRadiusRulerToolVisible());
        ruler.performClick();
        assertEquals(shown, map.mapView.radiusRulerOverlay.isEnabled());

        // zoom
        double zoom = map.mapView.getZoomLevelDouble();
        map.findViewById(R.id.nav_zoom_in).performClick();
        settle();
        // Zoom steps are whole levels, compared with a 1e-6 tolerance because the level is a
        // double reached by animation.
        assertEquals(zoom + 1, map.mapView.getZoomLevelDouble(), 1e-6);
        map.findViewById(R.id.nav_zoom_out).performClick();
        settle();
        assertEquals(zoom, map.mapView.getZoomLevelDouble(), 1e-6);

        // centre on my location: the map follows the fixes
        map.findViewById(R.id.nav_tracking_fab).performClick();
        // With tracking on, the map centre follows each fix to within 1e-4°.
        fix(lm, 39.3625, 22.9430);
        assertEquals(39.3625, map.mapView.getCenter().getLatitude(), 1e-4);
        assertEquals(22.9430, map.mapView.getCenter().getLongitude(), 1e-4);

        // north-up -> compass: the map turns against the heading (east: -90)
        map.findViewById(R.id.map_rotation).performClick();
        assertFalse(AppPreferences.getInstance().mapDisplay.isMapRotationNorthUp());
        read(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        read(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // A heading of 90° east turns the map by -90°, within half a degree for float rounding in
        // the sensor maths.
        assertEquals(-90, map.mapView.mapOrientation, 0.5);
        // and back to north-up
        map.findViewById(R.id.map_rotation).performClick();
        settle();
        assertTrue(AppPreferences.getInstance().mapDisplay.isMapRotationNorthUp());
        // Returning to north-up resets the orientation to exactly 0.
        assertEquals(0, map.mapView.mapOrientation, 0);

        // auto-hide: controls shown (a double tap on the map) hide after 10 s
        map.showNavControls();
        View controls = map.findViewById(R.id.nav_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Moving the looper clock 11 s passes the 10 s auto-hide delay; the controls end up
        // INVISIBLE rather than GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }

    /**
     * Builds a GPS fix with a 5 m accuracy and the current wall and elapsed-realtime clocks, as a
     * live provider fix carries, and then lets the map animate to it.
     */
    private static void fix(LocationManager lm, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        settle();
    }

    /**
     * Same event sending as in the compass tests: look up the registered sensor, send one
     * three-axis event to its listeners, and then run what they posted.
     */
    private static void read(ShadowSensorManager sensors, int type, float x, float y, float z) {
        Sensor sensor = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the map's animations finish. */
    private static void settle() {
        // Advances the main looper's clock by one second and runs every task due by then,
        // including delayed animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
