/*
 * Searches routes by name in RouteDatabase and turns each match into a SearchResult of type 1. The
 * query text is upper-cased with the preferences' locale and given a trailing "*" before it is
 * passed to the database. When location filtering is on, the search is limited by distance around
 * a point and ordered as the preferences ask. names returns at most 10 matching route names.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class RouteSearchEngine extends SearchEngine {

    RouteDatabase db ;

    public RouteSearchEngine(Context context){
        db = RouteDatabase.getInstance(context);
    }

    @Override
    public void query(List<SearchResult> result, String query_, SearchPreferences opt) {

        String query_upper_case = query_.toUpperCase(opt.locale);


        List<RouteSearchInfo> pts ;

        if ( opt.filterByLocation != 0) {
            // perform location restricted search
            GeoPoint loc = (opt.filterByLocation == 1 &&
                    opt.cloc != null) ? opt.cloc : opt.cmap ;
            pts = db.queryRoutesLoc(query_upper_case + "*", loc.getLatitude(), loc.getLongitude(), opt.maxDistance, opt.maxResults, opt.orderBy);
        } else
          // perform location independent search
          pts = db.queryRoutes(query_upper_case + "*", opt.maxResults) ;

        for(int i=0 ; i< pts.size(); i++) {
            RouteSearchInfo r = pts.get(i);
            SearchResult sr = new SearchResult();

            sr.id = r.id;
            sr.title = r.name;
            sr.subTitle = r.mountain;
            sr.coords = r.centroid;
            // The distance is copied as the database query returns it, whichever query branch ran.
            sr.dist = r.dist;

            sr.type = 1;

            result.add(sr);
        }
    }

    @Override
    public  List<String> names(String str, SearchPreferences opt){

        String query_upper_case = str.toUpperCase(opt.locale);

        return db.queryRouteNames(query_upper_case + "*", 10);

    }

}
