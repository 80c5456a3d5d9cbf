/*
 * Spatial query result of kind "route" that carries a route id and the matched latitude and
 * longitude.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class NearestRouteResult extends SpatialQueryResult {
    double lat, lon ;

    public NearestRouteResult(long id, double lat, double lon) {
        super("route");
        this.id = id ;
        this.lat = lat ;
        this.lon = lon ;
    }
    public long id ;

    /**
     * Builds a new GeoPoint on each call.
     */
    @Override
    GeoPoint getCoords() { return new GeoPoint(lat, lon); }
}
