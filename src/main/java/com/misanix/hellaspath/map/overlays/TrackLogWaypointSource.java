/*
 * Provides waypoints for the current track log. It queries TrackLogDatabase for waypoints inside a
 * lat/lon box under track id -1 and looks up each waypoint's marker style by id, passing both
 * calls straight to the shared database instance.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.List;

public class TrackLogWaypointSource extends WaypointDataSource {
    TrackLogDatabase db ;

    public TrackLogWaypointSource(Context context) {
        this.db = TrackLogDatabase.getInstance(context);
    }

    @Override
    public List<WayPoint> fetch(double minLat, double minLon, double maxLat, double maxLon) {
        // Track id -1 selects the current log, the same id TrackLogDataSource uses for its points.
        return db.getWaypointsInBox(minLat, minLon, maxLat, maxLon, -1) ;
    }

    @Override
    public MarkerStyle getMarkerStyle(long waypointId) {
        return db.getWaypointMarkerStyle(waypointId) ;
    }

}
