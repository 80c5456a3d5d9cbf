package com.misanix.hellaspath.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Device heading from the accelerometer and the magnetometer, for the compass screen. The heading
 * passed on is the circular mean of the last readings and the error their circular standard
 * deviation, both in degrees, so a steady device reports a small error and a disturbed
 * magnetometer a large one.
 */
public class Compass2 implements SensorEventListener {

    public interface Listener {
        void onNewAzimuth(float azimuth, float error);
        void onOrientationUpdatesStarted();
        void onOrientationUpdatesFailed();
    }

    private static final int WINDOW = 10;

    private final SensorManager sensorManager;
    private final Sensor gravitySensor, magneticSensor;

    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false, hasGeomagnetic = false;

    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    /**
     * Last azimuths in radians, used as a ring; count stops growing at WINDOW.
     */
    private final double[] azimuths = new double[WINDOW];
    private int next = 0, count = 0;

    private Listener listener;

    public Compass2(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Without either sensor no heading can be computed, and the listener is told so.
     */
    public void start() {
        hasGravity = hasGeomagnetic = false;
        next = count = 0;

        if ( gravitySensor == null || magneticSensor == null ) {
            if ( listener != null )
                listener.onOrientationUpdatesFailed();
            return;
        }

        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);

        if ( listener != null )
            listener.onOrientationUpdatesStarted();
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if ( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }

        if ( !hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic) )
            return;

        SensorManager.getOrientation(rotation, orientation);

        azimuths[next] = orientation[0];
        next = (next + 1) % WINDOW;
        count = Math.min(count + 1, WINDOW);

        // Mean of the unit vectors: its direction is the mean heading and its length R (0..1)
        // gives the circular standard deviation sqrt(-2 ln R).
        double s = 0, c = 0;
        for ( int i = 0; i < count; i++ ) {
            s += Math.sin(azimuths[i]);
            c += Math.cos(azimuths[i]);
        }
        s /= count;
        c /= count;

        double r = Math.min(1.0, Math.sqrt(s * s + c * c));
        float azimuth = (float) ((Math.toDegrees(Math.atan2(s, c)) + 360) % 360);
        float error = (float) Math.toDegrees(Math.sqrt(-2 * Math.log(r)));

        if ( listener != null )
            listener.onNewAzimuth(azimuth, error);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
