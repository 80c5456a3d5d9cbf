/*
 * Searches stored tracks in the shared TrackLogDatabase, either by name alone or by name near a
 * chosen point, and suggests up to ten track names for a prefix.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class TrackSearchEngine extends SearchEngine {


    public TrackSearchEngine(Context ctx) {
        db = TrackLogDatabase.getInstance(ctx);
    }

    @Override
    public void query(List<SearchResult> res, String query, SearchPreferences prefs) {
        // Query text is upper-cased with the preferences' locale before it reaches the database.
        query = query.toUpperCase(prefs.locale);

        List<SearchResult> items = null;

        // 0: no location filter, 1: filter by current location, otherwise by map center
        if ( prefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {
            // Uses the map center when current-location filtering is requested but no current
            // location is known.
            GeoPoint loc = ( prefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && prefs.cloc != null ) ? prefs.cloc : prefs.cmap ;
            items = db.queryTracksLoc(query, loc.getLatitude(), loc.getLongitude(),
                    prefs.maxDistance, prefs.maxResults, prefs.orderBy);
        } else items = db.queryTracks(query, prefs.maxResults);

        // Matches are appended to the caller's list, so anything already in it is kept.
        res.addAll(items);
    }

    @Override
    public List<String> names(String prefix, SearchPreferences prefs) {
        prefix = prefix.toUpperCase(prefs.locale);
        return db.queryTrackNames(prefix, 10);
    }

    TrackLogDatabase db;
}
