package com.misanix.hellaspath.map.features;

import org.osmdroid.util.GeoPoint;

/* The Base Class for the results of a geospatial query to the integrated databases. */

public abstract class SpatialQueryResult {
    protected String type ; // result type

    public GeoPoint query ;
    /**
     * Stays null until set. fetchResults fills only the entries still null, measuring from the
     * current location.
     */
    public Double distance ;  // distance in meters

    SpatialQueryResult(String type) { this.type = type ; }
     public void setDistance(double dist) { this.distance = dist ; }
     public abstract GeoPoint getCoords() ;
    public boolean hasName() { return true ; }
}
