/*
 * Draws waypoint icons and labels as an osmdroid overlay once the map zoom reaches a minimum, 14
 * by default. Each frame, it clears the shared MarkerPainter and asks every WaypointDataSource for
 * the waypoints inside the visible box. It then looks up each waypoint's MarkerStyle and hands the
 * sized, anchored icon and its optional label to the MarkerPainter. Paints and icon drawables are
 * built the first time a style is seen and are cached per style.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.model.WaypointDataSource;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.core.graphics.Position;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class WaypointsOverlay extends Overlay {

    /**
     * Grows with every distinct MarkerStyle seen and is never cleared.
     */
    HashMap<MarkerStyle, MarkerPaint> markerCache = new HashMap<>();

    private Context ctx ;
    private byte minZoomLevel = 14;

    /**
     * The label paints stay unset when the style has no label.
     */
    class MarkerPaint {
        Paint labelPaintFront ;
        Paint labelPaintBack = null;
        IconManager.Resource iconRes = null ;
        IconDrawable icon = null ;

    };

    ArrayList<WaypointDataSource> sources = new ArrayList<>() ;

    IconManager iconManager ;
    private MarkerPainter markerPainter;


    public WaypointsOverlay(Context ctx) {
        super() ;
        this.ctx = ctx ;
        markerPainter = new MarkerPainter();
        iconManager = IconManager.getInstance(ctx) ;
    }

    /**
     * The back paint copies the front's colour, fill and text size, then becomes a stroke of the
     * halo width in the back colour, so it outlines the same glyphs.
     */
    private void makeLabelPaint(MarkerStyle.Label labelStyle, MarkerPaint paint) {
        paint.labelPaintFront = new Paint();
        paint.labelPaintFront.setColor(labelStyle.colorFront.clr);
        paint.labelPaintFront.setStyle(Paint.Style.FILL);
        paint.labelPaintFront.setTextSize(labelStyle.getTextSizePx(ctx));

        paint.labelPaintBack = new Paint(paint.labelPaintFront);
        paint.labelPaintBack.setColor(labelStyle.colorBack.clr);
        paint.labelPaintBack.setStyle(Paint.Style.STROKE);
        paint.labelPaintBack.setStrokeWidth(ctx.getResources().getDimension(R.dimen.label_text_halo));
    }

    public void addDataSource(WaypointDataSource source) { sources.add(source) ; }

    @Override
    synchronized public void draw(Canvas canvas, Projection projection) {

        if ( projection.getZoomLevel() < minZoomLevel ) return ;

        // Cleared once per frame, before any marker is drawn.
        markerPainter.clear() ;

        BoundingBox boundingBox = projection.getBoundingBox();

        // iterate over points and cache paints per marker style

        for( WaypointDataSource source: sources ) {

            // Bounds are passed in west, south, east, north order.
            List<WayPoint> points = source.fetch(boundingBox.getLonWest(), boundingBox.getLatSouth(), boundingBox.getLonEast(), boundingBox.getLatNorth()) ;
            Point screenPoint = new Point();

            for( WayPoint p: points ) {

                MarkerStyle style = source.getMarkerStyle(p.id);
                // Waypoints whose style is null are not drawn.
                if (style == null) continue;

                MarkerPaint paint = markerCache.get(style) ;

                if ( paint == null ) {
                    paint = new MarkerPaint();

                    if ( style.label != null )
                        makeLabelPaint(style.label, paint);

                    paint.iconRes = iconManager.getResourceId(style.icon.id);
                    paint.icon = new IconDrawable(ctx, style.icon);
                    markerCache.put(style, paint) ;
                }

                projection.toPixels(new GeoPoint(p.lat, p.lon), screenPoint);

                int mX = screenPoint.x, mY = screenPoint.y;
                // The icon is 32 dp times the style's scale wide, and its height follows the
                // drawable's aspect ratio.
                float ar = (float) paint.icon.getIntrinsicHeight() / paint.icon.getIntrinsicWidth() ;
                int w = Math.round(Units.dpToPixels(ctx, 32 * style.icon.getScale()));
                int h = Math.round(Units.dpToPixels(ctx, 32 * style.icon.getScale()* ar));

                int cX = Math.round((float)w *  0.5f) ;
                // The icon is centred horizontally. Vertically, it is anchored at the bottom edge
                // when the icon resource says so or shield is 3, and at the middle otherwise.
                int cY =  Math.round((float)h * ((paint.iconRes.anchorBottom || style.icon.shield == 3) ? 1 : 0.5f));

                markerPainter.drawIcon(canvas, paint.icon, mX, mY, w, h, cX, cY);

                // draw label

                if ( style.label != null ) {
                    int lx = mX, ly = mY;
                    Position position = Position.AUTO;
                    // Label distance from the anchor: a centred 64 by 64 px icon gives
                    // min(32,32)+8 = 40, while a bottom-anchored one gives min(32,0)+8 = 8.
                    int offset = Math.min(w - cX, h - cY) + 8 ;

                    markerPainter.drawLabel(canvas, p.name, lx, ly, paint.labelPaintFront, paint.labelPaintBack, position, offset);
                }
            }
        }
    }

    public void setMinZoomLevel(byte minZoom) {
        minZoomLevel = minZoom ;
    }
}
