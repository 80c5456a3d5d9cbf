/*
 * Draws a KML super-overlay as a set of geo-referenced images on an osmdroid map. The constructor
 * turns each usable entry of the source into a GroundOverlay with its image already decoded and
 * gathers the union of their extents as the layer bounds. draw then paints every overlay, but only
 * while the map zoom lies within the configured range.
 */
package com.misanix.hellaspath.map.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.misanix.hellaspath.storage.KMLSuperOverlayFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.Overlay;

public class KMLLayer extends Overlay {

    /**
     * Zoom range in which the layer draws; both ends are inclusive.
     */
    byte minZoomLevel = 5;
    byte maxZoomLevel = 25;

    KMLSuperOverlayFile source;
    BoundingBox bounds = null;

    /**
     * Keyed by image path, so two entries with the same path keep only the last overlay.
     */
    Map<String, GroundOverlay> overlays = new HashMap<>();

    public KMLLayer(KMLSuperOverlayFile _source) {
        source = _source;

        double minLng = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE, minLat = Double.MAX_VALUE;

        for(KMLSuperOverlayFile.GroundOverlay ov: source.overlays) {

            // Entries without a box or an image cannot be placed, so they are skipped.
            if ( ov.boundingBox == null || ov.imagePath == null ) continue;

            GroundOverlay overlay = new GroundOverlay();

            // The overlay is placed by its north-west and south-east corners.
            overlay.setPosition(new GeoPoint(ov.boundingBox.getLatNorth(), ov.boundingBox.getLonWest()), new GeoPoint(ov.boundingBox.getLatSouth(), ov.boundingBox.getLonEast()));
            overlays.put(ov.imagePath, overlay);

            // Images are decoded here, once, for all overlays; a missing or unreadable file gives
            // a null image.
            Bitmap image = loadImage(ov.imagePath);
            overlay.setImage(image);

            org.osmdroid.util.BoundingBox obb = overlay.getBounds();

            // Grows the running extremes to cover this overlay; they start at the opposite
            // infinities so the first overlay sets them.
            minLat = Math.min(minLat, obb.getLatSouth());
            minLng = Math.min(minLng, obb.getLonWest());
            maxLat = Math.max(maxLat, obb.getLatNorth());
            maxLng = Math.max(maxLng, obb.getLonEast());

        }

        // With no usable overlay the box is built from the untouched starting extremes.
        mBounds = new BoundingBox(maxLat, maxLng, minLat, minLng);
    }

    public void setMinZoomLevel(byte zoomLevel) {
        minZoomLevel = zoomLevel;
    }

    public void setMaxZoomLevel(byte zoomLevel) {
        maxZoomLevel = zoomLevel;
    }

    /**
     * Returns null when the file is missing or decoding throws.
     */
    static public Bitmap loadImage(String imgFile) {

        try {
            File file = new File(imgFile);
            if (!file.exists()) {
                return null;
            }

            return BitmapFactory.decodeFile(imgFile);

        } catch (Exception e) {
        }

        return null;

    }

    @Override

    public BoundingBox getBounds() {
        return mBounds;
    }

    @Override
    public void draw(Canvas canvas, Projection pj) {
        super.draw(canvas, pj);
        if ( !this.isEnabled() ) return;

        // Below the minimum or above the maximum zoom nothing is drawn.
        if ( pj.getZoomLevel() < minZoomLevel ) return;
        if ( pj.getZoomLevel() > maxZoomLevel ) return;

        // draw the background image

        for( Map.Entry<String, GroundOverlay> entry: overlays.entrySet() ) {
            GroundOverlay overlay = entry.getValue();

            // The overlays come out of a HashMap, so where they overlap the order in which they
            // are painted is not fixed.
            overlay.draw(canvas, pj);
        }
    }
}
