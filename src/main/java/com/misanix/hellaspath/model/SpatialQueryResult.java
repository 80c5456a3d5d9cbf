/*
 * Base for hits from a spatial query. It holds a type tag, the query point, and a distance in
 * meters that stays null until set. Subclasses supply getCoords, which SpatialQueryTask uses to
 * fill missing distances.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public abstract class SpatialQueryResult {
    public Double distance;
    public GeoPoint query ;
    protected String type;

    SpatialQueryResult(String type){
        this.type = type;
    }

    public void setDistance(double d){
        distance = d;
    }

    abstract GeoPoint getCoords();
}
