/*
 * Searches the user's POI database for an uppercased keyword with '*' appended, optionally near
 * the current location or the map center. The database's results are appended unchanged to the
 * caller's list, and names passes 10 as its suggestion limit.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class POISearchEngine extends SearchEngine {

    UserPOIDatabase db ;

    public POISearchEngine(Context context) {
        db = UserPOIDatabase.getInstance(context) ;

    }

    @Override
    public void query(final List<SearchResult> res, String keyword, SearchPreferences prefs) {

        keyword = keyword.toUpperCase(prefs.locale) ;
        ArrayList<SearchResult> r ;
        if ( prefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {
            // Same center choice as the other engines: the current location only when filtering by
            // it and it is known, else the map center.
            GeoPoint cloc = prefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && prefs.cloc != null ? prefs.cloc : prefs.cmap ;
            r = db.queryLoc(keyword + '*', cloc.getLatitude(), cloc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy ) ;

        } else {
            r = db.query(keyword + '*', prefs.maxResults) ;
        }


        res.addAll(r);

    }



    @Override
    public List<String> names(String query,  SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale) ;
        return db.queryNames(query + '*', 10) ;
    }
}
