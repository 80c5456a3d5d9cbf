/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlGeometry (osmbonuspack is not served):
 * the base of the Point, LineString, Polygon and MultiGeometry of a placemark.
 */
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

abstract class KmlGeometry {

    ArrayList<GeoPoint> mCoordinates = new ArrayList<>();

    BoundingBox getBoundingBox() {
        return BoundingBox.fromGeoPoints(mCoordinates);
    }

    /**
     * Makes the overlay drawn with style; a tap on it reports placemark to kmlDocument's listener.
     * defaultStyle gives the icon when style has none.
     */
    abstract Overlay buildOverlay(MapView map, Style style, Style defaultStyle, KmlPlacemark placemark, KmlDocument kmlDocument);
}
