/*
 * Spatial query result tagged "rwpt" that carries a route waypoint and its mountain id; getCoords
 * builds a fresh point from the waypoint.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.WayPoint;

import org.osmdroid.util.GeoPoint;

public class RouteWaypointResult extends SpatialQueryResult {

    public WayPoint wpt ;
    public long mntId ;

    public RouteWaypointResult(WayPoint wpt, long mntId) {
        super("rwpt");
        this.wpt = wpt ;
        this.mntId = mntId ;
    }

    public GeoPoint getCoords() { return new GeoPoint(wpt.lat, wpt.lon) ; }
}
