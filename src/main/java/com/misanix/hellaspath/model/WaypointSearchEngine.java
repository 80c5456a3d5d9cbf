/*
 * Searches stored waypoints by name, upper-cased in the search locale with a trailing * added, and
 * can limit the results by distance from a chosen point.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class WaypointSearchEngine extends SearchEngine  {
    TrackLogDatabase db ;

    public WaypointSearchEngine(Context ctx) {
        db = TrackLogDatabase.getInstance(ctx) ;
    }

    @Override
    public void query(List<SearchResult> results, String query, SearchPreferences prefs) {
        String nameFilter = query.toUpperCase(prefs.locale);
        ArrayList<WayPoint> wpts = null;

        // 0: no location filter, 1: filter by current location (falls back to map center)
        if (prefs.filterByLocation != 0) {
            GeoPoint cc = null ;

            // Mode 1 uses the current location when it is known and falls back to the map centre;
            // any other non-zero mode uses the map centre.
            if ( prefs.filterByLocation == 1 && prefs.cloc != null)
                cc = prefs.cloc ;
            else
                cc = prefs.cmap ;

            wpts = db.queryWptsLoc(nameFilter + "*", cc.getLatitude(), cc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy) ;
        } else
            wpts = db.queryWpts(nameFilter + "*", prefs.maxResults) ;

        results.addAll(wpts);
    }


    @Override
    public List<String> names(String query, SearchPreferences prefs) {
        String nameFilter = query.toUpperCase(prefs.locale);
        // Name suggestions are capped at 10, whatever prefs.maxResults says.
        return  db.queryWptsNames(nameFilter + "*", 10);
    }


}
