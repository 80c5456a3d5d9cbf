/*
 * Holds one route search result: id, name, mountain name, a distance kept as a Double that may be
 * null, and the centroid and bounding box, all set by the constructor.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class RouteSearchInfo {
    public long id ;
    public String name ;
    public String mountain ;
    public BoundingBox box ;
    public GeoPoint centroid ;
    public Double dist ;

    public RouteSearchInfo(long id, String name, String mountain, Double dist, GeoPoint centroid, BoundingBox box) {
        this.id = id ;
        this.name = name ;
        this.mountain = mountain ;
        this.dist = dist ;
        this.centroid = centroid ;
        this.box = box ;
    }
}
