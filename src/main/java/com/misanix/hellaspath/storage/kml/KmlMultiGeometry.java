/*
 * KML multi-geometry that aggregates child geometries: its bounding box is the union of the
 * children's boxes and its point count is their sum.
 */
package com.misanix.hellaspath.storage.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class KmlMultiGeometry extends KmlGeometry {
    public ArrayList<KmlGeometry> geometries ;

    public KmlMultiGeometry(ArrayList<KmlGeometry> geoms) {
        super(KmlGeometry.MULTIGEOMETRY) ;

        if ( geoms == null)   throw new IllegalArgumentException("Geometries cannot be null") ;

        this.geometries = geoms ;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Returns null when no child geometry has a box; children without one are skipped.
        BoundingBox bb = null ;

        for( KmlGeometry geom : geometries)
        {
            BoundingBox gbb = geom.getBoundingBox() ;
            if ( gbb == null ) continue ;
            if ( bb == null) bb = gbb ;
            else bb = bb.concat(gbb) ;
        }

        return bb ;
    }

    @Override
    public int computeDataPoints() {
        int count = 0 ;

        // Counts recurse through nested geometries, so a multi-geometry holding a line of 5 points
        // and a line of 3 points reports 8.
        for( KmlGeometry geom : geometries)
            count +=  geom.computeDataPoints() ;

        return count ;
    }
}
