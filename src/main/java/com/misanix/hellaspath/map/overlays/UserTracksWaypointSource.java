/*
 * Provides waypoints for stored user tracks. fetch returns the database's stored waypoints inside
 * a lat/lon box, and getMarkerStyle looks a waypoint's style up by id. Both pass straight through
 * to the shared TrackLogDatabase instance.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.List;

public class UserTracksWaypointSource extends WaypointDataSource {

    TrackLogDatabase db ;

    public UserTracksWaypointSource(Context context) {
        this.db = TrackLogDatabase.getInstance(context);
    }

    @Override
    public List<WayPoint> fetch(double minLat, double minLon, double maxLat, double maxLon) {
        // Unlike the track log source, no track id is passed to this query.
        return db.getStoredWaypointsInBox(minLat, minLon, maxLat, maxLon) ;

    }

    @Override
    public MarkerStyle getMarkerStyle(long waypointId) {
        return db.getWaypointMarkerStyle(waypointId) ;
    }

}
