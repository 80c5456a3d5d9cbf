/*
 * Plain holder for a user's reported position message: id, name, group, topic, coordinates,
 * altitude, timestamp, speed and bearing. All are assigned once by the constructor but remain
 * public and mutable.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class UserLocationMsg {
    public String name;
    public String group;
    public String topic ;
    public GeoPoint coords;
    public long id;
    public long ts;
    public double alt, speed, bearing ;

    public UserLocationMsg(long id, String name, String group, String topic, GeoPoint coords, double alt, long ts, double speed, double bearing) {
        this.id = id ;
        this.name = name ;
        this.group = group ;
        this.topic = topic;
        this.coords= coords ;
        this.ts = ts;
        this.alt = alt ;
        this.speed = speed ;
        this.bearing = bearing ;
    }
}
