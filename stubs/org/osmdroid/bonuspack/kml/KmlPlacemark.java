/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlPlacemark (osmbonuspack is not served):
 * a KML Placemark with its geometry and style.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

class KmlPlacemark extends KmlFeature {

    KmlGeometry mGeometry;
    /** The id its styleUrl names, without '#'. */
    String mStyle;
    /** A Style element inside the placemark; it wins over mStyle. */
    Style mInlineStyle;

    @Override
    public BoundingBox getBoundingBox() {
        return mGeometry.getBoundingBox();
    }

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        Style style = mInlineStyle != null ? mInlineStyle : kmlDocument.getStyle(mStyle);
        if (style == null) style = defaultStyle;
        Overlay overlay = mGeometry.buildOverlay(map, style, defaultStyle, this, kmlDocument);
        if (styler != null) styler.onFeature(overlay, this);
        return overlay;
    }
}
