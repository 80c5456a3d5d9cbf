/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlPolygon (osmbonuspack is not served):
 * a KML Polygon (outer ring in mCoordinates, holes in mHoles), drawn as an osmdroid Polygon.
 */
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;

class KmlPolygon extends KmlGeometry {

    ArrayList<ArrayList<GeoPoint>> mHoles = new ArrayList<>();

    /**
     * Filled with the PolyStyle colour and outlined with the LineStyle colour and width.
     */
    @Override
    Overlay buildOverlay(MapView map, Style style, Style defaultStyle, KmlPlacemark placemark, KmlDocument kmlDocument) {
        Polygon polygon = new Polygon(map);
        polygon.setPoints(mCoordinates);
        polygon.setHoles(mHoles);
        polygon.setFillColor(style.mFillColor);
        polygon.setStrokeColor(style.mLineColor);
        polygon.setStrokeWidth(style.mLineWidth);
        polygon.setOnClickListener((p, mapView, eventPos) -> kmlDocument.onFeatureClick(placemark));
        return polygon;
    }
}
