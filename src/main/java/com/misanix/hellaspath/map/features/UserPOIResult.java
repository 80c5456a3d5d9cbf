/*
 * Spatial query result that wraps one saved POI under the "poi" tag and reports the POI's
 * coordinates as its location.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.POI;

import org.osmdroid.util.GeoPoint;

public class UserPOIResult extends SpatialQueryResult {

    public UserPOIResult(POI poi) {
        super("poi") ;
        this.poi = poi ;
    }

    public GeoPoint getCoords() { return poi.coords ; }

    public POI poi ;
    public long trackId ;


}
