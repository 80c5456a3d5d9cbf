/*
 * Spatial query result tagged "poi" that wraps a POI and supplies no coordinates itself.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.POI;

import org.osmdroid.util.GeoPoint;

public class POIQueryResult extends SpatialQueryResult {

    public POI poi ;

    public POIQueryResult(POI poi) {
        super("poi");
        this.poi = poi ;
    }

    public GeoPoint getCoords() { return null ; }
}
