/*
 * Holds the track list's sort settings, namely the sort key, the direction, grouping and, for
 * distance sorting, a reference location, and rebuilds them from shared preferences. With nothing
 * stored, sorting is descending by date without grouping.
 */
package com.misanix.hellaspath.catalog;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.util.GeoPoint;

public class TrackSortOptions {

    public static final String KEY_SORT_BY = "tracks_sort_by";
    public static final String KEY_SORT_ORDER = "tracks_sort_order";
    public static final String KEY_GROUP_ITEMS = "tracks_group_items";

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_DURATION = 2;
    public static final int SORT_BY_LENGTH = 3;
    public static final int SORT_BY_DISTANCE = 4;

    public static final int SORT_ORDER_ASC = 0;
    public static final int SORT_ORDER_DESC = 1;
    /**
     * sortBy holds one of the SORT_BY_ codes and sortOrder holds SORT_ORDER_ASC or
     * SORT_ORDER_DESC; neither is range-checked.
     */
    public int sortBy;
    public int sortOrder;
    /**
     * Reference point for SORT_BY_DISTANCE.
     */
    public LatLong loc;
    public boolean groupItems;

    public TrackSortOptions() {
        sortBy = SORT_BY_DATE;
        sortOrder = SORT_ORDER_DESC;
        loc = null;
        groupItems = false;
    }

    /**
     * groupItems is always false here; only readFromPreferences sets it from preferences.
     */
    public TrackSortOptions(int sortBy, int sortOrder, LatLong loc) {
        this.loc = loc;
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
        this.groupItems = false;
    }

    public static TrackSortOptions readFromPreferences(SharedPreferences prefs) {
        TrackSortOptions opts = new TrackSortOptions();


        opts.sortBy = prefs.getInt(KEY_SORT_BY, SORT_BY_DATE);
        opts.sortOrder = prefs.getInt(KEY_SORT_ORDER, SORT_ORDER_DESC);
        opts.groupItems = prefs.getBoolean(KEY_GROUP_ITEMS, false);


        // The location is looked up only for distance sorting, so other sort keys leave loc null.
        if ( opts.sortBy == SORT_BY_DISTANCE ) {
            Gson gson = new Gson();
            // The stored map centre is the fallback; an empty stored string makes Gson return
            // null, which leaves the fallback null.
            GeoPoint center = gson.fromJson(prefs.getString("osmdroid_map_center", ""), GeoPoint.class);
            LatLong loc = center == null ? null : new LatLong(center.getLatitude(), center.getLongitude());
            String llat = prefs.getString("location.lat", null);
            String llon = prefs.getString("location.lon", null);

            // A stored current location wins over the map centre only when both strings exist;
            // Double.valueOf throws NumberFormatException on a non-numeric value.
            if ( (llat != null) && (llon != null) ) {
                double lat = Double.valueOf(llat);
                double lon = Double.valueOf(llon);
                LatLong curLoc = new LatLong(lat, lon);
                opts.loc = curLoc;
            } else opts.loc = loc;
        }

        return opts;
    }

}
