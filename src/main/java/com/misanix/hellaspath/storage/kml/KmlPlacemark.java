/*
 * Holds one map feature made of an optional geometry, a style reference, an inline style and a
 * property map. Bounds and point counts come from the geometry, or are null and 0 when there is
 * none.
 */
package com.misanix.hellaspath.storage.kml;

import java.util.HashMap;

import org.osmdroid.util.BoundingBox;

public class KmlPlacemark extends KmlFeature {

    public KmlStyle inlineStyle ;
    public KmlGeometry geometry;

    /**
     * Starts null, and nothing in this class sets it.
     */
    public KmlStyle resolvedStyle = null;

    public KmlPlacemark() {
        super(0);
    }

    public KmlPlacemark(KmlGeometry geom, String styleUrl, KmlStyle style, HashMap<String, String> props) {
        super(0);
        geometry = geom;
        this.styleUri = styleUrl;
        inlineStyle = style;
        setProperties(props);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return geometry != null ? geometry.getBoundingBox() : null;
    }

    @Override
    public int computeDataPoints() {
        return geometry != null ? geometry.computeDataPoints() : 0;
    }
}
