/*
 * Spatial query result for a route waypoint, tagged "rwpt" and carrying its mountain id. getCoords
 * builds a new point from the waypoint's lat and lon on each call.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class RouteWaypointResult extends SpatialQueryResult {

    public WayPoint wpt;
    public long mntId ;

    public RouteWaypointResult(WayPoint wp, long mntId) {
        super("rwpt");
        this.wpt = wp;
        this.mntId = mntId ;
    }

    @Override
    GeoPoint getCoords() {
        return new GeoPoint(wpt.lat, wpt.lon);
    }

}
