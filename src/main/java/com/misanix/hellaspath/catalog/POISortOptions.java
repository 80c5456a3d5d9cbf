/*
 * Holds how POIs are to be sorted: a field, a direction and, for distance sorting, a reference
 * point. readFromPreferences builds it from the keys POISortDialog writes, with name and
 * descending as defaults, and fills in the point only for distance sorting.
 */
package com.misanix.hellaspath.catalog;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.util.GeoPoint;

public class POISortOptions {

    public static final String KEY_SORT_BY = "pois_sort_by";
    public static final String KEY_SORT_ORDER = "pois_sort_order";

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DISTANCE = 2;

    public static final int SORT_ORDER_ASC = 0;
    public static final int SORT_ORDER_DESC = 1;

    /**
     * loc stays null unless sorting by distance.
     */
    public int sortBy, sortOrder;
    public LatLong loc;

    public POISortOptions() {
        sortBy = SORT_BY_NAME;
        sortOrder = SORT_ORDER_DESC;
        loc = null;
    }

    public POISortOptions(int sortBy, int sortOrder, LatLong loc) {
        this.loc = loc;
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
    }

    public static POISortOptions readFromPreferences(SharedPreferences prefs) {
        POISortOptions opt = new POISortOptions();

        opt.sortBy = prefs.getInt(POISortOptions.KEY_SORT_BY, POISortOptions.SORT_BY_NAME);
        opt.sortOrder = prefs.getInt(POISortOptions.KEY_SORT_ORDER, POISortOptions.SORT_ORDER_DESC);

        if ( opt.sortBy == SORT_BY_DISTANCE) {  // the query needs search location so try to get current location
            Gson gson = new Gson();

            // A null parse result leaves mapCenter null, so loc can still end up null when sorting
            // by distance.
            GeoPoint center = gson.fromJson(prefs.getString("osmdroid_map_center", ""), GeoPoint.class);
            LatLong mapCenter = center == null ? null : new LatLong(center.getLatitude(), center.getLongitude());

            // The last stored location wins over the map center; its strings must parse as
            // numbers, or Double.valueOf throws NumberFormatException.
            String latstr = prefs.getString("location.lat", null);
            String lonstr = prefs.getString("location.lon", null);

            if(latstr == null || lonstr == null) // no previous location so use the center of current map as query location
                opt.loc = mapCenter;
            else
                opt.loc = new LatLong(Double.valueOf(latstr), Double.valueOf(lonstr));

        }

        return opt;
    }

}
