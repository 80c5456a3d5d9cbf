/*
 * Search result that wraps a user POI, tagged "poi", and reports the POI's own coordinates as its
 * position.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class UserPOIResult extends SpatialQueryResult {

    public POI poi ;
    public long trackId ;

    public UserPOIResult(POI poi) {
        super("poi");
        this.poi = poi ;
    }

    @Override
    GeoPoint getCoords() {
        return poi.coords ;
    }
}
