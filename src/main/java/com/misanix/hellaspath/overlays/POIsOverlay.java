/*
 * Draws points of interest on an osmdroid map once the zoom level reaches minZoomLevel. Each frame
 * it clears the painter's collision list and fetches the POIs inside the visible bounding box from
 * every registered source, in order. For each POI with a marker style, it draws a scaled icon and
 * then, if the style has a label, the POI's name placed automatically beside it. Paints and icon
 * drawables are built once per style and kept in markerCache. Labels are placed first come, first
 * served, so earlier sources and earlier POIs get the better spots.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.POIDataSource;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.core.graphics.Position;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class POIsOverlay extends Overlay {

    private MarkerPainter markerPainter;
    private Context ctx ;


    class MarkerPaint {
        android.graphics.Paint labelPaintFront, labelPaintBack ;

        IconManager.Resource iconRes = null ;
        IconDrawable icon = null ;
        MarkerPaint() {
            labelPaintBack = null ;
            iconRes = null ;
            icon = null ;
        }
    }

    /**
     * Keyed by MarkerStyle objects, so reuse depends on that class's equals and hashCode; entries
     * are never removed.
     */
    HashMap<MarkerStyle, MarkerPaint> markerCache = new HashMap<>() ;

    private byte minZoomLevel = 14 ;
    IconManager iconManager ;
    ArrayList<POIDataSource> sources = new ArrayList<>() ;

    public POIsOverlay(Context ctx) {
        this.ctx = ctx ;
        this.markerPainter = new MarkerPainter();
        this.iconManager = IconManager.getInstance(ctx);
    }

    /**
     * The back paint copies the front paint's text size and settings, then strokes the glyph
     * outlines in the back color to form a halo around the fill.
     */
    private void makeLabelPaint(MarkerStyle.Label labelDesc, MarkerPaint markerPaint) {
        markerPaint.labelPaintFront = new android.graphics.Paint() ;
        markerPaint.labelPaintFront.setColor(labelDesc.colorFront.clr);
        markerPaint.labelPaintFront.setStyle(Paint.Style.FILL);
        markerPaint.labelPaintFront.setTextSize(labelDesc.getTextSizePx(ctx));

        markerPaint.labelPaintBack = new android.graphics.Paint(markerPaint.labelPaintFront);
        markerPaint.labelPaintBack.setColor(labelDesc.colorBack.clr);
        markerPaint.labelPaintBack.setStyle(Paint.Style.STROKE);
        markerPaint.labelPaintBack.setStrokeWidth(ctx.getResources().getDimension(R.dimen.label_text_halo));

    }

    public void addDataSource(POIDataSource source){
        sources.add(source) ;
    }

    @Override
    synchronized public void draw(Canvas canvas, final Projection projection) {

        if(projection.getZoomLevel() < minZoomLevel) return ; // if not zoomed enough don't draw

        markerPainter.clear();
        BoundingBox bb = projection.getBoundingBox();

        for (POIDataSource source : sources) {
            // Sources are queried with west, south, east and north bounds, in that order.
            List<POI> results = source.fetch(bb.getLonWest(), bb.getLatSouth(), bb.getLonEast(), bb.getLatNorth());

            Point p = new Point();
            for (POI poi : results) {
                MarkerStyle markerStyle = source.getMarkerStyle(poi.id);
                if(markerStyle == null) continue ;

                // Normalized before it serves as a cache key.
                markerStyle.normalize();

                MarkerPaint markerPaint = markerCache.get(markerStyle) ;
                if(markerPaint == null) {
                    markerPaint = new MarkerPaint();
                    if(markerStyle.label != null)  // make the paint for the label if any
                        makeLabelPaint(markerStyle.label, markerPaint);
                    markerPaint.iconRes = iconManager.getResourceId(markerStyle.icon.id) ;
                    markerPaint.icon = new IconDrawable(ctx, markerStyle.icon);
                    markerCache.put(markerStyle, markerPaint) ;
                }

                //draw marker first，then draw text
                projection.toPixels(poi.coords, p);
                int itemX = p.x;
                int itemY = p.y;

                // Width is 32 dp times the icon's scale, and height follows the drawable's aspect
                // ratio. For example, a 64×96 drawable at scale 1 becomes 32×48 dp, which is 64×96
                // px at density 2.
                float ratio = (float)markerPaint.icon.getIntrinsicHeight() / markerPaint.icon.getIntrinsicWidth() ;
                int width = Math.round(Units.dpToPixels(ctx,markerStyle.icon.getScale() * 32));
                int height = Math.round(Units.dpToPixels(ctx,markerStyle.icon.getScale() * 32 * ratio));
                int anchorX = Math.round(width * 0.5f) ;

                float anchorFactor = 1.0f ;
                // Bottom-anchored icons put their bottom center on the POI; other icons are
                // centered on it.
                if(!markerPaint.iconRes.anchorBottom ) anchorFactor = 0.5f ;

                int anchorY = Math.round(height * anchorFactor) ;

                markerPainter.drawIcon(canvas, markerPaint.icon, itemX, itemY, width, height, anchorX, anchorY);

                if(markerStyle.label != null ) { // now draw the label if any
                    // Label offset from the point. For the 64×96 px icon anchored at the bottom,
                    // min(32, 0) + 8 = 8; for a centered one, min(32, 48) + 8 = 40, just past the
                    // icon's nearer edge.
                    int dy = Math.min(width - anchorX, height - anchorY) + 8 ;
                    markerPainter.drawLabel(canvas, poi.name, itemX, itemY, markerPaint.labelPaintFront,
                            markerPaint.labelPaintBack, Position.AUTO, dy);
                }

            }
        }
    }


    public void setMinZoomLevel(byte minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }
}
