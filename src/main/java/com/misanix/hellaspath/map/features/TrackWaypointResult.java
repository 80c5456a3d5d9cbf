/*
 * Query result for a track waypoint and its track id, tagged "twpt"; its coordinates are a new
 * GeoPoint built from the waypoint's latitude and longitude.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.WayPoint;

import org.osmdroid.util.GeoPoint;

public class TrackWaypointResult extends SpatialQueryResult {
    public WayPoint wpt;
    public long trackId;

    public TrackWaypointResult(WayPoint wpt, long trackId){
        super("twpt");
        this.wpt = wpt;
        this.trackId = trackId;
    }

    @Override
    public GeoPoint getCoords() {
        return new GeoPoint(wpt.lat, wpt.lon);
    }
}
