/*
 * Holds which field and direction to sort by, plus the location used when sorting by distance, and
 * rebuilds them from shared preferences. readFromPreferences falls back to date, descending, when
 * the keys are absent, and fills loc only for the distance sort.
 */
package com.misanix.hellaspath.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.mapsforge.core.model.LatLong;

/**
 * Class used to store preferences regarding the sorting order
 */

public class SortOptions {

    /**
     * Codes stored under KEY_SORT_BY, ranging from 0 to 4.
     */
    public static final int SORT_BY_NAME = 0 ;
    public static final int SORT_BY_DATE = 1 ;
    public static final int SORT_BY_DURATION = 2 ;
    public static final int SORT_BY_LENGTH = 3 ;
    public static final int SORT_BY_DISTANCE = 4 ;

    public static final String KEY_SORT_BY = "sort_by" ;
    public static final String KEY_SORT_ORDER = "sort_order" ;

    public static final int SORT_ORDER_ASC = 0 ;
    public static final int SORT_ORDER_DESC = 1 ;

    public int sortBy = SORT_BY_DATE ; // field used to sort
    public int sortOrder = SORT_ORDER_DESC ; // sort order
    /**
     * Left null by readFromPreferences unless sortBy is SORT_BY_DISTANCE.
     */
    public LatLong loc = null ; // current location used to compute distances

    public SortOptions() {}

    public SortOptions(int sortBy, int sortOrder, LatLong loc) {
        this.loc = loc ;
        this.sortBy = sortBy ;
        this.sortOrder = sortOrder ;
    }

    public static SortOptions readFromPreferences(SharedPreferences prefs) {

        SortOptions opts = new SortOptions() ;
        opts.sortBy = prefs.getInt(KEY_SORT_BY, SortOptions.SORT_BY_DATE) ;
        opts.sortOrder = prefs.getInt(KEY_SORT_ORDER, SortOptions.SORT_ORDER_DESC) ;

        if ( opts.sortBy == SORT_BY_DISTANCE ) {

            // The saved map center is parsed before the location check, so it is read even when a
            // stored location ends up being used.
            LatLong mapCenter = new Gson().fromJson(prefs.getString("map_center", ""), LatLong.class) ;

            String clat = prefs.getString("location.lat", null) ;
            String clon = prefs.getString("location.lon", null) ;

            // Both coordinates must be present; otherwise the map center stands in as the
            // reference point.
            if ( clat != null && clon != null ) {
                // Double.valueOf throws NumberFormatException if a stored coordinate is not
                // numeric text.
                double lat = Double.valueOf(clat) ;
                double lon = Double.valueOf(clon) ;
                opts.loc = new LatLong(lat, lon) ;
            }
            else opts.loc = mapCenter ;
        }


        return opts ;
    }
}
