/*
 * Searches the user's own POIs by name. The query is upper-cased with the preference locale and
 * given a trailing '*' before it reaches the database. A nonzero filterByLocation switches to the
 * distance-limited query.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class POISearchEngine extends SearchEngine {

    UserPOIDatabase db;

    public POISearchEngine(Context context) {
        db = UserPOIDatabase.getInstance(context);
    }

    @Override
    public void query(List<SearchResult> results, String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale);

        ArrayList pois = null;

        if ( prefs.filterByLocation != 0 )

        {
            // 1: filter by current location if known, otherwise by map center
            GeoPoint loc = ( prefs.filterByLocation == 1 && prefs.cloc != null )  ?
                    prefs.cloc : prefs.cmap;
            pois = db.queryLoc( query + '*', loc.getLatitude(), loc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy );
        }
        else {
            pois = db.query( query + '*', prefs.maxResults );
        }

        // The database rows are added as they come, without building SearchResult objects as the
        // peak and place engines do.
        results.addAll( pois ) ;
    }

    @Override
    public List<String> names(String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale);

        // Name suggestions are capped at 10 regardless of maxResults.
        return db.queryNames(query + '*', 10 ) ;
    }

}
