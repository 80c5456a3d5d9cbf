/*
 * Path through an ordered coordinate list; a null list is rejected, the list is kept by reference,
 * and its size is the point count.
 */
package com.misanix.hellaspath.model.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class KmlLineString extends KmlGeometry{

    public ArrayList<GeoPoint> coordinates;


    public KmlLineString(ArrayList<GeoPoint> coordinates) {
        super(LINESTRING);

        if ( coordinates == null )
            throw new IllegalArgumentException("Coordinates cannot be null");

        this.coordinates = coordinates ;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // An empty list gives a null box, which containing geometries and containers skip.
        return computeBoundingBox(coordinates);
    }

    @Override
    public int computeDataPoints() {
        return coordinates.size();
    }
}
