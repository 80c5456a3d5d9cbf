/*
 * Result tagged "route" carrying a route id and a point; getCoords builds a new GeoPoint from the
 * stored latitude and longitude on every call.
 */
package com.misanix.hellaspath.map.features;

import org.osmdroid.util.GeoPoint;

public class NearestRouteResult extends SpatialQueryResult {

    public long id;
    /**
     * Package-private, unlike the public id.
     */
    double lat, lon;

    public NearestRouteResult(long id, double lat, double lon) {
        super("route");
        this.id = id; this.lat = lat; this.lon = lon;
    }

    @Override
    public GeoPoint getCoords() {
        return new GeoPoint(lat, lon);
    }
}
