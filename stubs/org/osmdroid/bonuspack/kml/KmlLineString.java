/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlLineString (osmbonuspack is not
 * served): a KML LineString, drawn as an osmdroid Polyline.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

class KmlLineString extends KmlGeometry {

    @Override
    Overlay buildOverlay(MapView map, Style style, Style defaultStyle, KmlPlacemark placemark, KmlDocument kmlDocument) {
        Polyline line = new Polyline(map);
        line.setPoints(mCoordinates);
        line.setColor(style.mLineColor);
        line.setWidth(style.mLineWidth);
        line.setOnClickListener((polyline, mapView, eventPos) -> kmlDocument.onFeatureClick(placemark));
        return line;
    }
}
