/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlMultiGeometry (osmbonuspack is not
 * served): a KML MultiGeometry, drawn as a FolderOverlay of its parts.
 */
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

class KmlMultiGeometry extends KmlGeometry {

    ArrayList<KmlGeometry> mItems = new ArrayList<>();

    @Override
    BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (KmlGeometry item : mItems)
            box = box == null ? item.getBoundingBox() : box.concat(item.getBoundingBox());
        return box;
    }

    /**
     * Every part is drawn with the placemark's style, and a tap on any part reports the placemark.
     */
    @Override
    Overlay buildOverlay(MapView map, Style style, Style defaultStyle, KmlPlacemark placemark, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay();
        for (KmlGeometry item : mItems)
            folder.add(item.buildOverlay(map, style, defaultStyle, placemark, kmlDocument));
        return folder;
    }
}
