/*
 * Base for geometry shapes, each tagged with one of the type constants below and reporting its own
 * bounds and point count.
 */
package com.misanix.hellaspath.model.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public abstract class KmlGeometry {
    public static final int POINT = 1;
    public static final int LINESTRING = 2;
    public static final int POLYGON = 3;
    public static final int MULTIGEOMETRY = 4;

    int type;

    public KmlGeometry(int type) {
        this.type = type;
    }

    public abstract BoundingBox getBoundingBox();
    public abstract int computeDataPoints();

    /**
     * Scans once for the extreme latitudes and longitudes, starting from infinities so the first
     * point sets all four; null or empty input gives null. Points (10, 20) and (12, 18) yield
     * north 12, east 20, south 10, west 18.
     */
    public static BoundingBox computeBoundingBox(ArrayList<GeoPoint> points) {
        if ( points == null || points.isEmpty() ) return null;

        double n, s, w, e;
        n = Double.NEGATIVE_INFINITY;
        e = Double.NEGATIVE_INFINITY;
        s = Double.POSITIVE_INFINITY;
        w = Double.POSITIVE_INFINITY;

        for (GeoPoint lbds : points) {
            double lon = lbds.lon, lat = lbds.lat;
            s = Math.min(s, lat);
            w = Math.min(w, lon);
            n = Math.max(n, lat);
            e = Math.max(e, lon);

        }
        // BoundingBox takes its edges in north, east, south, west order.
        return new BoundingBox(n, e, s, w);
    }
}
