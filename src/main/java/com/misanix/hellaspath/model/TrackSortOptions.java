/*
 * Holds how the track list is sorted: a field, a direction and, for distance sorting, a reference
 * location. readFromPreferences fills it from shared preferences and defaults to newest date
 * first.
 */
package com.misanix.hellaspath.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.mapsforge.core.model.LatLong;

public class TrackSortOptions {

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_DURATION = 2;
    public static final int SORT_BY_LENGTH = 3;
    public static final int SORT_BY_DISTANCE = 4;

    public static final int SORT_ORDER_ASC = 0;
    public static final int SORT_ORDER_DESC = 1;

    public static final String KEY_SORT_BY = "tracks_sort_by";
    public static final String KEY_SORT_ORDER = "tracks_sort_order";

    public int sortBy = SORT_BY_DATE;
    public int sortOrder = SORT_ORDER_DESC;
    public LatLong loc = null;

    public TrackSortOptions() {}

    public TrackSortOptions(int sortBy, int sortOrder, LatLong loc) {
        this.loc = loc;
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
    }

    public static TrackSortOptions readFromPreferences(SharedPreferences prefs) {

        TrackSortOptions opts = new TrackSortOptions();
        opts.sortBy = prefs.getInt(KEY_SORT_BY, SORT_BY_DATE);
        opts.sortOrder = prefs.getInt(KEY_SORT_ORDER, SORT_ORDER_DESC);

        // A reference point is loaded only for distance sorting. The stored location.lat and
        // location.lon strings are preferred, and the map_center JSON is used when either of them
        // is missing.
        if ( opts.sortBy == SORT_BY_DISTANCE ) {
            Gson gson = new Gson();
            LatLong loc = gson.fromJson(prefs.getString("map_center", ""), LatLong.class);

            String lat = prefs.getString("location.lat", null);
            String lon = prefs.getString("location.lon", null);

            if ( lat != null && lon != null )
                opts.loc = new LatLong(Double.valueOf(lat), Double.valueOf(lon));
            else opts.loc = loc;

        }

        return opts;
    }
}
