/*
 * Composite shape that groups child geometries, rejecting a null list and combining the children's
 * bounds and point counts.
 */
package com.misanix.hellaspath.model.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class KmlMultiGeometry extends KmlGeometry {
    public ArrayList<KmlGeometry> geometries ;

    public KmlMultiGeometry(ArrayList<KmlGeometry> geometries) {
        super(MULTIGEOMETRY);

        if ( geometries == null )
            throw new IllegalArgumentException("Geometries cannot be null");

        this.geometries = geometries ;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Stays null when the list is empty or every child reports null bounds.
        BoundingBox bbox = null ;
        // The first non-null child box is the start, and each later non-null one is merged with concat.
        for( KmlGeometry geometry : geometries ) {
            BoundingBox childBox = geometry.getBoundingBox() ;
            if ( childBox == null )
                continue ;
            if ( bbox == null )
                bbox = childBox ;
            else bbox = bbox.concat(childBox);
        }

        return bbox;
    }

    @Override
    public int computeDataPoints() {
        // Counts recurse through nested multi-geometries, so a line of 3 points plus a line of 2
        // points gives 5.
        int sum = 0;
        for( KmlGeometry geometry : geometries ) {
            sum += geometry.computeDataPoints();
        }

        return sum;
    }
}
