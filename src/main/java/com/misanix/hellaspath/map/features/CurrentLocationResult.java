/*
 * Wraps a device location fix as a spatial query result and exposes its coordinates for map
 * queries and list rows.
 */
package com.misanix.hellaspath.map.features;

import android.location.Location;

import com.misanix.hellaspath.model.LocationData;

import org.osmdroid.util.GeoPoint;

public class CurrentLocationResult extends SpatialQueryResult {

    // location data
    public LocationData locationData;

    CurrentLocationResult(Location loc){
        super("cloc");
        locationData = new LocationData(loc);
        // No distance is set for the user's own position.
        distance = null;
    }

    @Override
    public GeoPoint getCoords() {
        return locationData.coords;
    }
}
