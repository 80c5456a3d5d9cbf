/*
 * Groups placemarks, nested containers and ground overlays, along with style tables, and derives a
 * point count and bounds from its members. The constructor leaves every collection null, so the
 * lists these methods walk must be assigned before either is called.
 */
package com.misanix.hellaspath.model.kml;

import java.util.ArrayList;
import java.util.HashMap;

import org.osmdroid.util.BoundingBox;

public abstract class KmlContainer extends KmlFeature {

    public ArrayList<KmlPlacemark> placemarks;
    public ArrayList<KmlContainer> children;
    public ArrayList<KmlGroundOverlay> groundOverlays;
    public HashMap<String, KmlStyle> styles;
    public HashMap<String, String> styleMap;

    public KmlContainer(int type) {
        super(type);
    }


    @Override
    public int computeDataPoints() {
        // Only placemarks are counted; child containers and ground overlays add nothing to this
        // total.
        int sum = 0 ;

        for ( KmlPlacemark p : placemarks)
            sum += p.computeDataPoints();

        return sum;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Boxes are merged in the order children, placemarks, overlays; null boxes are skipped,
        // and the result stays null when the lists are empty or every member returns null.
        BoundingBox bbox = null ;
        for( KmlContainer container : children ) {
            BoundingBox bb = container.getBoundingBox();
            if( bb == null )
                continue;
            if ( bbox == null ) bbox = bb;
            else bbox = bbox.concat(bb);
        }

        for( KmlPlacemark placemark : placemarks ) {
            BoundingBox bb = placemark.getBoundingBox();
            if( bb == null )
                continue;
            if ( bbox == null ) bbox = bb;
            else bbox = bbox.concat(bb);
        }

        // An overlay's box comes straight from its bounds field, so each overlay needs bounds set
        // by this point.
        for( KmlGroundOverlay overlay : groundOverlays ) {
            BoundingBox bb = overlay.getBoundingBox();
            if( bb == null )
                continue;
            if ( bbox == null ) bbox = bb;
            else bbox = bbox.concat(bb);
        }

        return bbox;
    }
}
