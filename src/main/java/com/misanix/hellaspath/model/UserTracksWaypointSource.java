/*
 * Adapts the track log database to WaypointDataSource, passing box queries and marker-style
 * lookups straight to it.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.List;

public class UserTracksWaypointSource implements WaypointDataSource {

    TrackLogDatabase db ;

    public UserTracksWaypointSource(Context ctx) {
        db = TrackLogDatabase.getInstance(ctx) ;
    }

    @Override
    public List<WayPoint> fetch(double latSouth, double lonWest, double latNorth, double lonEast) {
        return db.getStoredWaypointsInBox(latSouth, lonWest, latNorth, lonEast) ;
    }

    @Override
    public MarkerStyle getMarkerStyle(long id) {
        return db.getWaypointMarkerStyle(id) ;
    }
}
