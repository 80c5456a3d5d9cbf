package com.misanix.hellaspath.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Device heading from the accelerometer and the magnetometer, for rotating the map. Readings are
 * low-pass filtered and the azimuth is passed on in degrees clockwise from magnetic north, 0 to
 * 360. Events arrive on the main thread between start() and stop().
 */
public class Compass implements SensorEventListener {

    public interface Listener {
        void onNewAzimuth(float azimuth);
        void onLowSensorAccuracy(boolean lowAccuracy);
    }

    /**
     * Weight of the previous filtered value; each new reading contributes the remaining 3%.
     */
    private static final float FILTER_ALPHA = 0.97f;

    private final SensorManager sensorManager;
    private final Sensor gravitySensor, magneticSensor;

    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false, hasGeomagnetic = false;

    private final float[] rotation = new float[9];
    private final float[] inclination = new float[9];
    private final float[] orientation = new float[3];

    private Listener listener;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The filters start again from the first readings after each start.
     */
    public void start() {
        hasGravity = hasGeomagnetic = false;
        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private static void filter(float[] filtered, float[] values, boolean initialized) {
        for ( int i = 0; i < 3; i++ )
            filtered[i] = initialized ? FILTER_ALPHA * filtered[i] + (1 - FILTER_ALPHA) * values[i] : values[i];
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
            filter(gravity, event.values, hasGravity);
            hasGravity = true;
        } else if ( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) {
            filter(geomagnetic, event.values, hasGeomagnetic);
            hasGeomagnetic = true;
        }

        // getRotationMatrix fails in free fall or when the two vectors are parallel.
        if ( hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, inclination, gravity, geomagnetic) ) {
            SensorManager.getOrientation(rotation, orientation);
            float azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);

            if ( listener != null )
                listener.onNewAzimuth(azimuth);
        }
    }

    /**
     * Only the magnetometer's accuracy matters for the heading; below medium it needs calibrating.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if ( sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && listener != null )
            listener.onLowSensorAccuracy(accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
    }
}
