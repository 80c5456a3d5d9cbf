/*
 * Stores a point's latitude, longitude, optional timestamp and optional elevation; ts and ele are
 * boxed, so null marks a missing value, which hasTime and hasElevation test.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class Point {

    public double lat, lon ;
    public Long ts ;
    public Double ele ;

    /**
     * Leaves lat and lon at 0 and ts and ele null.
     */
    Point() {}

    public Point(double lat, double lon, Long ts, Double ele) {
        this.lat = lat ;
        this.lon = lon ;
        this.ts = ts ;
        this.ele = ele ;
    }

    public boolean hasElevation() {
        return ele != null ;
    }

    public boolean hasTime() { return ts != null ; }

    /**
     * Returns defValue when no elevation was recorded; for example, getElevation(0) gives 0 for a
     * point without ele.
     */
    public double getElevation(double defValue) {
        return ele != null ? ele : defValue ;
    }

    public GeoPoint getPosition() {
        return new GeoPoint(lat, lon) ;
    }
}
