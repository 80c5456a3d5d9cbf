/*
 * Copies an Android Location into a snapshot whose optional values are boxed Floats, each left
 * null when the Location reports it lacks that value.
 */
package com.misanix.hellaspath.model;

import android.location.Location;
import android.os.Build;

import org.osmdroid.util.GeoPoint;

public class LocationData {

        public GeoPoint coords;
        public Float accuracy = null, altitude = null;
        public Float verticalAccuracy = null, bearing = null, bearingAccuracy = null;
        public Float speed = null, speedAccuracy = null;

        public LocationData(Location location) {

            // Latitude and longitude are always present and go into a new GeoPoint.
            coords = new GeoPoint(location.getLatitude(), location.getLongitude());

            // Altitude is narrowed from double to float.
            if ( location.hasAltitude() ) altitude = (float)location.getAltitude();
            if ( location.hasAccuracy() ) accuracy = location.getAccuracy();
            // The vertical, bearing and speed accuracy getters exist only from API 26 (O), so on
            // older devices these three fields stay null.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy() )
                verticalAccuracy = location.getVerticalAccuracyMeters();
            if ( location.hasBearing() )
                bearing = location.getBearing();
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasBearingAccuracy() )
                bearingAccuracy = location.getBearingAccuracyDegrees();
            if ( location.hasSpeed() )
                speed = location.getSpeed();
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasSpeedAccuracy() )
                speedAccuracy = location.getSpeedAccuracyMetersPerSecond();

        }

    }
