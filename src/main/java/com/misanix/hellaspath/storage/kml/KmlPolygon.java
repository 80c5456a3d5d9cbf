/*
 * Polygon geometry built from a required outer ring and a list of inner rings. Only the outer ring
 * sets the bounds, while the point count adds up every ring.
 */
package com.misanix.hellaspath.storage.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class KmlPolygon extends KmlGeometry {

    public KmlPolygon(ArrayList<GeoPoint> outerBoundary, ArrayList<ArrayList<GeoPoint>> innerBoundaries) {
        super(3);

        if (outerBoundary == null)
            throw new IllegalArgumentException("Outer boundary coordinates cannot be null");

        this.outerRing = outerBoundary;
        this.innerRings = innerBoundaries;
    }


    @Override
    public BoundingBox getBoundingBox() {
        // Inner rings are not measured, so they never widen the box.
        return computeBoundingBox(outerRing);
    }

    @Override
    public int computeDataPoints() {
        // Counts every point in every ring: an outer ring of 5 points and two inner rings of 4
        // give 13. innerRings must be non-null here, though it may be empty.
        int sz = outerRing.size();

        for ( int i=0 ; i< innerRings.size() ; i++ ) {
            ArrayList<GeoPoint> ring = innerRings.get(i);
            sz += ring.size();
        }

        return sz;
    }

    private ArrayList<GeoPoint> outerRing;
    private ArrayList<ArrayList<GeoPoint>> innerRings;
}
