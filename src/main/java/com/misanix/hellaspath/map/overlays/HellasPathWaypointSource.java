/*
 * Supplies waypoints for a map area from the route database. Every waypoint gets the same marker
 * style, which the route display manager builds once in the constructor.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HellasPathWaypointSource extends WaypointDataSource {

    RouteDatabase db;
    MarkerStyle style;
    private RouteDisplayManager mgr;

    public HellasPathWaypointSource(Context ctx) {
        db = RouteDatabase.getInstance(ctx);
        mgr = RouteDisplayManager.getInstance(ctx);
        style = mgr.makeMarkerStyle();
    }

    @Override
    public List<WayPoint> fetch(double minX, double minY, double maxX, double maxY) {
        // The box goes to the database query in min/max order; an empty list comes back when no
        // database instance was obtained.
        return db == null ? new ArrayList<>() : db.getWaypointsInBox(minX, minY, maxX, maxY) ;
    }

    @Override
    public MarkerStyle getMarkerStyle(long id) {
        // The id is ignored, so every waypoint shares one style object.
        return style;
    }

}
