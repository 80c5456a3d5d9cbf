/*
 * One-coordinate geometry whose bounding box is a tiny square reaching offset degrees out on each
 * side.
 */
package com.misanix.hellaspath.model.kml;

import org.osmdroid.util.BoundingBox;

public class KmlPoint extends KmlGeometry {

    public KmlPoint(GeoPoint coord){
        super(1);
        this.coord = coord;
    }

    public BoundingBox getBoundingBox(){
        // Arguments are north, east, south, west, so lat 38.0 gives north 38.00001 and south
        // 37.99999.
        return new BoundingBox(coord.lat + offset, coord.lon + offset, coord.lat - offset, coord.lon - offset);
    }

    public int computeDataPoints(){ return 1; }

    public GeoPoint coord;

    static final double offset = 1E-5 ;
}
