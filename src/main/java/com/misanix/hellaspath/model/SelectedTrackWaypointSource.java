/*
 * Waypoint source for one recorded track. Box queries and marker styles go straight to
 * TrackLogDatabase, with box queries limited to the track id given at construction.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.List;

public class SelectedTrackWaypointSource implements WaypointDataSource {
    TrackLogDatabase db;
    private long trackId;

    public SelectedTrackWaypointSource(Context context, long trackId) {
        db = TrackLogDatabase.getInstance(context);
        this.trackId = trackId;
    }

    @Override
    public List<WayPoint> fetch(double minLon, double minLat, double maxLon, double maxLat) {
        // Argument order is min lon, min lat, max lon, max lat.
        return db.getWaypointsInBox(minLon, minLat, maxLon, maxLat, trackId);
    }

    @Override
    public MarkerStyle getMarkerStyle(long id) {
        return db.getWaypointMarkerStyle(id);
    }
}
