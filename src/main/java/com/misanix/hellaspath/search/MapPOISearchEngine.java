/*
 * Searches the map POI database for an uppercased keyword prefix, optionally around the current
 * location or the map center, and appends the hits to the caller's list.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import com.misanix.hellaspath.storage.MapPOIDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MapPOISearchEngine extends SearchEngine {

    MapPOIDatabase db = null ;

    public MapPOISearchEngine(Context context) {

        db = MapPOIDatabase.getInstance(context) ;
    }

    /**
     * False when no database instance was obtained; query then adds nothing.
     */
    public boolean isValid() { return db != null ; }

    @Override
    public void query(final List<SearchResult> res, String keyword, SearchPreferences prefs) {
        if ( db == null ) return ;

        keyword = keyword.toUpperCase(prefs.locale) ;
        ArrayList<SearchResult> r ;
        if ( prefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {
            // Uses the current location only when filtering by it and a fix is known; otherwise,
            // including in map-center mode, it falls back to the map center.
            GeoPoint cloc = prefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && prefs.cloc != null ? prefs.cloc : prefs.cmap ;
            r = db.queryLoc(keyword + '%', cloc.getLatitude(), cloc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy ) ;

        } else {
            r = db.query(keyword + '%', prefs.maxResults) ;
        }


        res.addAll(r);

    }



    @Override
    public List<String> names(String query,  SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale) ;
        return db.queryNames(query + '*', 10) ;
    }
}
