/*
 * Draws map markers for waypoints once the map is zoomed in to at least minZoomLevel. On each
 * draw, every registered data source is asked for the waypoints inside the visible bounding box.
 * Each waypoint's MarkerStyle is turned into a MarkerPaint, and that paint is cached per style so
 * it is built only once. The marker painter then draws each waypoint in two passes: icons first,
 * then labels, so a source's labels are never covered by that source's own icons.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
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

    private Context ctx;
    private MarkerPainter markerPainter;
    IconManager iconManager;
    /**
     * Lookups rely on MarkerStyle's equals and hashCode, so styles that compare equal share one
     * set of paints and one IconDrawable.
     */
    HashMap<MarkerStyle, MarkerPaint> markerCache = new HashMap<>();

    /**
     * Draw bails out while the projection zoom is below this; the default of 14 can be changed
     * with setMinZoomLevel.
     */
    private byte minZoomLevel = 14;

    /**
     * Sources are drawn in list order, so a later source's icons can cover an earlier source's
     * labels.
     */
    ArrayList<WaypointDataSource> sources = new ArrayList<WaypointDataSource>();

    public WaypointsOverlay(Context ctx){
        this.ctx = ctx;
        markerPainter = new MarkerPainter(ctx);
        iconManager = IconManager.getInstance(ctx);
    }

    /**
     * The halo paint is copied from the front paint, so it inherits the text size. It only
     * switches to a stroked outline in the back colour, with the width taken from the
     * label_text_halo dimension.
     */
    private void makeLabelPaint(MarkerStyle.Label label, MarkerPaint painter) {

        painter.labelPaintFront = new Paint();
        painter.labelPaintFront.setColor(label.colorFront.clr);
        painter.labelPaintFront.setStyle(Paint.Style.FILL);
        painter.labelPaintFront.setTextSize(label.getTextSizePx(ctx));

        painter.labelPaintBack = new Paint(painter.labelPaintFront);
        painter.labelPaintBack.setColor(label.colorBack.clr);
        painter.labelPaintBack.setStyle(Paint.Style.STROKE);

        painter.labelPaintBack.setStrokeWidth(ctx.getResources().getDimension(R.dimen.label_text_halo));
    }

    public void addDataSource(WaypointDataSource src) { sources.add(src); }

    public void setMinZoomLevel(byte zoomLevel) { minZoomLevel = zoomLevel; }

    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        // With the zoom below the minimum, nothing is cleared or fetched, and no marker appears.
        if (projection.getZoomLevel() < minZoomLevel)
            return;

        markerPainter.clear();

        BoundingBox bounds = projection.getBoundingBox();

        for( WaypointDataSource src: sources) {

            // The bounding box is passed as west, south, east, north.
            List<WayPoint> waypoints = src.fetch(bounds.getLonWest(), bounds.getLatSouth(),
                    bounds.getLonEast(), bounds.getLatNorth());

            // One Point is reused for every projection in the loop, since toPixels writes into it.
            Point pt = new Point();

            // first draw all icons and then labels

            for ( int i = 0 ; i <2 ; i++ )

            for( WayPoint wpt: waypoints ){

                // A waypoint whose source gives no style is skipped in both passes.
                MarkerStyle style = src.getMarkerStyle(wpt.id);
                if ( style == null ) continue;

                MarkerPaint paint = markerCache.get(style) ;

                // Built on first use. style.icon must be non-null here, while style.label may be
                // null, which leaves the label paints unset.
                if ( paint == null ){

                    paint = new MarkerPaint();

                    if ( style.label != null )
                        makeLabelPaint(style.label, paint);

                    paint.iconRes = iconManager.getResourceId(style.icon.id);
                    paint.icon = new IconDrawable(ctx, style.icon);

                    markerCache.put(style, paint);
                }

                projection.toPixels(new GeoPoint(wpt.lat, wpt.lon), pt);

                int x = pt.x;
                int y = pt.y;

                // The height follows the icon's intrinsic aspect ratio. For example, a 40x80
                // drawable gives hwRatio 2, so scale 1 yields 32dp wide by 64dp tall before
                // conversion to pixels.
                float hwRatio = (float)paint.icon.getIntrinsicHeight() / paint.icon.getIntrinsicWidth();
                int width = Math.round(Units.dpToPixels(ctx, style.icon.getScale() * 32));
                int height = Math.round(Units.dpToPixels(ctx, style.icon.getScale() * 32 * hwRatio));

                // The hotspot is the point of the icon placed on the waypoint. For a 40x60 px
                // icon, hotspotX is 20 and hotspotY is 60 when bottom-anchored, or 30 when
                // centred.
                int hotspotX = Math.round(width * 0.5f);
                // shield type 3 is anchored at the bottom like bottom-anchored icons
                boolean bottomAnchored = paint.iconRes.anchorBottom || ( style.icon.shield == IconStyle.SHIELD_MARK );
                float aty = bottomAnchored ? 1.0f : 0.5f;
                int hotspotY = Math.round(height * aty);

                canvas.save();
                // Rotating by the negated map orientation around the waypoint keeps markers
                // upright on screen. The save/restore pair stops this rotation from carrying over
                // to the next waypoint.
                canvas.rotate(-projection.getOrientation(), x, y);

                if ( i == 0 ) {
                    // A selected waypoint is drawn with a null drawable in place of its style
                    // icon, at the same size and hotspot.
                    if ( ! src.isSelected(wpt.id) ) markerPainter.drawIcon(canvas, paint.icon, x, y, width, height, hotspotX, hotspotY);
                    else {
                        markerPainter.drawIcon(canvas, null, x, y, width, height, hotspotX, hotspotY);
                    }
                }
                else {
                    // The label offset is the smaller distance from the hotspot to the icon's
                    // right or bottom edge, plus 8. A bottom-anchored 40x60 icon gives min(20, 0)
                    // + 8 = 8, and a centred one gives min(20, 30) + 8 = 28.
                    if ( style.label != null )
                        markerPainter.drawLabel(canvas, wpt.name, x, y, paint.labelPaintFront, paint.labelPaintBack, Position.AUTO, false, Math.min(width - hotspotX, height - hotspotY)+8);
                }

                canvas.restore();
            }
        }
    }

    /**
     * Holds the cached drawing objects for one MarkerStyle. The label paints stay null for styles
     * without a label, and draw only reads them when style.label is set.
     */
    static class MarkerPaint {
        Paint labelPaintFront;
        Paint labelPaintBack = null;
        IconManager.Resource iconRes = null;
        IconDrawable icon = null;
    }
}
