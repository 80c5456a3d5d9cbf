/*
 * Image laid over a latitude/longitude box, built through createFromXmlData, which copies the
 * given fields and then applies the shared name, open and description properties from the map.
 */
package com.misanix.hellaspath.model.kml;

import java.util.HashMap;

import android.graphics.Color;

import org.osmdroid.util.BoundingBox;

public class KmlGroundOverlay extends KmlFeature {

    public LatLonBounds bounds;
    public String iconHref;
    public float rotation = 0;
    public float drawOrder = 0;
    /**
     * Stays black here, as createFromXmlData does not set it.
     */
    public int color = Color.BLACK;

    public KmlGroundOverlay() { super(GROUNDOVERLAY); }

    public static KmlGroundOverlay createFromXmlData(String iconHref, LatLonBounds bds, float drawOrder, boolean visibility, HashMap<String, String> prop, float rotation) {
        KmlGroundOverlay r = new KmlGroundOverlay();

        r.bounds = bds;
        r.iconHref = iconHref;
        r.visibility = visibility;
        r.drawOrder = drawOrder;
        r.rotation = rotation;

        r.setProperties(prop);

        return r;
    }


    @Override
    public BoundingBox getBoundingBox() {
        // Reads the box edges in north, east, south, west order, so bounds must be assigned before
        // this is called.
        return new BoundingBox(bounds.n, bounds.e, bounds.s, bounds.w) ;
    }

    @Override
    public int computeDataPoints() {
        // Overlays contribute no data points to container totals.
        return 0;
    }
}
