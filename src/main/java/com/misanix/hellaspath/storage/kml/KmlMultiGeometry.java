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
        // Returns null when there are no child geometries.
        BoundingBox bb = null ;

        for( KmlGeometry geom : geometries)
        {
            if ( bb == null) bb = geom.getBoundingBox() ;
            else bb = bb.concat(geom.getBoundingBox()) ;
        }

        return bb ;
    }

    @Override
    public int computeDataPoints() {
        // Nested multigeometries are counted recursively through each child's computeDataPoints.
        int count = 0 ;

        for( KmlGeometry geom : geometries)
            count +=  geom.computeDataPoints() ;

        return count ;
    }
}
