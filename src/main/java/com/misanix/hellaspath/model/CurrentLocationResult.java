/*
 * Wraps an Android location as a spatial query result tagged "cloc", with no distance and its
 * coordinates taken from the location data.
 */
package com.misanix.hellaspath.model;

import android.location.Location;

import org.osmdroid.util.GeoPoint;

public class CurrentLocationResult extends SpatialQueryResult {
    public LocationData  locationData;

    CurrentLocationResult(Location loc) {
        super("cloc");

        locationData = new LocationData(loc);
        distance = null;
    }


    @Override
    public GeoPoint getCoords() {
        return locationData.coords;
    }
}
