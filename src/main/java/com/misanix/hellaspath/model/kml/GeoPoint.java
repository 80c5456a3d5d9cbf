/*
 * Holds one coordinate as latitude and longitude, with an optional elevation that may be null.
 */
package com.misanix.hellaspath.model.kml;

public class GeoPoint {

    public double lat, lon;

    public Double ele;

    public GeoPoint(double lat, double lon, Double ele) {
        this.lat = lat;
        this.lon = lon;
        this.ele = ele;
    }
}
