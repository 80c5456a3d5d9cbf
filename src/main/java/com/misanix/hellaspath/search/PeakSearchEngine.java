/*
 * Turns a peak search into SearchResult entries. The text is uppercased and made a prefix match,
 * then sent to the shared POIDatabase, either around a reference point with a distance cap and
 * ordering or as a plain name search. Each peak is appended to the caller's list, titled with its
 * name plus its formatted elevation when known.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import com.misanix.hellaspath.storage.POIDatabase;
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
    public void query(List<SearchResult> results, String query, SearchPreferences searchPrefs) {

        query = query.toUpperCase(searchPrefs.locale);

        List<POIDatabase.Peak> peaks ;

        if ( searchPrefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {
            // Uses the device location only when the current-location filter is chosen and a fix
            // exists; otherwise it falls back to cmap.
            GeoPoint loc = searchPrefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && searchPrefs.cloc != null ? searchPrefs.cloc : searchPrefs.cmap ;
            peaks = db.queryPeakLoc(query + "*" , loc.getLatitude(), loc.getLongitude(), searchPrefs.maxDistance, searchPrefs.maxResults, searchPrefs.orderBy ) ;
        }
        else peaks = db.queryPeak(query  + "*", searchPrefs.maxResults);

        for (int i = 0 ; i < peaks.size(); i++) {


            POIDatabase.Peak p = peaks.get(i);
            SearchResult r = new SearchResult() ;
            r.title = p.name;
            // Elevation is null for peaks stored without one, so the title is then just the name.
            if ( p.ele != null ) {
                r.title += " (" + Format.altitude(context, p.ele.floatValue()).toString() + ")" ;
            }
            r.subTitle = p.region;
            r.coords = new GeoPoint(p.lat, p.lon);
            r.dist = p.dist;
            r.type = SearchResult.PEAKS;
            // The id string holds the database row id, so it parses as a long.
            r.id = Long.parseLong(p.id);

            results.add(r);
        }

    }

    @Override
    public List<String> names(String query, SearchPreferences searchPrefs) {
        query = query.toUpperCase(searchPrefs.locale) ;

        return db.queryPeakNames(query + "*", 10) ;
    }
}
