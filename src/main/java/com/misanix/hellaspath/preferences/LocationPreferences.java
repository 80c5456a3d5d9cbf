/*
 * Reads and writes location settings in a SharedPreferences store and turns the stored string
 * choices into LocationSettings objects. Named choices such as "fast" or "dense" are mapped by
 * switch statements onto LocationSettings constants, while split and filter values are parsed or
 * looked up as numbers. saveLocation and readLocation persist the last fix under fixed
 * "location.*" keys so it can be rebuilt later.
 */
package com.misanix.hellaspath.preferences;

import android.content.SharedPreferences;
import android.location.Location;

import com.misanix.hellaspath.location.LocationSettings;
import com.misanix.hellaspath.model.CurrentLocation;

public class LocationPreferences {

    /**
     * The interval, distance and accuracy keys hold names such as "fast" or "dense", and the split
     * keys hold numbers as text, so every read goes through getString.
     */
    public static final String KEY_LOCATION_GPS_UPDATES_INTERVAL = "pref.location.gps.updates.interval";
    public static final String KEY_LOCATION_GPS_UPDATES_DISTANCE = "pref.location.gps.updates.distance";
    public static final String KEY_LOCATION_GPS_UPDATES_ACCURACY = "pref.location.gps.updates.accuracy";
    public static final String KEY_LOCATION_GPS_UPDATES_ALT_ACCURACY = "pref.location.gps.updates.alt_accuracy";
    public static final String KEY_LIVE_UPDATES_INTERVAL = "pref.live.updates.interval";
    public static final String KEY_RECORDING_SPLIT_INTERVAL = "pref.location.split.interval";
    public static final String KEY_RECORDING_SPLIT_DISTANCE = "pref.location.split.distance";
    public static final String KEY_RECORDING_FILTER_DISTANCE_THRESHOLD = "pref.location.gps.filter.distance";

    public static final String KEY_ELEVATION_SOURCE = "pref.location.gps.elevation.source";

    public static final String KEY_USE_GOOGLE_FUSED_LOCATION_CLIENT = "pref.location.gps.use_google";

    SharedPreferences prefs;

    public LocationPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Defaults to "corrected" when nothing has been stored.
     */
    public String getElevationSource() {
        return prefs.getString(KEY_ELEVATION_SOURCE, "corrected");
    }

    /**
     * A null location clears every stored field, so a later readLocation finds no latitude and
     * returns null.
     */
    public void saveLocation(Location loc) {
        if ( loc == null ){
            prefs.edit().remove("location.lat").apply();
            prefs.edit().remove("location.lon").apply();
            prefs.edit().remove("location.alt").apply();
            prefs.edit().remove("location.accuracy").apply();
            prefs.edit().remove("location.provider").apply();
            prefs.edit().remove("location.time").apply();
            prefs.edit().remove("location.elapsed").apply();
        } else {
            // Coordinates and altitude are stored as strings because SharedPreferences has no
            // double type; String.valueOf keeps full double precision for Double.parseDouble in
            // readLocation. Each field is applied through its own editor.
            prefs.edit().putString("location.lat", String.valueOf(loc.getLatitude())).apply();
            prefs.edit().putString("location.lon", String.valueOf(loc.getLongitude())).apply();
            prefs.edit().putString("location.alt", String.valueOf(loc.getAltitude())).apply();
            prefs.edit().putFloat("location.accuracy", loc.getAccuracy()).apply();
            prefs.edit().putString("location.provider", loc.getProvider()).apply();
            prefs.edit().putLong("location.time", loc.getTime()).apply();
            prefs.edit().putLong("location.elapsed", loc.getElapsedRealtimeNanos()).apply();
        }
    }

    public Location readLocation() {
        String latStr = prefs.getString("location.lat", null);
        String lonStr = prefs.getString("location.lon", null);
        String altStr = prefs.getString("location.alt", null);

        // Only latitude and longitude decide whether a saved fix exists. Accuracy, time and
        // elapsed time fall back to 0 when absent.
        if ( latStr == null || lonStr == null )
            return null;
        String provider = prefs.getString("location.provider", null);

        Location curLoc = new Location(provider);
        curLoc.setLatitude(Double.parseDouble(latStr));
        curLoc.setLongitude(Double.parseDouble(lonStr));
        curLoc.setAltitude(Double.parseDouble(altStr));
        curLoc.setAccuracy(prefs.getFloat("location.accuracy", 0));
        curLoc.setTime(prefs.getLong("location.time", 0));
        curLoc.setElapsedRealtimeNanos(prefs.getLong("location.elapsed", 0));

        // The rebuilt fix is returned wrapped as a CurrentLocation.
        return new CurrentLocation(curLoc);
    }

    /**
     * With no stored choice, the caller's hasGoogle flag becomes the answer.
     */
    public boolean useGoogleFusedLocationClient(boolean hasGoogle) {
        return prefs.getBoolean(KEY_USE_GOOGLE_FUSED_LOCATION_CLIENT, hasGoogle);
    }

    /**
     * Tracking uses only the shared GPS interval choice and always turns on satellite tracking.
     * Distance and accuracy thresholds stay as LocationSettings creates them.
     */
    public LocationSettings getTrackingSettings() {
        LocationSettings settings = new LocationSettings();

        settings.trackSatellites = true;

        String interval = prefs.getString(KEY_LOCATION_GPS_UPDATES_INTERVAL, "fast");

        // A name that matches no case leaves updateInterval at the value LocationSettings starts
        // with.
        switch (interval) {
            case "very fast":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_VERY_FAST;
                break;
            case "fast":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_FAST;
                break;
            case "average":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_AVERAGE;
                break;
            case "slow":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_SLOW;
                break;
            case "very slow":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_VERY_SLOW;
                break;
        }

        return settings;
    }


    /**
     * Recording reads the same interval key as tracking, then adds the displacement, accuracy and
     * altitude-accuracy thresholds.
     */
    public LocationSettings getRecordingSettings() {

        LocationSettings settings = new LocationSettings();

        String interval = prefs.getString(KEY_LOCATION_GPS_UPDATES_INTERVAL, "fast");

        switch (interval) {
            case "very fast":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_VERY_FAST;
                break;
            case "fast":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_FAST;
                break;
            case "average":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_AVERAGE;
                break;
            case "slow":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_SLOW;
                break;
            case "very slow":
                settings.updateInterval = LocationSettings.UPDATE_INTERVAL_VERY_SLOW;
                break;
        }

        String distance = prefs.getString(KEY_LOCATION_GPS_UPDATES_DISTANCE, "dense");
        // "none" stores null rather than a constant. Unknown names leave the field untouched, and
        // the same holds for both accuracy switches below.
        switch (distance) {
            case "none":
                settings.smallestDisplacementThreshold = null;
                break;
            case "dense":
                settings.smallestDisplacementThreshold = LocationSettings.UPDATE_DISPLACEMENT_DENSE;
                break;
            case "medium":
                settings.smallestDisplacementThreshold = LocationSettings.UPDATE_DISPLACEMENT_MEDIUM;
                break;
            case "sparse":
                settings.smallestDisplacementThreshold = LocationSettings.UPDATE_DISPLACEMENT_SPARSE;
                break;
        }

        String accuracy = prefs.getString(KEY_LOCATION_GPS_UPDATES_ACCURACY, "normal");
        switch (accuracy) {
            case "none":
                settings.accuracyThreshold = null;
                break;
            case "high":
                settings.accuracyThreshold = LocationSettings.UPDATE_ACCURACY_HIGH;
                break;
            case "normal":
                settings.accuracyThreshold = LocationSettings.UPDATE_ACCURACY_NORMAL;
                break;
            case "low":
                settings.accuracyThreshold = LocationSettings.UPDATE_ACCURACY_LOW;
                break;
        }

        String altAccuracy = prefs.getString(KEY_LOCATION_GPS_UPDATES_ALT_ACCURACY, "normal");
        switch (altAccuracy) {
            case "none":
                settings.altAccuracyThreshold = null;
                break;
            case "high":
                settings.altAccuracyThreshold = LocationSettings.UPDATE_ALT_ACCURACY_HIGH;
                break;
            case "normal":
                settings.altAccuracyThreshold = LocationSettings.UPDATE_ALT_ACCURACY_NORMAL;
                break;
            case "low":
                settings.altAccuracyThreshold = LocationSettings.UPDATE_ALT_ACCURACY_LOW;
                break;
        }

        return settings;
    }

    /**
     * Broadcasting has its own interval key, which defaults to "average". It maps onto the
     * separate BROADCASTING_ constants, so its timing is independent of the tracking and recording
     * interval.
     */
    public LocationSettings getBroadcastingSettings() {

        LocationSettings settings = new LocationSettings();

        String interval = prefs.getString(KEY_LIVE_UPDATES_INTERVAL, "average");

        switch (interval) {
            case "very fast":
                settings.updateInterval = LocationSettings.BROADCASTING_UPDATE_INTERVAL_VERY_FAST;
                break;
            case "fast":
                settings.updateInterval = LocationSettings.BROADCASTING_UPDATE_INTERVAL_FAST;
                break;
            case "average":
                settings.updateInterval = LocationSettings.BROADCASTING_UPDATE_INTERVAL_AVERAGE;
                break;
            case "slow":
                settings.updateInterval = LocationSettings.BROADCASTING_UPDATE_INTERVAL_SLOW;
                break;
            case "very slow":
                settings.updateInterval = LocationSettings.BROADCASTING_UPDATE_INTERVAL_VERY_SLOW;
                break;

        }

        return settings;
    }

    /**
     * The stored text is multiplied by 60, so "0.5" gives 30 and "2" gives 120. Unparsable text
     * falls back to 0.5, giving 30.
     */
    public float getRecordingSplitInterval() {

        float minutes;
        try {
            minutes = Float.parseFloat(prefs.getString(KEY_RECORDING_SPLIT_INTERVAL, "0.5"));
        } catch (NumberFormatException e) {
            minutes = 0.5f;
        }

        return minutes * 60f;
    }

    /**
     * The stored text is multiplied by 1000, so "0.5" gives 500 and "1.5" gives 1500. Unparsable
     * text falls back to 0.5, giving 500.
     */
    public float getRecordingSplitDistance() {

        float km;
        try {
            km = Float.parseFloat(prefs.getString(KEY_RECORDING_SPLIT_DISTANCE, "0.5"));
        } catch (NumberFormatException e) {
            km = 0.5f;
        }

        return km * 1000f;
    }

    /**
     * Maps the chosen strength to 3.0, 5.0 or 8.0. Both "none" and any unknown name yield null.
     */
    public Double getRecordingFilterDistanceThreshold() {
        String f = prefs.getString(KEY_RECORDING_FILTER_DISTANCE_THRESHOLD, "none");

        switch (f) {
            case "none":
                return null;
            case "light":
                return 3.0;
            case "medium":
                return 5.0;
            case "heavy":
                return 8.0;
            default:
                return null;
        }
    }
}
