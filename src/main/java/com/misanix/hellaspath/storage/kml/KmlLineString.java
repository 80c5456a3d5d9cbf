/*
 * KML line string over a list of points; the list is kept as given, and its size is the point
 * count.
 */
package com.misanix.hellaspath.storage.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class KmlLineString extends KmlGeometry {
    public ArrayList<GeoPoint> coordinates ;

    public KmlLineString(ArrayList<GeoPoint> coordinates )  {
        super(KmlGeometry.LINESTRING) ;

        if ( coordinates == null)   throw new IllegalArgumentException("Coordinates cannot be null") ;

        this.coordinates = coordinates ;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // An empty coordinate list yields a null box.
        return computeBoundingBox(coordinates) ;
    }

    @Override
    public int computeDataPoints() {
        return coordinates.size();
    }

}
