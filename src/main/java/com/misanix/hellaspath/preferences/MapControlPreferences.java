/*
 * Stores map-control settings: whether the map follows the location, and the layout of each
 * dashboard panel. Per-panel values use a key prefix plus the panel name, so KEY_PLACEMENT +
 * "left" gives "pref.map.panels.placement.left". Panel modes are kept as one comma-separated
 * string, written by setPanelModes and parsed back by getPanelModes with duplicates removed.
 */
package com.misanix.hellaspath.preferences;

import android.content.SharedPreferences;

import com.misanix.hellaspath.Application;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapControlPreferences {

    /**
     * Values passed to setPanelPlacement and returned by getPanelPlacement.
     */
    public static final int PLACEMENT_LEFT = 0;
    public static final int PLACEMENT_RIGHT = 1;

    private static final String KEY_ELEMENTS_PER_PAGE = "pref.map.panels.elements_per_page";
    public static final String KEY_CENTER_MAP_ON_LOCATION = "center_map_on_location";

    public static final String KEY_ITEMS_PER_PAGE = "pref.map.panels.items_per_page.";
    public static final String KEY_PLACEMENT = "pref.map.panels.placement.";
    static final String KEY_CANCEL_MAP_CENTER_ON_SCROLL = "prefs.nav.cancel_map_center_on_scroll";
    private static final String KEY_CENTER_MAP_ACTION = "pref.location.center_map";

    static final String KEY_PANEL = "pref.nav.dashboard.";
    static final String KEY_PANEL_MODES = "pref.nav.dashboard.modes.";

    SharedPreferences prefs;

    public MapControlPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isCenterMapOnLocation() {
        return prefs.getBoolean(KEY_CENTER_MAP_ON_LOCATION, false);
    }

    public void setCenterMapOnLocation(boolean enabled) {
        prefs.edit().putBoolean(KEY_CENTER_MAP_ON_LOCATION, enabled).apply();
    }

    public String getCenterMapAction() {
        return prefs.getString(KEY_CENTER_MAP_ACTION, "location");
    }

    /**
     * Defaults to true when never set.
     */
    public boolean isCancelMapCenterOnScroll() {
        return prefs.getBoolean(KEY_CANCEL_MAP_CENTER_ON_SCROLL, true);
    }

    /**
     * Returns 1 for panels without a stored count.
     */
    public int getPanelItemsPerPage(String panel)
    {
        return prefs.getInt(KEY_ITEMS_PER_PAGE + panel, 1);
    }

    /**
     * Keeps the first occurrence of each value in its original order, so [2, 1, 2, 3] becomes [2,
     * 1, 3]. The set answers membership checks while the list preserves order.
     */
    static Integer[] makeUnique(Integer []modes) {

        Set<Integer> vals = new HashSet<>();
        List<Integer> unique = new ArrayList<>();

        for ( int i = 0 ; i<modes.length ; i++ ) {
            if ( !vals.contains(modes[i]) ) {
                unique.add(modes[i]);
                vals.add(modes[i]);
            }
        }

        return unique.toArray(new Integer[unique.size()]);
    }

    /**
     * Reads from Application.prefs() rather than the store passed to the constructor. A missing
     * key yields null; a stored "3,1,3" yields [3, 1].
     */
    public Integer[] getPanelModes(String panel) {
        SharedPreferences prefs = Application.prefs();
        String key = KEY_PANEL_MODES + panel;
        if ( prefs.contains(key)) {
            String modesStr = prefs.getString(key, null);
            if ( modesStr != null ) {
                String [] tokens = modesStr.split(",");
                Integer modes[] = new Integer[tokens.length];
                for ( int i=0 ; i<tokens.length ; i++ )
                    modes[i] = Integer.valueOf(tokens[i]);

                return makeUnique(modes);
            }
        }

        return null;
    }

    /**
     * Writes the values comma-joined, so [3, 1] becomes "3,1", the format getPanelModes splits. A
     * null array deletes the key, so getPanelModes returns null again.
     */
    public void setPanelModes(String panel, Integer[] modes) {
        SharedPreferences prefs = Application.prefs();
        String key = KEY_PANEL_MODES + panel;
        if ( modes == null ) {
            prefs.edit().remove(key).apply();
            return;
        }

        StringBuilder sb = new StringBuilder();

        // The first value is written without a separator and each later one is prefixed with a
        // comma, so no trailing comma appears.
        sb.append(modes[0]);

        for ( int i=1 ; i<modes.length ; i++ ) {
            sb.append(',');
            sb.append(modes[i]);
        }

        prefs.edit().putString(key, sb.toString()).apply();
    }

    public void setPanelItemsPerPage(String panel, int items)
    {
        String key = KEY_ITEMS_PER_PAGE + panel;
        prefs.edit().putInt(key, items).apply();
    }

    public void setPanelPlacement(String panel, int placement)
    {
        prefs.edit().putInt(KEY_PLACEMENT + panel, placement).apply();
    }

    /**
     * Panels default to PLACEMENT_RIGHT.
     */
    public int getPanelPlacement(String panel)
    {
        return prefs.getInt(KEY_PLACEMENT + panel, PLACEMENT_RIGHT);
    }



}
