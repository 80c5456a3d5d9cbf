/*
 * Holds search filter, sort and limit settings plus a locale and two points. readPreferences maps
 * the stored strings onto constants or numbers, and setLocations supplies the current location and
 * the map center. A string that matches no listed value leaves that field unchanged rather than
 * resetting it.
 */
package com.misanix.hellaspath.model;

import android.content.SharedPreferences;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class SearchPreferences {

    public static final int FILTER_BY_LOCATION_NONE = 0, FILTER_BY_LOCATION_CURRENT = 1, FILTER_BY_LOCATION_MAP_CENTER = 2 ;
    public static final int ORDER_BY_DISTANCE = 0, ORDER_BY_NAME = 1;

    public int filterByLocation = FILTER_BY_LOCATION_NONE;
    public int orderBy = ORDER_BY_DISTANCE;
    /**
     * Distance in meters; null means no limit.
     */
    public Double maxDistance = null;
    /**
     * null means no cap on the number of results.
     */
    public Integer maxResults = null;
    /**
     * Defaults to the "el" locale until setLocale replaces it.
     */
    Locale locale  = new Locale("el");
    /**
     * cloc and cmap hold the current location and the map center, and only setLocations sets them.
     */
    GeoPoint cloc, cmap;

    public void readPreferences(SharedPreferences prefs) {

        // The default "cloc" selects FILTER_BY_LOCATION_CURRENT.
        String q = prefs.getString("pref.search.poi.location_query", "cloc");
        if ( q.equals("none" ) )
            filterByLocation = FILTER_BY_LOCATION_NONE;
        else if ( q.equals("cloc"))
            filterByLocation = FILTER_BY_LOCATION_CURRENT;
        else if ( q.equals("cmap") )
            filterByLocation = FILTER_BY_LOCATION_MAP_CENTER;


        q = prefs.getString("pref.search.poi.sortby", "distance");
        if ( q.equals("distance" ) )
            orderBy = ORDER_BY_DISTANCE;
        else if ( q.equals("name"))
            orderBy = ORDER_BY_NAME;

        // Labels become meters: "50km" gives 50000.0, and "unlimited" or a missing key gives null.
        q = prefs.getString("pref.search.poi.max_distance", "unlimited");
        if ( q.equals("unlimited") )
            maxDistance = null;
        else if ( q.equals("10km"))
            maxDistance = 10000.0;
        else if ( q.equals("20km"))
            maxDistance = 20000.0;
        else if ( q.equals("50km"))
            maxDistance = 50000.0;
        else if ( q.equals("100km"))
            maxDistance = 100000.0;
        else if ( q.equals("200km"))
            maxDistance = 200000.0;


        // The default "20" gives a cap of 20, and "unlimited" gives null.
        q = prefs.getString("pref.search.poi.max_results", "20");
        if ( q.equals("unlimited") )
            maxResults = null;
        else if ( q.equals("10"))
            maxResults = 10;
        else if ( q.equals("20"))
            maxResults = 20;
        else if ( q.equals("50"))
            maxResults = 50;
        else if ( q.equals("100"))
            maxResults = 100;


    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setLocations(GeoPoint cloc, GeoPoint cmap){
        this.cloc = cloc;
        this.cmap = cmap;
    }
}
