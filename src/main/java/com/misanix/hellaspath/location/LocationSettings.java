/*
 * Options for a location request, read directly from the public fields by both update managers.
 * Intervals are in milliseconds, and displacements and accuracies in meters; a null Float means no
 * limit.
 */
package com.misanix.hellaspath.location;

public class LocationSettings {

    /**
     * 60000 ms is one minute and 1000 ms one second; the fused manager also uses
     * UPDATE_INTERVAL_AVERAGE as its 10 s staleness cutoff.
     */
    public static final long UPDATE_INTERVAL_VERY_SLOW = 60000 ;
    public static final long UPDATE_INTERVAL_SLOW = 30000 ;
    public static final long UPDATE_INTERVAL_AVERAGE = 10000 ;
    public static final long UPDATE_INTERVAL_FAST = 2000 ;
    public static final long UPDATE_INTERVAL_VERY_FAST = 1000 ;

    public static final long BROADCASTING_UPDATE_INTERVAL_VERY_SLOW = 900000 ;
    public static final long BROADCASTING_UPDATE_INTERVAL_SLOW = 300000 ;
    public static final long BROADCASTING_UPDATE_INTERVAL_AVERAGE = 60000 ;
    public static final long BROADCASTING_UPDATE_INTERVAL_FAST = 30000 ;
    public static final long BROADCASTING_UPDATE_INTERVAL_VERY_FAST = 15000 ;


    /**
     * Minimum distance in meters between fixes, passed to both providers as their distance filter.
     */
    public static final float UPDATE_DISPLACEMENT_NONE = 0 ;
    public static final float UPDATE_DISPLACEMENT_DENSE = 5 ;
    public static final float UPDATE_DISPLACEMENT_MEDIUM = 10 ;
    public static final float UPDATE_DISPLACEMENT_SPARSE = 20 ;


    public static final float UPDATE_ALT_ACCURACY_NONE = 0 ;
    public static final float UPDATE_ALT_ACCURACY_HIGH = 20 ;
    public static final float UPDATE_ALT_ACCURACY_NORMAL = 50 ;
    public static final float UPDATE_ALT_ACCURACY_LOW = 100 ;

    public static final float UPDATE_ACCURACY_NONE = 0 ;
    public static final float UPDATE_ACCURACY_HIGH = 20 ;
    public static final float UPDATE_ACCURACY_NORMAL = 50 ;
    public static final float UPDATE_ACCURACY_LOW = 100 ;


    /**
     * Null leaves the fused builder's default and becomes 0 in the platform request.
     */
    public Float smallestDisplacementThreshold = null;
    public long updateInterval = LocationSettings.UPDATE_INTERVAL_FAST;
    /**
     * A fix is forwarded only when its accuracy is strictly below this; the fused manager also
     * treats 0 as off, but the platform manager then drops every fix that has an accuracy.
     */
    public Float accuracyThreshold = null;
    public Float altAccuracyThreshold = null;
    /**
     * When true, both managers register satellite status callbacks alongside position updates.
     */
    public boolean trackSatellites = false ;


}
