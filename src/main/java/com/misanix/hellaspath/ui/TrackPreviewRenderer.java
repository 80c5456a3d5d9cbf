package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.misanix.hellaspath.map.overlays.TrackPainter;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.Units;

import java.util.List;

import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

/**
 * Draws a stored track's simplified geometry in its line style, fitted and centred in a small
 * square bitmap on a transparent background, as the catalogue's track preview. It uses the
 * map's TrackPainter at the zoom that fits the track, so the preview looks like the map.
 */
public class TrackPreviewRenderer {

    private static final float PREVIEW_SIZE_DP = 64;

    private final Context context;
    private final TrackLogDatabase db;
    private final TrackPainter painter;

    public TrackPreviewRenderer(Context context) {
        this.context = context;
        db = TrackLogDatabase.getInstance(context);
        painter = new TrackPainter(context);
    }

    /**
     * Returns null when the track has fewer than two distinct points or no line style, so the
     * caller keeps its default icon.
     */
    public Bitmap render(long trackId) {
        List<TrackPoint> points = db.getSimplifiedTrackPoints(trackId);
        LineStyle style = db.getTrackLineStyle(trackId);

        if ( points.size() < 2 || style == null ) return null;

        // Extent in Mercator units of a world one pixel wide.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for ( TrackPoint pt : points ) {
            double x = MercatorProjection.longitudeToPixelX(pt.lon, 1);
            double y = MercatorProjection.latitudeToPixelY(pt.lat, 1);
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }

        if ( maxX == minX && maxY == minY ) return null;

        int size = Math.round(Units.dpToPixels(context, PREVIEW_SIZE_DP));
        // The margin leaves room for the widest line around the track.
        float margin = style.lineFront.getWidthPx(context);
        if ( style.lineBack != null )
            margin = Math.max(margin, style.lineBack.getWidthPx(context));

        // World size in pixels at which the longer side of the track fills the bitmap.
        long mapSize = (long) ((size - 2 * margin) / Math.max(maxX - minX, maxY - minY));

        // Both projections are linear in the world size, so the extent scales with it; the
        // origin centres the track in the bitmap.
        double left = minX * mapSize - (size - (maxX - minX) * mapSize) / 2;
        double top = minY * mapSize - (size - (maxY - minY) * mapSize) / 2;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        painter.drawTrack(new Canvas(bitmap), mapSize, points, style, new Point(left, top));

        return bitmap;
    }
}
