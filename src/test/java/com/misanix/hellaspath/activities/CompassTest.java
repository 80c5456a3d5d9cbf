/*
 * Drives CompassActivity through Robolectric. The first test reaches it from MapActivity's
 * navigation menu, takes the intent the menu started and builds the activity from that same
 * intent. It then feeds shadow accelerometer and magnetic field events and reads the heading text
 * and the low accuracy mark. The second test builds the activity from a hand-made intent that
 * carries a target point, then calls updateLocation directly to check the distance text. sensors()
 * registers both sensors and is called before each activity is built, and read() looks them up
 * again with getDefaultSensor to send each event.
 */
package com.misanix.hellaspath.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The menu's compass item opens CompassActivity; shadow accelerometer and magnetometer
 * readings turn the heading; with a target extra it shows the distance to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @Test
    public void menuOpensTheCompassAndSensorsTurnTheHeading() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.nav_menu_fab).performClick();
        idle();
        // The fragment tagged "nm" is the menu the fab opened; requireView throws if it has not
        // been shown, so the idle() before it is needed.
        map.getSupportFragmentManager().findFragmentByTag("nm").requireView().findViewById(R.id.nav_compass).performClick();
        idle();
        // getNextStartedActivity returns and removes the oldest intent the activity started; it is
        // reused to build CompassActivity, so the compass gets exactly the extras the menu gave
        // it, here no target, hence the hidden distance.
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), started.getComponent().getClassName());

        ShadowSensorManager sensors = sensors();
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, started).setup().get();
        assertEquals(View.GONE, compass.findViewById(R.id.distance).getVisibility());

        // lying flat, magnetic north along the device's -x axis: the top points east
        read(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // Flat device, field (-20, 0, -40): the horizontal part points along -x, so north lies 90°
        // to the left of the top (+y), which means the top faces east.
        read(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        assertEquals("90\u00b0 E", ((TextView) compass.findViewById(R.id.heading)).getText().toString());

        // one reading north: the mean of the readings is north-east, with a large spread
        read(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        // Averaging (-20, 0) with (0, 20) gives (-10, 10), halfway between -x and +y, so north
        // sits 45° left of the top and the heading reads 45° NE.
        assertEquals("45\u00b0 NE", ((TextView) compass.findViewById(R.id.heading)).getText().toString());
        assertEquals(View.VISIBLE, compass.findViewById(R.id.low_accuracy).getVisibility());

        // steady north
        for (int i = 0; i < 10; i++)
            read(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        // After ten more identical north readings the earlier east reading no longer pulls the
        // result, so the heading settles on 0° N and the spread is small enough to hide the
        // warning.
        assertEquals("0\u00b0 N", ((TextView) compass.findViewById(R.id.heading)).getText().toString());
        assertEquals(View.GONE, compass.findViewById(R.id.low_accuracy).getVisibility());
    }

    @Test
    public void withATargetItShowsTheDistance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors();
        // as the navigation panel's icon starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompassActivity.class);
        // The target travels as the Gson JSON of a GeoPoint, so the activity has to read it back
        // in that same form.
        intent.putExtra("target", new Gson().toJson(new GeoPoint(40.64, 22.94)));
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, compass.findViewById(R.id.distance).getVisibility());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.63);
        fix.setLongitude(22.94);
        // The fix is handed straight to updateLocation instead of going through LocationManager,
        // so no provider setup is needed.
        compass.updateLocation(fix);
        // The two points differ by 0.01° of latitude on the same meridian, about 111.2 km per
        // degree, so 1112 m; formatting it with Format.distanceShort keeps the expected string in
        // step with the activity's own units and wording.
        assertEquals(Format.distanceShort(compass, 1112f),
                ((TextView) compass.findViewById(R.id.distance)).getText().toString());
    }

    /**
     * Adds both sensor types to the application's shadow SensorManager so getDefaultSensor can
     * return them; the second test calls it only for that effect.
     */
    private static ShadowSensorManager sensors() {
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager shadow = shadowOf(sm);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return shadow;
    }

    /**
     * Builds one event with the three axis values and sends it to the listeners registered for
     * that sensor, then idles so any UI update the listener posts has run before the caller
     * asserts.
     */
    private static void read(ShadowSensorManager sensors, int type, float x, float y, float z) {
        Sensor sensor = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build(), sensor);
        idle();
    }

    /**
     * Runs the tasks already queued on the main looper, such as fragment transactions and activity
     * starts posted by clicks, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
