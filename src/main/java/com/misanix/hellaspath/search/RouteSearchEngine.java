/*
 * Searches stored routes for an uppercased keyword with '*' appended, optionally limited by
 * distance from the current location or the map center. Each RouteSearchInfo becomes a
 * SearchResult of type ROUTES carrying its id, name, mountain, centroid, distance and bounding
 * box.
 */
package com.misanix.hellaspath.search;

import android.content.Context;

import com.misanix.hellaspath.model.RouteSearchInfo;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class RouteSearchEngine extends SearchEngine {

    RouteDatabase db ;

    public RouteSearchEngine(Context context) {
        db = RouteDatabase.getInstance(context) ;

    }

    @Override
    public void query(final List<SearchResult> res, String keyword, SearchPreferences prefs) {
        // Without a route database, query adds nothing and names returns an empty list.
        if ( db == null ) return ;

        keyword = keyword.toUpperCase(prefs.locale) ;
        List<RouteSearchInfo> r ;

        if ( prefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {
            GeoPoint cloc = prefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && prefs.cloc != null ? prefs.cloc : prefs.cmap ;
            r = db.queryRoutesLoc(keyword + '*', cloc.getLatitude(), cloc.getLongitude(), prefs.maxDistance, prefs.maxResults, prefs.orderBy ) ;

        } else {
            r = db.queryRoutes(keyword + '*', prefs.maxResults) ;
        }


        for(int i=0 ;i<r.size() ;i++) {
            RouteSearchInfo route = r.get(i);

            SearchResult sr = new SearchResult() ;
            sr.id = route.id ;
            sr.title = route.name ;
            sr.subTitle = route.mountain ;
            sr.coords = route.centroid ;
            // The distance from the database is kept so AllSearchEngine can order routes by it.
            sr.dist = route.dist ;
            sr.type = SearchResult.ROUTES;
            sr.box = route.box ;

            res.add(sr) ;

        }

    }



    @Override
    public List<String> names(String query,  SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale) ;

        if ( db == null ) return new ArrayList<>() ;
        // 10 is passed as the suggestion limit.
        return db.queryRouteNames(query + '*', 10) ;
    }
}
