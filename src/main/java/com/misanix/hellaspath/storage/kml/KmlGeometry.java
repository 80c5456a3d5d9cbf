/*
 * Base for KML geometries, each tagged with one of the type codes and able to report its point
 * count and bounding box. computeBoundingBox is the shared helper for point lists.
 */
package com.misanix.hellaspath.storage.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public abstract class KmlGeometry {        // base class for geometry objects

    public static final int POINT = 1;
    public static final int LINESTRING = 2;
    public static final int POLYGON = 3;
    public static final int MULTIGEOMETRY = 4;

    int type;

    public abstract int computeDataPoints();

    public KmlGeometry(int type){ this.type = type; }

    public abstract BoundingBox getBoundingBox() ;

    /**
     * Returns null for a null or empty list. Otherwise it takes the min and max latitude and
     * longitude: points (10, 20) and (12, 18) as (lat, lon) give north 12, east 20, south 10, west
     * 18, passed in the north, east, south, west order that BoundingBox expects.
     */
    public static BoundingBox computeBoundingBox(ArrayList<GeoPoint> points) {
        if ( points == null || points.isEmpty()) return null ;

        double latMin = Double.POSITIVE_INFINITY ;
        double lonMin = Double.POSITIVE_INFINITY ;

        double latMax = Double.NEGATIVE_INFINITY ;
        double lonMax = Double.NEGATIVE_INFINITY ;

        for( GeoPoint p : points ){
            double lat = p.lat, lon = p.lon ;
            latMin = Math.min(latMin, lat) ;
            lonMin = Math.min(lonMin, lon) ;
            latMax = Math.max(latMax, lat) ;
            lonMax = Math.max(lonMax, lon) ;
        }

        return new BoundingBox(latMax, lonMax, latMin, lonMin) ;
    }
}
