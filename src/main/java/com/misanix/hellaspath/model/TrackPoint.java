/*
 * Point with a segment number, which computeLength uses to avoid bridging separate segments.
 */
package com.misanix.hellaspath.model;

public class TrackPoint extends Point {

    public int segment ;

    public TrackPoint() {}
    public TrackPoint(double lat, double lon, Long ts, Double ele, int segment) {
        super(lat, lon, ts, ele) ;
        this.segment = segment ;
    }

}
