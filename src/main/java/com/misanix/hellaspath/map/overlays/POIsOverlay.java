/*
 * Draws point-of-interest markers and labels on an osmdroid map. On each draw at or above the
 * minimum zoom, it asks each registered data source for the POIs inside the visible bounding box
 * and looks up each POI's marker style. It then builds or reuses cached paints and an icon
 * drawable for that style. Icon and label drawing is handed to a MarkerPainter in screen pixels.
 * Sources must be added with addDataSource before they appear in a frame.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.core.graphics.Position;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

// overlay used to draw Markers
public class POIsOverlay extends Overlay {


    /**
     * Queried in insertion order on every draw; each source supplies the POIs, their marker styles
     * and whether each POI is selected.
     */
    ArrayList<POIDataSource> sources = new ArrayList<>();


    private Context ctx;

    /**
     * Draws at zoom levels below this return at once; the default is 14, and setMinZoomLevel
     * changes it.
     */
    private byte minZoomLevel = 14;

    IconManager iconManager;
    private MarkerPainter markerPainter;

    /**
     * Keyed by MarkerStyle, so the paints and icon drawable for a style are built once and then
     * reused across POIs and frames.
     */
    HashMap<MarkerStyle, MarkerPaint> markerCache = new HashMap<>();

    /**
     * Drawing resources for one style; the label paints stay null when the style has no label.
     */
    class MarkerPaint {
        Paint labelPaintFront;
        Paint labelPaintBack = null;
        IconManager.Resource iconRes = null;

        IconDrawable icon = null;
    }

    public POIsOverlay(Context ctx) {
        this.ctx = ctx;
        markerPainter = new MarkerPainter(ctx);
        iconManager = IconManager.getInstance(ctx);
    }

    /**
     * The back paint is copied from the filled front paint, so both share color setup and text
     * size before the copy switches to a stroke whose width comes from the label halo dimension.
     */
    private void makeLabelPaint(MarkerStyle.Label label, MarkerPaint paint) {
        paint.labelPaintFront = new Paint();
        paint.labelPaintFront.setColor(label.colorFront.clr);
        paint.labelPaintFront.setStyle(Paint.Style.FILL);
        paint.labelPaintFront.setTextSize(label.getTextSizePx(ctx));

        paint.labelPaintBack = new Paint(paint.labelPaintFront);
        paint.labelPaintBack.setColor(label.colorBack.clr);
        paint.labelPaintBack.setStyle(Paint.Style.STROKE);
        paint.labelPaintBack.setStrokeWidth(ctx.getResources().getDimension(R.dimen.label_text_halo));
    }

    public void addDataSource(POIDataSource source) {
        sources.add(source);
    }

    public void setMinZoomLevel(byte level) { minZoomLevel = level; }

    // draw map overlay
    @Override
    public synchronized void draw(final Canvas canvas, final Projection projection) {
        // This returns before the painter is cleared, so nothing is drawn below the minimum zoom.
        if ( projection.getZoomLevel() < minZoomLevel ) return;

        markerPainter.clear();

        BoundingBox boundingBox = projection.getBoundingBox();

        for ( POIDataSource store : sources ) {
            // Bounds are passed as west, south, east, north.
            List<POI> pois = store.fetch(boundingBox.getLonWest(), boundingBox.getLatSouth(), boundingBox.getLonEast(), boundingBox.getLatNorth());

            // One Point per source, overwritten by toPixels for each POI.
            Point point = new Point();

            for( POI poi : pois) {
                MarkerStyle markerStyle = store.getMarkerStyle(poi.id);
                // POIs without a style are skipped; normalize runs before the cache lookup, so the
                // style is in normalized form when used as the key.
                if (markerStyle == null) continue;
                markerStyle.normalize();

                // check if style loaded and load it otherwise

                MarkerPaint pd = markerCache.get(markerStyle);

                if ( pd == null ) {
                    pd = new MarkerPaint();
                    if ( markerStyle.label != null ) makeLabelPaint(markerStyle.label, pd);

                    // The icon resource supplies the anchorBottom flag used for the anchor offset
                    // below.
                    pd.iconRes = iconManager.getResourceId(markerStyle.icon.id);
                    pd.icon = new IconDrawable(ctx, markerStyle.icon);

                    markerCache.put(markerStyle, pd);
                }

                projection.toPixels(poi.coords, point);

                int bmpWidth = pd.icon.getIntrinsicWidth();
                int bmpHeight = pd.icon.getIntrinsicHeight();


                // Aspect ratio is height over width: the width is 32 dp times the icon scale and
                // the height follows the ratio, so a 24x48 intrinsic icon at scale 1 gives ar 2
                // and 32 by 64 dp.
                float ar = (float)bmpHeight / (float)bmpWidth;

                int width = Math.round(Units.dpToPixels(ctx, markerStyle.icon.getScale()*32));
                int height = Math.round(Units.dpToPixels(ctx, 32*markerStyle.icon.getScale()*ar));

                // The anchor is centered horizontally, and vertically it sits on the bottom edge
                // when anchorBottom is set, otherwise at the middle; a 32x64 px icon gives dx 16
                // and dy 64 or 32.
                int dx = Math.round(0.5f*width), dy = Math.round((pd.iconRes.anchorBottom ? 1 : 0.5f)*height);

                // Selected POIs pass null as the icon instead of the style's drawable.
                if ( !store.isSelected(poi.id) )
                    markerPainter.drawIcon(canvas, pd.icon, point.x, point.y, width, height, dx, dy);
                else
                    markerPainter.drawIcon(canvas, null, point.x, point.y, width, height, dx, dy);

                if ( markerStyle.label != null ) {
                    // The gap is the smaller distance from the anchor to the icon's right or
                    // bottom edge, plus 8 px; a 32x32 px icon anchored at the bottom gives min(16,
                    // 0) + 8 = 8, and a centered one gives min(16, 16) + 8 = 24.
                    int offset = Math.min(width - dx, height - dy ) + 8;
                    // draw text

                    markerPainter.drawLabel(canvas, poi.name, point.x, point.y, pd.labelPaintFront, pd.labelPaintBack, Position.AUTO, false, offset );
                }
            }
        }




    }







}
