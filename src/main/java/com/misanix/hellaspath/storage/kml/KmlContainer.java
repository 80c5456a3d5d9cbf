/*
 * Groups placemarks, ground overlays and nested containers together with the styles they use. The
 * lists are not created here, so they must be set before computeDataPoints or getBoundingBox
 * iterate them.
 */
package com.misanix.hellaspath.storage.kml;

import java.util.ArrayList;
import java.util.HashMap;

import org.osmdroid.util.BoundingBox;

//a KmlContainer can contain Placemarks, GroundOverlays and other Containers.
public abstract class KmlContainer extends KmlFeature {
    public HashMap<String, String> styleMap;
    public HashMap<String, KmlStyle> styles;
    public ArrayList<KmlPlacemark> placemarks;
    public ArrayList<KmlGroundOverlay> groundOverlays;
    public ArrayList<KmlContainer> children;

    public KmlContainer(int type) {
        super(type);
    }

    @Override
    public int computeDataPoints() {
        // Only direct placemarks are counted; child containers and ground overlays contribute
        // nothing.
        int count = 0;
        for (KmlPlacemark placemark : placemarks) {
            count += placemark.computeDataPoints();
        }

        return count;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // The boxes of children, then placemarks, then overlays are merged with concat, skipping
        // any that are null; the result is null if none of them has a box.
        BoundingBox bb = null;
        for (KmlContainer container : children) {
            BoundingBox cbb = container.getBoundingBox();
            if (cbb == null) continue ;
            if (bb == null)
                bb = cbb;
            else
                bb = bb.concat(cbb);
        }

        for (KmlPlacemark placemark : placemarks) {
            BoundingBox pbb = placemark.getBoundingBox();
            if (pbb == null) continue ;
            if ( bb == null) {
                bb = pbb;
            }
            else {
                bb = bb.concat(pbb);
            }
        }

        for (KmlGroundOverlay overlay : groundOverlays)
        {
            BoundingBox obb = overlay.getBoundingBox();
            if (obb == null) continue;

            if (bb == null)
                bb = obb;
            else
                bb = bb.concat(obb);
        }

        return bb;
    }

}
