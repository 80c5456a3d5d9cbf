/*
 * Supplies the waypoints of a single recorded track, passing both the box query and the marker
 * style lookup to the track log database.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.List;

public class SelectedTrackWaypointSource extends WaypointDataSource {

    TrackLogDatabase db;
    private long trackId;

    public SelectedTrackWaypointSource(Context context, long trackId) {
        db = TrackLogDatabase.getInstance(context);
        this.trackId = trackId;
    }

    @Override
    public List<WayPoint> fetch(double west, double south, double east, double north) {
        // Passing trackId limits the results to waypoints of this track.
        return db.getWaypointsInBox(west, south, east, north, trackId);
    }

    @Override
    public MarkerStyle getMarkerStyle(long pid) {
        // The style is looked up per waypoint id, one call per marker.
        return db.getWaypointMarkerStyle(pid);
    }

}
