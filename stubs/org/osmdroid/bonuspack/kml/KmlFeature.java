/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlFeature (osmbonuspack is not served).
 * Written from the app's callers (map/overlays/KmlOverlay, map/MainMapView,
 * map/features/KmlFeatureResult, catalog/OverlaysModel), with only the members they use.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * A feature of a KML document: a folder (Document or Folder) or a placemark.
 */
public abstract class KmlFeature {

    /**
     * Called by buildOverlay with each overlay it makes and the feature that overlay shows.
     */
    public interface Styler {
        void onFeature(Overlay overlay, KmlFeature kmlFeature);
    }

    public String mName;
    public String mDescription;

    /**
     * The box around the feature's coordinates, or null when it has none.
     */
    public abstract BoundingBox getBoundingBox();

    /**
     * Makes the osmdroid overlay that draws this feature. A feature with no style of its own (nor
     * one its styleUrl names in kmlDocument) is drawn with defaultStyle. Taps on the overlay go to
     * kmlDocument's feature click listener. styler may be null.
     */
    public abstract Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument);
}
