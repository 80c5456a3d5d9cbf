/*
 * Holds the options every search engine reads: location filter, sort order, distance and result
 * limits, the two candidate center points, and the locale used to uppercase keywords.
 * readPreferences fills the filter, order and limits from string-valued shared preferences.
 * setLocations supplies the points that location-filtered queries read.
 */
package com.misanix.hellaspath.search;

import android.content.SharedPreferences;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class SearchPreferences {

    public int filterByLocation = FILTER_BY_LOCATION_NONE ;

    public static final int FILTER_BY_LOCATION_NONE = 0 ;
    public static final int FILTER_BY_LOCATION_CURRENT = 1 ;
    public static final int FILTER_BY_LOCATION_MAP_CENTER = 2 ;

    public int orderBy = ORDER_BY_DISTANCE ;

    public static final int ORDER_BY_DISTANCE = 0 ;
    public static final int ORDER_BY_NAME = 1 ;

    public Double maxDistance = null ;
    public Integer maxResults = null ;


    /**
     * cloc is the current location and may be null, in which case the engines use cmap; both are
     * package-private so the engines read them directly.
     */
    GeoPoint cloc, cmap ;
    Locale locale;

    public SearchPreferences() {
        // Greek ("el") is the default until setLocale replaces it.
        locale = new Locale("el");
    }




    /**
     * Any stored value not listed below leaves the matching field at its current value.
     */
    public void readPreferences(SharedPreferences pref) {
        String locationQuery = pref.getString("pref.search.poi.location_query", "cloc") ;

        if ( locationQuery.equals("none"))
            filterByLocation = FILTER_BY_LOCATION_NONE ;
        else if ( locationQuery.equals("cloc") )
            filterByLocation = FILTER_BY_LOCATION_CURRENT ;
        else if ( locationQuery.equals("cmap") )
            filterByLocation = FILTER_BY_LOCATION_MAP_CENTER ;

        String sortBy = pref.getString("pref.search.poi.sortby", "distance") ;

        if ( sortBy.equals(("distance")) )
            orderBy = ORDER_BY_DISTANCE ;
        else if ( sortBy.equals("name") )
            orderBy = ORDER_BY_NAME ;

        // Distances are in metres, so "50km" becomes 50000.0; "unlimited" maps to null, which the
        // online engine treats as no d parameter.
        String maxQueryDist = pref.getString("pref.search.poi.max_distance", "unlimited") ;

        if ( maxQueryDist.equals("unlimited") )
            maxDistance = null ;
        else if ( maxQueryDist.equals("10km") ) maxDistance = 10000.0 ;
        else if ( maxQueryDist.equals("20km") ) maxDistance = 20000.0 ;
        else if ( maxQueryDist.equals("50km") ) maxDistance = 50000.0 ;
        else if ( maxQueryDist.equals("100km") ) maxDistance = 100000.0 ;
        else if ( maxQueryDist.equals("200km") ) maxDistance = 200000.0 ;

        // Defaults to 20 results when unset; "unlimited" gives null, which AllSearchEngine treats
        // as no cut.
        String maxResults = pref.getString("pref.search.poi.max_results", "20") ;

        if ( maxResults.equals("unlimited") )
            this.maxResults = null ;
        else if ( maxResults.equals("10") ) this.maxResults = 10 ;
        else if ( maxResults.equals("20") ) this.maxResults = 20 ;
        else if ( maxResults.equals("50") ) this.maxResults = 50 ;
        else if ( maxResults.equals("100") ) this.maxResults = 100 ;

    }

    public Locale getLocale() {
        return locale ;
    }

    public void setLocations(GeoPoint cloc, GeoPoint cmap) {
        this.cloc = cloc ; this.cmap = cmap ;
    }

    public void setLocale(Locale locale) {
        this.locale = locale ;
    }
}
