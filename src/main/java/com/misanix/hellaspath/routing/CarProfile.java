package com.misanix.hellaspath.routing;

import android.content.SharedPreferences;

import com.misanix.hellaspath.Application;

import java.util.Arrays;
import java.util.List;

/**
 * Car routing profile: a 70000 average speed, a travel time taken from distance alone, and four
 * variant values read from preferences for the "car" profile template.
 */
public class CarProfile extends RoutingProfile {

    static final String KEY_DRIVE_STYLE = "pref.routing.profile.car.drive_style" ;
    static final String KEY_AVOID_TOLLS = "pref.routing.profile.car.avoid_tolls" ;
    static final String KEY_AVOID_MOTORWAYS = "pref.routing.profile.car.avoid_motorways" ;
    static final String KEY_AVOID_UNPAVED = "pref.routing.profile.car.avoid_unpaved" ;

    public CarProfile(){
        avgSpeed = 70000.0 ;
    }

    @Override
    public double estimateTravelTime(double distance, double ascent, double descent) {
        // Ascent and descent are ignored; for example, a distance of 140000 gives 140000 / 70000 =
        // 2 whatever the climb.
        return distance / getAverageSpeed() ;
    }

    @Override
    public List<String> getVariantKeys() {
        return Arrays.asList("drive_style", "avoid_tolls", "avoid_motorways", "avoid_unpaved");
    }

    @Override
    public List<String> getVariantValues() {
        SharedPreferences prefs = Application.prefs() ;

        String drive_style = prefs.getString(KEY_DRIVE_STYLE, "eco") ;
        boolean tolls = prefs.getBoolean(KEY_AVOID_TOLLS, false) ;
        boolean motorways = prefs.getBoolean(KEY_AVOID_MOTORWAYS, false) ;
        boolean unpaved = prefs.getBoolean(KEY_AVOID_UNPAVED, false) ;

        // The three avoid flags are written as "yes" or "no", in the same order as getVariantKeys,
        // so they fill the template and the profile file name as plain words. The drive style
        // defaults to "eco".
        return Arrays.asList(drive_style, tolls ? "yes" : "no", motorways ? "yes" : "no", unpaved ? "yes" : "no");
    }

    @Override
    public String getTemplatePrefix() {
        return "car";
    }
}
