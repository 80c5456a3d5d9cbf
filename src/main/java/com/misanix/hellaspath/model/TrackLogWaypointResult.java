/*
 * Wraps a waypoint as a spatial query result tagged "awpt", placed at the waypoint's latitude and
 * longitude.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class TrackLogWaypointResult extends SpatialQueryResult {
    public WayPoint wpt;

    public TrackLogWaypointResult(WayPoint wpt) {
        super("awpt");
        this.wpt = wpt;
    }

    @Override
    GeoPoint getCoords() {
        return new GeoPoint(wpt.lat, wpt.lon);
    }
}
