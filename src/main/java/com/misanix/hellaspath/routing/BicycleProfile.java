/*
 * Bicycle routing profile: a 15000 average speed, a travel time estimate that adds weighted ascent
 * and subtracts weighted descent, and two variant values read from preferences for the "bike"
 * profile template.
 */
package com.misanix.hellaspath.routing;

import android.content.SharedPreferences;

import com.misanix.hellaspath.Application;

import java.util.Arrays;
import java.util.List;

public class BicycleProfile extends RoutingProfile {

    static final String KEY_UNPAVED_FACTOR = "pref.routing.profile.bike.paved_factor" ;
    static final String KEY_MTB_FACTOR = "pref.routing.profile.bike.mtb_factor" ;

    private static final double downhillFactor = 8.0 ;
    private static final double uphillFactor = 8.0 ;
    private static final double roughnessCost = 1.0 ;

    public BicycleProfile(){
        avgSpeed = 15000.0 ;
    }

    /**
     * With distance 10000, ascent 500 and descent 200, this gives (10000 + 4000 − 1600) × 1.0 /
     * 15000 ≈ 0.83. Descent lowers the estimate, but never below that of the flat distance.
     */
    @Override
    public double estimateTravelTime(double distance, double ascent, double descent) {
        return Math.max(distance + uphillFactor * ascent - downhillFactor * descent, distance)
                * roughnessCost / getAverageSpeed() ;
    }

    @Override
    public List<String> getVariantKeys() {
        // The key order must match getVariantValues, because the values are paired with these keys
        // by index when the file name is built and the template is filled.
        return Arrays.asList("mtb_factor", "paved_factor");
    }

    @Override
    public List<String> getVariantValues() {
        SharedPreferences prefs = Application.prefs() ;

        // Note the pairing: the mtb preference goes with "mtb_factor", and the preference stored
        // under the "paved_factor" key goes with "paved_factor". The defaults are "normal" and
        // "small".
        String v1 = prefs.getString(KEY_MTB_FACTOR, "normal") ;
        String v2 = prefs.getString(KEY_UNPAVED_FACTOR, "small") ;

        return Arrays.asList(v1, v2);
    }

    @Override
    public String getTemplatePrefix() {
        return "bike";
    }
}
