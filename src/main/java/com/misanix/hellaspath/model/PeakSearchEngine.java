/*
 * Searches the peak table of the POI database and turns each row into a SearchResult, adding the
 * elevation to the title when it is known. The query is upper-cased with the preference locale and
 * given a trailing '*' before it is sent.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import com.misanix.hellaspath.utils.Format;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class PeakSearchEngine extends SearchEngine {

    POIDatabase db;
    Context context;

    public PeakSearchEngine(Context context) {
        this.context = context;
        db = POIDatabase.getInstance(context);
    }

    @Override
    public void query(List<SearchResult> results, String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale);

        List<POIDatabase.Peak> peaks = null;

        // Any nonzero value filters by location when a location is known. The current location is
        // used only for 1 and only when known; otherwise the map center is used.
        if ( prefs.filterByLocation != 0
                && ( ( prefs.filterByLocation == 1 && prefs.cloc != null ) || prefs.cmap != null ) )

        {
            // 1: filter by current location if known, otherwise by map center
            GeoPoint loc = ( prefs.filterByLocation == 1 && prefs.cloc != null )  ?
                    prefs.cloc : prefs.cmap;
            peaks = db.queryPeakLoc( query + '*', loc.getLatitude(), loc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy );
        }
        else {
            // Also reached when filtering was asked for but no usable location exists: for
            // example, filterByLocation 1 with both cloc and cmap null runs the plain name query.
            peaks = db.queryPeak( query + '*', prefs.maxResults );
        }

        for( int i=0 ; i<peaks.size() ; i++ ) {
            POIDatabase.Peak peak = peaks.get(i);
            SearchResult result = new SearchResult();

            result.title = peak.name;

            // Elevation is optional; when present it is formatted by Format.altitude for this
            // context and appended in parentheses.
            if ( peak.ele != null ) {
                result.title += " (" + Format.altitude( context, peak.ele.floatValue()).toString() + ")";
            }

            result.subTitle = peak.region;
            result.coords = new GeoPoint(peak.lat, peak.lon);
            result.dist = peak.dist ;
            // Every peak result gets type 3; the place engine uses 0.
            result.type = 3 ;
            // Ids arrive as strings; a non-numeric id throws NumberFormatException and aborts the
            // whole search.
            result.id = Long.parseLong(peak.id);
            results.add(result);
        }

    }

    @Override
    public List<String> names(String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale);

        // Suggestions are capped at 10 whatever maxResults says.
        return db.queryPeakNames( query + '*', 10 ) ;
    }

}
