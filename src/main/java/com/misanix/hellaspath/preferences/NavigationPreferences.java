/*
 * Reads navigation alert settings: the distance thresholds for leaving a track or reaching a
 * waypoint, the alert types, and the user's speed. Numeric settings are stored as text and parsed
 * with ParseUtils.parseFloat, with each setting's constant passed as the second argument.
 */
package com.misanix.hellaspath.preferences;

import android.content.SharedPreferences;

import com.misanix.hellaspath.utils.ParseUtils;

public class NavigationPreferences {

    public static final String KEY_DIVERGENCE_FROM_TRACK_THRESHOLD = "pref.nav.divergence.threshold";
    public static final String KEY_DIVERGENCE_FROM_WPT_THRESHOLD = "pref.nav.wpts.threshold";
    public static final String KEY_NAV_WPTS_ALERT = "pref.nav.wpts.alert_type";
    public static final String KEY_NAV_DIVERGENCE_ALERT = "pref.nav.divergence.alert_type";
    public static final String KEY_USER_SPEED = "pref.nav.user_speed";

    /**
     * Each constant serves both as the default stored text, where 100 becomes "100.0", and as the
     * second argument to ParseUtils.parseFloat.
     */
    public static final float DIVERGENCE_FROM_TRACK_THRESHOLD = 100;
    public static final float DIVERGENCE_FROM_WPT_THRESHOLD = 25;

    SharedPreferences prefs;

    public NavigationPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public float getDivergenceFromTrackThreshold() {
        return ParseUtils.parseFloat(prefs.getString(KEY_DIVERGENCE_FROM_TRACK_THRESHOLD, String.valueOf(DIVERGENCE_FROM_TRACK_THRESHOLD)),
                DIVERGENCE_FROM_TRACK_THRESHOLD);
    }

    public float getDivergenceFromWptThreshold() {
        return ParseUtils.parseFloat(prefs.getString(KEY_DIVERGENCE_FROM_WPT_THRESHOLD, String.valueOf(DIVERGENCE_FROM_WPT_THRESHOLD)),
                DIVERGENCE_FROM_WPT_THRESHOLD);
    }

    /**
     * This and getDivergenceAlert both return "none" when unset.
     */
    public String getWaypointReachedAlert() {
        return prefs.getString(KEY_NAV_WPTS_ALERT, "none");
    }

    public String getDivergenceAlert() {
        return prefs.getString(KEY_NAV_DIVERGENCE_ALERT, "none");
    }

    /**
     * The parsed value is multiplied by 1000, so the default "4" becomes 4000.
     */
    public float getUserSpeed() { return ParseUtils.parseFloat(prefs.getString(KEY_USER_SPEED, "4"), 4) * 1000; }


}
