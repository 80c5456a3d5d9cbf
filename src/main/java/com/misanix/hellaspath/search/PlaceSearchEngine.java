/*
 * Runs the same flow as the peak search but over places: an uppercased prefix search against
 * POIDatabase, optionally around a reference point, with each match appended to the caller's list
 * as a PLACES result.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import com.misanix.hellaspath.storage.POIDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class PlaceSearchEngine extends SearchEngine {

    POIDatabase db ;

    public PlaceSearchEngine(Context context) {
        db = POIDatabase.getInstance(context);
    }

    @Override

    public void query(List<SearchResult> results, String query, SearchPreferences searchPrefs) {

        query = query.toUpperCase(searchPrefs.locale);

        List<POIDatabase.Place> places ;

        if ( searchPrefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {

            // Picks the current location when it is requested and known, else cmap; if that is
            // null too, no query runs and the list stays empty.
            GeoPoint loc = searchPrefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && searchPrefs.cloc != null ? searchPrefs.cloc : searchPrefs.cmap ;
            if ( loc != null )
                places = db.queryPlacesLoc(query + "*" , loc.getLatitude(), loc.getLongitude(), searchPrefs.maxDistance, searchPrefs.maxResults, searchPrefs.orderBy ) ;
            else places = new ArrayList<>() ;

        }
        else places = db.queryPlaces(query + "*", searchPrefs.maxResults);

        // Results are appended, so entries already in the list are kept; dist stays null when no
        // location filter was used.
        for (int i = 0 ; i < places.size(); i++) {
            POIDatabase.Place p = places.get(i);
            SearchResult r = new SearchResult() ;
            r.title = p.name;
            r.subTitle = p.region;
            r.coords = new GeoPoint(p.lat, p.lon);
            r.dist = p.dist;
            r.type = SearchResult.PLACES;
            r.id = Long.parseLong(p.id);

            results.add(r);
        }

    }

    @Override
    public List<String> names(String query, SearchPreferences searchPrefs) {
        // Returns up to 10 distinct place names matching the uppercased prefix.
        query = query.toUpperCase(searchPrefs.locale) ;

        return db.queryPlaceNames(query + "*", 10) ;
    }
}
