/*
 * Answers map box queries with waypoints from the route database and gives every waypoint one
 * shared marker style, built once at construction by the display manager.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.List;

public class HellasPathWaypointSource implements WaypointDataSource {

    public HellasPathWaypointSource(Context context) {
        db = RouteDatabase.getInstance(context);
        mgr = RouteDisplayManager.getInstance(context);
        style = mgr.makeMarkerStyle();
    }

    RouteDatabase db;
    private RouteDisplayManager mgr;
    MarkerStyle style;

    @Override
    public List<WayPoint> fetch(double minX, double minY, double maxX, double maxY) {
        return db.getWaypointsInBox(minX, minY, maxX, maxY);
    }

    @Override
    public MarkerStyle getMarkerStyle(long id) {
        // The id is ignored: all waypoints share the same style object.
        return style;
    }

}
