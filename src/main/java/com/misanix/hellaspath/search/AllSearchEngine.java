/*
 * Combines several search sources behind one SearchEngine. query lets each source append its
 * matches to the caller's list. It then sorts the merged list by name or by distance and trims it
 * to the preferred maximum. names concatenates suggestions from four of the sources, without
 * sorting or removing duplicates.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllSearchEngine extends SearchEngine {

    /**
     * Each sub-engine is built once per instance and reused for every query and names call.
     */
    RouteSearchEngine routeSearchEngine ;
    POISearchEngine poiSearchEngine ;
    TrackSearchEngine trackSearchEngine ;
    WaypointSearchEngine wptSearchEngine ;
    MapPOISearchEngine mapPOISearchEngine ;


    public AllSearchEngine(Context context) {
        routeSearchEngine = new RouteSearchEngine(context) ;
        poiSearchEngine = new POISearchEngine(context) ;
        trackSearchEngine = new TrackSearchEngine(context) ;
        wptSearchEngine = new WaypointSearchEngine(context) ;
        mapPOISearchEngine = new MapPOISearchEngine(context) ;

    }

    /**
     * Sorts in place, then keeps only the first maxResults entries, for example 35 merged results
     * with a limit of 20 leave the first 20. The sub-engines also received maxResults, so this cut
     * limits the combined list, including any entries the caller put in res beforehand.
     */
    private void filterResults(List<SearchResult> res, SearchPreferences prefs) {
        if ( prefs.orderBy == SearchPreferences.ORDER_BY_NAME)
            Collections.sort(res, new Comparator<SearchResult>() {
                @Override
                public int compare(SearchResult o1, SearchResult o2) {
                    // String.compareTo orders by UTF-16 code units, so case matters and uppercase
                    // titles sort before lowercase ones.
                    return o1.title.compareTo(o2.title);
                }
            });
        else
            Collections.sort(res, new Comparator<SearchResult>() {
                @Override
                public int compare(SearchResult o1, SearchResult o2) {
                    // A result without a distance sorts after every result that has one.
                    if ( o1.dist == null ) return o2.dist == null ? 0 : 1 ;
                    if ( o2.dist == null ) return -1 ;

                    if (o1.dist < o2.dist) return -1 ;
                    else if ( o1.dist > o2.dist) return 1;
                    else return 0 ;
                }
            });

        // apply max results

        if ( prefs.maxResults != null && res.size() > prefs.maxResults ) {
            res.subList(prefs.maxResults, res.size()).clear();
        }

    }

    @Override
    public void query(final List<SearchResult> res, String keyword, SearchPreferences prefs) {

        // The map POI source appends '%' to its pattern where the others append '*', so '*' in the
        // keyword is converted to suit it. The source is skipped when its database is unavailable.
        if ( mapPOISearchEngine.isValid() )
            mapPOISearchEngine.query(res, keyword.replace('*', '%'), prefs);

        routeSearchEngine.query(res, keyword, prefs);
        poiSearchEngine.query(res, keyword, prefs);
        trackSearchEngine.query(res, keyword, prefs);
        wptSearchEngine.query(res, keyword, prefs);

        filterResults(res, prefs);

    }

    @Override
    public List<String> names(String query, SearchPreferences prefs) {
        List<String> hits = new ArrayList<>() ;

        hits.addAll(poiSearchEngine.names(query, prefs));
        hits.addAll(routeSearchEngine.names(query, prefs));
        hits.addAll(wptSearchEngine.names(query, prefs));
        hits.addAll(trackSearchEngine.names(query, prefs));

        return hits ;
    }
}
