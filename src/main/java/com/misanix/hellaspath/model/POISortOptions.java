/*
 * Holds how the POI list is sorted and, for distance sorting, the reference point, as read from
 * shared preferences.
 */
package com.misanix.hellaspath.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.mapsforge.core.model.LatLong;

public class POISortOptions {

    public static final String KEY_SORT_BY = "pois_sort_by";
    public static final String KEY_SORT_ORDER = "pois_sort_order";

    public static final int SORT_BY_NAME = 0;

    public static final int SORT_BY_DISTANCE = 2;

    public static final int SORT_ORDER_ASC = 0;
    public static final int SORT_ORDER_DESC = 1;

    public int sortBy, sortOrder;
    public LatLong loc;

    /**
     * The defaults are name order, descending, with no location.
     */
    public POISortOptions() { sortBy = POISortOptions.SORT_BY_NAME; sortOrder = POISortOptions.SORT_ORDER_DESC; this.loc = null; }
    public POISortOptions(int sortBy, int sortOrder, LatLong loc) {
        this.loc = loc;
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
    }

    public static POISortOptions readFromPreferences(SharedPreferences prefs) {
        POISortOptions sort =  new POISortOptions();
        sort.sortBy = prefs.getInt( KEY_SORT_BY, POISortOptions.SORT_BY_NAME );
        sort.sortOrder = prefs.getInt( KEY_SORT_ORDER, POISortOptions.SORT_ORDER_DESC );

        // The location is looked up only for distance sorting; for name sorting loc stays null.
        if ( sort.sortBy == SORT_BY_DISTANCE ) {
            Gson gson = new Gson();

            // Gson returns null for an empty string, so with no saved map center mapLoc is null.
            LatLong mapLoc = gson.fromJson( prefs.getString( "map_center", "" ), LatLong.class );
            String lat = prefs.getString( "location." + "lat", null );
            String lon = prefs.getString( "location." + "lon", null );

            // Both stored coordinates must be present for the saved location to be used. They are
            // stored as strings, so a non-numeric value makes Double.valueOf throw. Otherwise the
            // map center is used, and it can itself be null.
            if ( lat != null && lon != null )
                sort.loc = new LatLong( Double.valueOf( lat ), Double.valueOf( lon ) );
            else
                sort.loc = mapLoc;
        }
        return sort;
    }

}
