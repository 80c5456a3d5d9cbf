/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlFolder (osmbonuspack is not served):
 * a KML Document or Folder, as KmlDocument.mKmlRoot and nested folders.
 */
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

public class KmlFolder extends KmlFeature {

    ArrayList<KmlFeature> mItems = new ArrayList<>();

    /**
     * The union of the items' boxes, or null when no item has coordinates.
     */
    @Override
    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (KmlFeature item : mItems) {
            BoundingBox itemBox = item.getBoundingBox();
            if (itemBox == null) continue;
            box = box == null ? itemBox : box.concat(itemBox);
        }
        return box;
    }

    /**
     * A FolderOverlay holding the overlay of each item, in document order.
     */
    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay();
        for (KmlFeature item : mItems)
            folder.add(item.buildOverlay(map, defaultStyle, styler, kmlDocument));
        if (styler != null) styler.onFeature(folder, this);
        return folder;
    }
}
