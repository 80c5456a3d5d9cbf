/*
 * Wraps a user POI as a spatial query result tagged with the kind poi.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class POIQueryResult extends SpatialQueryResult {

    public POI poi;

    public POIQueryResult(POI poi) {
        super("poi");
        this.poi = poi;
    }

    @Override
    GeoPoint getCoords() { return null; }

}
