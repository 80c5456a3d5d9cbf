/*
 * Plain holder for one position report: coordinates, timestamp, sender name and topic. Altitude,
 * speed and bearing are boxed so they can be null when unknown. The constructor leaves groupName
 * unset.
 */
package com.misanix.hellaspath.live;

public class LiveTrackingMessage {
    public String groupName ;
    public double  lat, lon ;
    public long ts ;
    public String name ;
    public Double  alt ;
    public Double speed, bearing ;

    public String topic ;

    public LiveTrackingMessage(double lat, double lon, Double alt, Double bearing, Double speed, String name, long ts, String topic) {
        this.lat = lat ;
        this.lon = lon ;
        this.alt = alt ;
        this.name  = name ;
        this.ts = ts ;

        this.bearing = bearing ;
        this.speed = speed ;
        this.topic = topic ;
    }
}
