/*
 * Wraps a waypoint as a spatial query result tagged "twpt", placed at the waypoint's coordinates
 * and carrying the id of the track it belongs to.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class TrackWaypointResult extends SpatialQueryResult {
    public WayPoint wpt;
    public long trackId;

    public TrackWaypointResult(WayPoint wpt, long trackId) {
        super("twpt");
        this.wpt = wpt;
        this.trackId = trackId;
    }

    @Override
    GeoPoint getCoords() {
        return new GeoPoint(wpt.lat, wpt.lon);
    }
}
