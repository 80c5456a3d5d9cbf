/*
 * Input for SpatialQueryTask: the touched point, a buffer radius in meters, and the device
 * location, which may be null.
 */
package com.misanix.hellaspath.model;

import android.location.Location;

import org.osmdroid.util.GeoPoint;

public class SpatialQueryParams {

    public SpatialQueryParams(GeoPoint center, double buffer, Location cloc){
        this.coords = center ;
        this.buffer = buffer;
        this.currentLocation = cloc;
    }

    public GeoPoint coords;
    public double buffer;
    public Location currentLocation;
}
