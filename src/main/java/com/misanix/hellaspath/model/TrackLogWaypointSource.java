/*
 * Supplies waypoints and marker styles by passing requests straight to TrackLogDatabase; box
 * queries use track id -1, the same id TrackLogDataSource uses for its points.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.List;

public class TrackLogWaypointSource implements WaypointDataSource {

    TrackLogDatabase db;

    public TrackLogWaypointSource(Context context) {

        db = TrackLogDatabase.getInstance(context);
    }

    @Override
    public List<WayPoint> fetch(double lon1, double lat1, double lon2, double lat2) {
        return db.getWaypointsInBox(lon1, lat1, lon2, lat2, -1L);
    }

    @Override
    public MarkerStyle getMarkerStyle(long markerId) {
        return db.getWaypointMarkerStyle(markerId);
    }
}
