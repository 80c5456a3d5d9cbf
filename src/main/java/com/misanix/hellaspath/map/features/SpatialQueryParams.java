/*
 * Bundles the inputs of one spatial query: the query point, a search radius that fetchResults
 * compares to distances in meters, and an optional current location.
 */
package com.misanix.hellaspath.map.features;

import android.location.Location;

import org.osmdroid.util.GeoPoint;

public class SpatialQueryParams {
    public GeoPoint coords ;
    public double buffer ;
    public Location currentLocation ;

    public SpatialQueryParams(GeoPoint coords, double buffer, Location currentLocation) {
        this.coords = coords ;
        this.buffer = buffer ;
        this.currentLocation = currentLocation ;
    }
}
