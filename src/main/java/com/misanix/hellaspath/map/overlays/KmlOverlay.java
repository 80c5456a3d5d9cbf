/*
 * Draws KML and KMZ overlays stored in the overlay database once the map zoom is at least 12. On
 * each draw it asks the database which overlay ids fall in the visible box. It draws the ones
 * already built from a cache of up to 100 entries and starts a background thread for each missing
 * one. That thread parses the stored bytes, builds an osmdroid overlay with a default style, and
 * posts the result back to the UI thread to fill the cache and redraw. Taps are passed on to the
 * cached overlays, and feature taps reach the listener set with setOnClickListener.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.OverlayDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mapsforge.core.util.LRUCache;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.bonuspack.kml.Style;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class KmlOverlay extends Overlay {

    /**
     * Receives the database entry and the tapped feature inside it.
     */
    public interface FeatureClickListener {
        void onFeatureClick(OverlayDatabase.OverlayEntry entry, KmlFeature feature);
    }

    MapView mapView;
    List<Overlay> documents = new ArrayList<>();
    OverlayDatabase db;
    private double minZoomLevel = 12;
    Style defaultStyle = null;
    /**
     * Built overlays keyed by overlay id; a null value marks a load that has started, so cache.get
     * returns null both for missing ids and for ids still loading.
     */
    LRUCache<Long, org.osmdroid.views.overlay.Overlay> cache = new LRUCache<>(100);
    FeatureClickListener listener = null ;
    /**
     * Ids whose load thread is running; the set is synchronized because draw adds ids on the
     * drawing thread while load threads remove them.
     */
    private final Set<Long> loadingIds = Collections.synchronizedSet(new HashSet<>());

    public KmlOverlay(MapView mapView) {
        this.mapView = mapView;
        db = OverlayDatabase.getInstance(Application.getContext());
        createDefaultStyle();
    }

    public void setOnClickListener(FeatureClickListener cb) {
        listener = cb;
    }

    /**
     * Renders the blue marker drawable into a bitmap at its intrinsic size and uses it as the icon
     * of the default style, together with the fixed line color, 3-wide line and fill color passed
     * to Style.
     */
    void createDefaultStyle() {
        Bitmap bitmap = null;
        Drawable drawable = AppCompatResources.getDrawable(mapView.getContext(), R.drawable.ic_map_marker_blue);
        // If the drawable is missing, the bitmap stays null and Style gets a null icon.
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        defaultStyle = new Style(bitmap, 0x901010AA, 3f, 0x20AA1010);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // The first cached overlay that handles the tap consumes it; the null placeholders of
        // loading overlays are skipped.
        for ( org.osmdroid.views.overlay.Overlay overlay : cache.values() )
            if ( overlay != null && overlay.onSingleTapConfirmed(event, mapView) )
                return true;

        return false;
    }

    @Override
    public void draw(final Canvas canvas, Projection pj) {
        super.draw(canvas, pj);
        // Below zoom 12 nothing is queried or drawn, though loads already started still finish and
        // fill the cache.
        if (pj.getZoomLevel() < minZoomLevel) return;

        BoundingBox box = pj.getBoundingBox();

        List<Long> ids = db.getOverlaysInBox(box.getLonWest(), box.getLatSouth(), box.getLonEast(), box.getLatNorth());
        ids.forEach(id -> {
            org.osmdroid.views.overlay.Overlay overlay = cache.get(id);
            if (overlay == null) {
                // add returns false for an id that is already loading, so repeated draws start at
                // most one thread per id.
                if (loadingIds.add(id)) {
                    loadOverlayAsync(id);
                }
            } else {
                overlay.draw(canvas, pj);
            }
        });
    }

    private void loadOverlayAsync(long id) {
        // The null placeholder is stored before the thread starts; because cache.get treats it
        // like a miss, loadingIds is what prevents a second load.
        cache.put(id, null);
        new Thread(() -> {
            try {
                OverlayDatabase.OverlayEntry entry = db.readOverlay(id, true);
                // A missing entry ends the thread with nothing built.
                if (entry == null) {
                    return;
                }
                KmlDocument doc = new KmlDocument();
                doc.setFeatureClickListener(new KmlDocument.FeatureClickListener() {
                    @Override
                    public void onFeatureClick(KmlFeature feature) {
                        // listener is read at tap time, so a listener set after the overlay was
                        // loaded still receives the tap.
                        if (listener != null) listener.onFeatureClick(entry, feature);
                    }
                });
                ByteArrayInputStream byteStream = new ByteArrayInputStream(entry.data);
                boolean parsed = false;
                if (entry.type == OverlayDatabase.OVERLAY_KML) {
                    parsed = doc.parseKMLStream(byteStream, null);
                } else if (entry.type == OverlayDatabase.OVERLAY_KMZ) {
                    // KMZ is parsed from a file, so the bytes are written to a temporary file in
                    // the app cache directory, parsed, and then deleted.
                    File tempFile = File.createTempFile("overlay_" + id, ".kmz", mapView.getContext().getCacheDir());
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        fos.write(entry.data);
                        fos.flush();
                    }
                    parsed = doc.parseKMZFile(tempFile);
                    tempFile.delete();
                }
                byteStream.close();
                if (parsed) {
                    Overlay overlay = doc.mKmlRoot.buildOverlay(mapView, defaultStyle, null, doc);
                    // The cache update and redraw run on the UI thread via post; the id leaves
                    // loadingIds only once the built overlay is in the cache.
                    mapView.post(() -> {
                        loadingIds.remove(id);
                        cache.put(id, overlay);
                        mapView.invalidate();
                    });
                } else {
                    // Freeing the id lets the next draw start a fresh load, because the cache
                    // still holds only the null placeholder.
                    loadingIds.remove(id);
                }
            } catch (Exception e) {
                // Any exception also frees the id, so the overlay is tried again on a later draw.
                loadingIds.remove(id);
                Log.e("KmlOverlay", "Error loading overlay " + id, e);
            }
        }).start();
    }



}
