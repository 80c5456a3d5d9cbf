/*
 * Turns a plain map point into a spatial query result of kind "map" whose coordinates are that
 * same point object.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class MapPointResult extends SpatialQueryResult {
    public MapPointResult(GeoPoint query) {
        super("map");
        this.query = query ;
    }

    @Override
    GeoPoint getCoords() {
        return query ;
    }
}
