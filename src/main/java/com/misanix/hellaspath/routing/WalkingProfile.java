/*
 * Walking profile that takes its speed from the "pref.nav.user_speed" setting, which is stored as
 * a string and multiplied by 1000, with 4000 as the fallback. The time estimate adds 8 length
 * units for every unit of ascent before dividing by that speed. The variant keys and values are
 * parallel lists, matched by index, read from the hiking uphill and downhill settings, and
 * "hiking" is the template prefix.
 */
package com.misanix.hellaspath.routing;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.misanix.hellaspath.Application;

import java.util.Arrays;
import java.util.List;

public class WalkingProfile extends RoutingProfile {

    static final String KEY_ASCEND_FACTOR = "pref.routing.profile.hiking.uphill" ;
    static final String KEY_DESCEND_FACTOR = "pref.routing.profile.hiking.downhill" ;

    public WalkingProfile() {
        try {
            // The preference is a string, so parsing is needed; a non-numeric or empty value
            // throws NumberFormatException and gives the fallback. The default "4" gives 4 * 1000
            // = 4000, the same value as the fallback.
            avgSpeed = Float.parseFloat(Application.prefs().getString("pref.nav.user_speed", "4")) * 1000.0 ;
        } catch (NumberFormatException e) {
            avgSpeed = 4000 ;
        }
    }

    @Override
    public double estimateTravelTime(double distance, double ascent, double descent) {
        // For example, distance 2000 and ascent 100 at speed 4000 give (2000 + 800) / 4000 = 0.7.
        // Descent is accepted but does not enter the formula. A speed of 0 from the setting would
        // make the result infinite.
        return (distance + 8 * ascent) / getAverageSpeed() ;

    }

    @Nullable
    @Override
    public List<String> getVariantKeys() {
        return Arrays.asList("uphill", "downhill") ;
    }

    @Nullable
    @Override
    public List<String> getVariantValues() {
        // Read on every call, not cached, so a changed setting takes effect the next time it is
        // called. A missing key reads as "normal".
        SharedPreferences prefs = Application.prefs() ;
        String ascF = prefs.getString(KEY_ASCEND_FACTOR, "normal") ;
        String descF = prefs.getString(KEY_DESCEND_FACTOR, "normal") ;
        return Arrays.asList(ascF, descF ) ;
    }


    @Override
    public String getTemplatePrefix() {
        return "hiking" ;
    }

}
