/*
 * Polygon made of an outer ring plus a list of inner rings; a null outer ring is rejected at
 * construction.
 */
package com.misanix.hellaspath.model.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class KmlPolygon extends KmlGeometry {
    public KmlPolygon(ArrayList<GeoPoint> outerRing, ArrayList<ArrayList<GeoPoint>> innerRings){
        super(3) ;
        if ( outerRing == null )
            throw new IllegalArgumentException("Outer boundary coordinates cannot be null") ;
        this.outerRing = outerRing;
        this.innerRings = innerRings;
    }

    public BoundingBox getBoundingBox(){
        // Inner rings are ignored, so only the outer ring sets the bounds.
        return computeBoundingBox(outerRing) ;
    }

    public int computeDataPoints(){
        int sz = outerRing.size();
        // Counts every vertex, e.g. an outer ring of 5 plus inner rings of 4 and 4 gives 13;
        // innerRings must be non-null here.
        for(int i=0; i<innerRings.size(); i++) sz += innerRings.get(i).size();
        return sz ;
    }

    private ArrayList<GeoPoint> outerRing;
    private ArrayList<ArrayList<GeoPoint>> innerRings ;
}
