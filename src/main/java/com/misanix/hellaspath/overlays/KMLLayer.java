/*
 * Shows the ground images of a super-overlay file as one map layer. The constructor makes one
 * GroundOverlay per entry, places it by the entry's box, gives it the image read from disk and
 * stores it by image path, while merging every box into the layer bounds. draw then hands off to
 * each stored overlay, but only while the layer is enabled and the zoom is inside the range the
 * two setters control.
 */
package com.misanix.hellaspath.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.misanix.hellaspath.model.KMLSuperOverlayFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.Overlay;

public class KMLLayer extends Overlay {


    public KMLLayer(KMLSuperOverlayFile source) {

        this.source = source ;

        // These start at the extremes so that the first overlay's edges replace them; an empty
        // list leaves them unchanged, and they pass into the final box as they are.
        double minLat = Double.MAX_VALUE ;
        double minLon = Double.MAX_VALUE ;
        double maxLat = -Double.MAX_VALUE ;
        double maxLon = -Double.MAX_VALUE ;

        for( KMLSuperOverlayFile.GroundOverlay g: source.overlays ) {
            GroundOverlay overlay = new GroundOverlay() ;

            // Corners are given as upper-left (north-west) and then lower-right (south-east).
            overlay.setPosition(new GeoPoint(g.boundingBox.getLatNorth(), g.boundingBox.getLonWest()),
                    new GeoPoint(g.boundingBox.getLatSouth(), g.boundingBox.getLonEast())) ;

            // Entries that share an image path keep only the later overlay.
            overlays.put(g.imagePath, overlay);
            overlay.setImage(loadImage(g.imagePath));

            BoundingBox gbb = overlay.getBounds() ;
            minLat = Math.min(minLat, gbb.getLatSouth());
            minLon = Math.min(minLon, gbb.getLonWest());
            maxLat = Math.max(maxLat, gbb.getLatNorth());
            maxLon = Math.max(maxLon, gbb.getLonEast());


        }

        // Arguments are north, east, south, west.
        mBounds = new BoundingBox(maxLat, maxLon, minLat, minLon) ;

    }

    /**
     * Returns null when the file is absent or when loading throws; decodeFile also returns null
     * for data it cannot decode.
     */
    public static Bitmap loadImage(String fileName){
        try {
            File f = new File(fileName);

            if (!f.exists()) {
                return null;
            }

            Bitmap bm = BitmapFactory.decodeFile(fileName);
            return bm ;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public BoundingBox getBounds() {
        return mBounds ;
    }

    public void draw(final Canvas c, final Projection pj) {
        super.draw(c, pj);
        // Drawing happens only between minZoomLevel and maxZoomLevel inclusive, so with the
        // defaults a zoom of 4 or 26 draws nothing.
        if (!isEnabled())
            return;

        // check for minimum zoom level
        if (pj.getZoomLevel() < minZoomLevel) {
            return;
        }

        // check for maximum zoom level
        if (pj.getZoomLevel() > maxZoomLevel) {
            return;
        }

        // HashMap order is unspecified, so overlapping images may stack in any order.
        for( Map.Entry<String, GroundOverlay> g : overlays.entrySet())
            g.getValue().draw(c, pj);

    }

    /**
     * Highest zoom that still draws; the default is 25.
     */
    public void setMaxZoomLevel(byte zoomLevel) {
        maxZoomLevel = zoomLevel;
    }

    /**
     * The minimum map zoom level at which to draw the overlay. The default is 5.
     */
    public void setMinZoomLevel(byte zoomLevel) {
        minZoomLevel = zoomLevel;
    }

    KMLSuperOverlayFile   source ;
    byte minZoomLevel = 5 ;
    byte maxZoomLevel = 25 ;
    BoundingBox bounds = null ;
    Map<String, GroundOverlay> overlays = new HashMap<>() ;
}
