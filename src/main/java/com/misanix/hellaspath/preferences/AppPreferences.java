/*
 * Groups the app's preference sections behind one object. A single SharedPreferences store is
 * handed to each section class, and each section's public field exposes typed getters and setters
 * over that store. getInstance lazily builds one shared instance from Application.prefs() on first
 * call. The public constructor lets any other store be wrapped the same way.
 */
package com.misanix.hellaspath.preferences;

import android.content.SharedPreferences;

import com.misanix.hellaspath.Application;

public class AppPreferences {

    public final MapControlPreferences mapControl;
    public final LocationPreferences location;
    public final MapDisplayPreferences mapDisplay;
    public final NavigationPreferences navigation;

    private final SharedPreferences prefs;
    private static AppPreferences sInstance;

    public static AppPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AppPreferences(Application.prefs());
        }

        return sInstance;
    }

    public AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
        this.mapControl = new MapControlPreferences(prefs);
        this.location = new LocationPreferences(prefs);
        this.mapDisplay = new MapDisplayPreferences(prefs);
        this.navigation = new NavigationPreferences(prefs);
    }
}
