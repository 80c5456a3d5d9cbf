/*
 * Plain KML coordinate: latitude, longitude, and an elevation that may be null when absent.
 */
package com.misanix.hellaspath.storage.kml;

public class GeoPoint {

    public double lat, lon;
    public Double ele;

    public GeoPoint(double lat, double lon, Double altitude){
        this.lat = lat;
        this.lon = lon;
        this.ele = altitude;
    }

}
