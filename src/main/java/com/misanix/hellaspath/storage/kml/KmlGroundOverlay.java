/*
 * KML ground overlay: an image placed on a latitude/longitude box, with rotation and draw order.
 * createFromXmlData builds one from already parsed values. setProperties copies name, open and
 * description from the property map, which must not be null.
 */
package com.misanix.hellaspath.storage.kml;

import android.graphics.Color;

import java.util.HashMap;

import org.osmdroid.util.BoundingBox;

public class KmlGroundOverlay extends KmlFeature {

    public LatLonBounds bounds ;

    public float rotation = 0f ; // rotation in degrees

    public float drawOrder = 0f; // drawing order if overlays are overlapping on the same region

    public int color = Color.BLACK; // overlay color and transparency

    public String iconHref;

    public KmlGroundOverlay() {
        super(GROUNDOVERLAY);

    }

    public static KmlGroundOverlay createFromXmlData(String href, LatLonBounds bounds, float drawOrder,
                                                     boolean visibility, HashMap<String, String> properties, float rotation ) {

        KmlGroundOverlay overlay = new KmlGroundOverlay() ;
        overlay.bounds = bounds ;
        overlay.iconHref = href ;
        overlay.visibility = visibility ;
        overlay.drawOrder = drawOrder ;
        overlay.rotation = rotation ;
        overlay.setProperties(properties);        

        return overlay ;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // bounds must be set before this is called; its n, e, s and w map to BoundingBox's north,
        // east, south and west.
        return new BoundingBox(bounds.n, bounds.e, bounds.s, bounds.w);
    }

    @Override
    public int computeDataPoints() {
        // An overlay holds no data points, so it adds nothing to counts.
        return 0;
    }
}
