/*
 * Searches places in the POI database by name and wraps each row as a SearchResult of type 0, with
 * its region as subtitle and its distance.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class PlaceSearchEngine extends SearchEngine {

    POIDatabase db;

    public PlaceSearchEngine(Context context) {
        db = POIDatabase.getInstance(context);
    }

    @Override
    public void query(List<SearchResult> results, String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale);

        List<POIDatabase.Place> places = null;

        if ( prefs.filterByLocation != 0 )

        {
            // 1: filter by current location if known, otherwise by map center
            GeoPoint loc = ( prefs.filterByLocation == 1 && prefs.cloc != null )  ?
                    prefs.cloc : prefs.cmap;

            // When location filtering is requested but neither location is available, no places
            // are returned at all. The peak engine instead falls back to the unfiltered search.
            if ( loc != null )
                places = db.queryPlacesLoc( query + '*', loc.getLatitude(), loc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy );
            else
                places = new ArrayList<>();
        }
        else {
            places = db.queryPlaces( query + '*', prefs.maxResults );
        }

        for( int i=0 ; i<places.size() ; i++ ) {
            POIDatabase.Place place = places.get(i);
            SearchResult result = new SearchResult();

            result.title = place.name;
            result.subTitle = place.region;
            result.coords = new GeoPoint(place.lat, place.lon);
            result.dist = place.dist ;
            result.type = 0 ;
            // The id string must parse as a long, or NumberFormatException ends the search.
            result.id = Long.parseLong(place.id);
            results.add(result);
        }

    }

    @Override
    public List<String> names(String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale);

        // Suggestions are capped at 10 regardless of maxResults.
        return db.queryPlaceNames(query + '*', 10 ) ;
    }

}
