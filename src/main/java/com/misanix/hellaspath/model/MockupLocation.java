/*
 * Holds a latitude, a longitude and an optional elevation; ele is boxed so it can be null.
 */
package com.misanix.hellaspath.model;

public class MockupLocation {

    public double lat, lon ;
    public Double ele ;

    public MockupLocation(double lat, double lon, Double ele) {
        this.lat = lat ;
        this.lon = lon ;
        this.ele = ele ;
    }
}
