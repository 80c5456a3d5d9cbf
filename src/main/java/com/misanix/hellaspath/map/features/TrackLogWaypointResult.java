/*
 * Query result wrapping one track log waypoint, tagged "awpt", whose coordinates come from the
 * waypoint's lat and lon.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.WayPoint;

import org.osmdroid.util.GeoPoint;

public class TrackLogWaypointResult extends SpatialQueryResult {

    public WayPoint wpt ;

    public TrackLogWaypointResult(WayPoint wpt) {
        super("awpt") ;
        this.wpt = wpt;
    }

    @Override
    public GeoPoint getCoords() {
        return new GeoPoint(wpt.lat, wpt.lon) ;
    }
}
