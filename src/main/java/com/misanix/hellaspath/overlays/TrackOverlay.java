/*
 * Draws map tracks as an osmdroid overlay. On each frame at or above a minimum zoom, it asks every
 * registered TrackDataSource for the tracks inside the visible bounding box and renders each one
 * through drawTrack. A track is stroked as a polyline, optionally over a back line, then given
 * evenly spaced direction arrows and optional start and end icons. The three Paint objects and the
 * single Path are shared fields that are reconfigured or reset for every track and every arrow, so
 * drawing steps run one after another on the same state. Marker styles and their icons are loaded
 * once in the constructor.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackDataSource;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class TrackOverlay extends Overlay {

    private static final String TAG = "TrackOverlay" ;

    /**
     * Sources are queried in insertion order on every draw, so tracks from later sources paint
     * over earlier ones.
     */
    private ArrayList<TrackDataSource> sources = new ArrayList<>();
    /**
     * Frames whose projection zoom is below this value draw nothing; the default is 10.
     */
    private byte minZoomLevel = 10;

    /**
     * Reused for every track. The front and back stroke paints get width, colour and dash from
     * each track's style in setLinePaint, and the arrow paint only has its colour changed per
     * track.
     */
    private Paint linePaintFront, linePaintBack, linePaintArrow;
    /**
     * One path shared by drawLine and drawArrow; each resets it before building, so it only ever
     * holds the shape currently being drawn.
     */
    private Path path = new Path();

    /**
     * Off by default; setDisplayStartEndMarkers turns on the icons at a track's first and last
     * point.
     */
    boolean displayStartEndMarkers = false;

    MarkerStyle startMarkerStyle, stopMarkerStyle;
    IconDrawable startMarkerIcon, stopMarkerIcon;

    IconManager iconManager;
    Context ctx;
    MarkerPainter markerPainter;

    public TrackOverlay(Context ctx) {
        super();
        this.ctx = ctx;

        linePaintFront = new Paint() ;
        linePaintFront.setAntiAlias(true);
        linePaintFront.setStrokeCap(Paint.Cap.ROUND);
        linePaintFront.setStrokeJoin(Paint.Join.ROUND);
        linePaintFront.setStyle(Paint.Style.STROKE);

        // The copy keeps the front paint's anti-aliasing, round caps and joins and stroke style,
        // so only width, colour and dash need setting later.
        linePaintBack = new Paint(linePaintFront);

        // The arrow paint fills the closed triangle built in drawArrow; its colour is set per
        // track in drawTrack.
        linePaintArrow = new Paint(linePaintFront);
        linePaintArrow.setStyle(Paint.Style.FILL);
        linePaintArrow.setStrokeWidth(Units.dpToPixels(ctx, 2));

        markerPainter = new MarkerPainter();
        iconManager = IconManager.getInstance(ctx);

        // Both styles and their icons are built once here and reused for the start and end markers
        // of every track.
        startMarkerStyle = MarkerStyle.fromResource(ctx, R.raw.start_marker_style);
        stopMarkerStyle = MarkerStyle.fromResource(ctx, R.raw.stop_marker_style);

        startMarkerIcon = new IconDrawable(ctx, startMarkerStyle.icon);
        stopMarkerIcon = new IconDrawable(ctx, stopMarkerStyle.icon);
    }

    public void addDataSource(TrackDataSource source) {
        sources.add(source);
    }
/**
 * Set up a Paint object from a line style descriptor
 *
 */

    private void setLinePaint(Paint paint, LineStyle.Line lineDescriptor) {
        paint.setStrokeWidth(lineDescriptor.getWidthPx(ctx));
        paint.setColor(lineDescriptor.color.clr);

        // set dash pattern if available
        float[] intervals = lineDescriptor.getDashPatternPx(ctx);
        // The effect must be cleared when there is no dash because the same Paint is reused across
        // tracks; otherwise a previous track's dash pattern would carry over.
        if ( intervals != null )
            paint.setPathEffect(new DashPathEffect(intervals, 0.0f));
        else paint.setPathEffect(null);
    }

    /**
     * Fills a triangle whose tip is at start and which points away from stop. The base centre lies
     * width pixels back along the stop-to-start direction, and the two base corners sit width/2 to
     * either side of it. For example, start (10,0), stop (0,0) and width 4 give base (6,0) and
     * corners (6,2) and (6,-2).
     */
    private void drawArrow(Canvas canvas, float width, Paint arrowPaint, PointF start, PointF stop) {

        double dx = start.x - stop.x, dy = start.y - stop.y ;
        float d = (float) Math.sqrt(dx * dx + dy * dy) ;
        double dirx = dx / d, diry = dy / d ;
        PointF base = new PointF((float) (start.x - width * dirx), (float) (start.y - width * diry));
        PointF side1 = new PointF((float)(base.x - 0.5f*width * diry), (float)(base.y + 0.5f*width * dirx));
        PointF side2 = new PointF((float)(base.x + 0.5f*width * diry), (float)(base.y - 0.5f*width * dirx));
        path.reset();
        path.moveTo(start.x, start.y);
        path.lineTo(side1.x, side1.y);
        path.lineTo(side2.x, side2.y);
        path.close();
        canvas.drawPath(path, arrowPaint);
    }

    /**
     * Projects each point to screen pixels and strokes them all as one path. It lifts the pen with
     * moveTo whenever the segment number changes, so separate segments are not joined: for
     * segments 0,0,1,1 the path is two disjoint lines. An empty list draws nothing.
     */
    private void drawLine(Canvas canvas, List<TrackPoint> points, Paint paint, Projection projection) {

        if (points.isEmpty()) return;


        // One GeoPoint and one Point are reused for every vertex, because toPixels writes into the
        // passed screenPoint.
        GeoPoint geoPoint = new GeoPoint(points.get(0).lat, points.get(0).lon);

        Point screenPoint = projection.toPixels(geoPoint, null);

        path.reset();
        path.moveTo(screenPoint.x, screenPoint.y); // start at first point

        int tseg0 = points.get(0).segment ;

        for(int i=1;i<points.size();i++) {
            TrackPoint p = points.get(i);
            geoPoint.setLatitude(p.lat);
            geoPoint.setLongitude(p.lon);

            int tseg = p.segment ;

            projection.toPixels(geoPoint, screenPoint);

            if ( tseg0 == tseg ) path.lineTo(screenPoint.x, screenPoint.y);
            else path.moveTo(screenPoint.x, screenPoint.y) ;

            tseg0 = tseg ;
        }

        canvas.drawPath(path, paint);

    }

    /**
     * Walks the projected legs while keeping carry, the screen distance travelled since the last
     * arrow, so arrows stay offset pixels apart along the track even across short legs. A leg
     * whose end point has a different segment number from the previous one gets no arrows and
     * resets carry to zero. Because tseg0 starts at -1, the first leg is handled the same way
     * unless its segment number is -1.
     */
    private void drawArrows(Canvas canvas, List<TrackPoint> points, LineStyle style, Projection projection) {
        if (points.isEmpty()) return;


        GeoPoint geoPoint = new GeoPoint(points.get(0).lat, points.get(0).lon);
        Point screenPoint = projection.toPixels(geoPoint, null);

        float offset = style.arrow.getOffsetPx(ctx);

        int tseg0 = -1 ;
        float carry = 0 ;
        for(int i=1;i<points.size();i++) {
            TrackPoint segPt = points.get(i);
            geoPoint.setLatitude(segPt.lat);
            geoPoint.setLongitude(segPt.lon);

            // x1,y1 keep the previous vertex's pixels before screenPoint is overwritten with the
            // current one.
            float x1 = screenPoint.x, y1 = screenPoint.y ;

            int tseg1 = segPt.segment ;

            projection.toPixels(geoPoint, screenPoint);


            if ( tseg0 != tseg1 ) { carry = 0 ; tseg0 = tseg1 ; continue; }

            float dx = screenPoint.x - x1, dy = screenPoint.y - y1 ;

            float line_len = (float) Math.sqrt(dx * dx + dy * dy) ;

            // Example with offset 50 and carry 20 on a 100 px leg: rem_len 120 exceeds 50, so
            // arrows go at 30 and 80 px along the leg and the loop stops at 130.
            float rem_len = carry + line_len ;
            if ( rem_len > offset )  {

                // The first arrow lands where the accumulated distance reaches offset. Since
                // rem_len > offset, this point lies inside the leg, so the do-while always places
                // at least one arrow.
                float carry_off = offset - carry ;
                float cx, cy ;
                do {
                    // segment might be longer than step so keep placing arrows until the end of the segment is reached
                    float lambda1 = carry_off / line_len, lambda2 = 1.f - lambda1;
                    cx = lambda2 * x1 + lambda1 * screenPoint.x;
                    cy = lambda2 * y1 + lambda1 * screenPoint.y;

                    // Arrows outside the canvas are not drawn but still advance the spacing.
                    if (cx < canvas.getWidth() && cy < canvas.getHeight() && cx >= 0 && cy >= 0) {

                        // Putting the tip at the arrow position and stop at the leg start makes
                        // the arrow point in the direction of travel.
                        drawArrow(canvas, style.arrow.getWidthPx(ctx), linePaintArrow, new PointF(cx, cy), new PointF(x1, y1));
                    }

                    carry_off += offset ;
                } while ( carry_off < line_len ) ;


                // The distance from the last arrow to the leg end (20 px in the example above)
                // becomes the carry for the next leg.
                rem_len = (float) Math.sqrt((screenPoint.x - cx) * (screenPoint.x - cx) +
                        (screenPoint.y - cy) * (screenPoint.y - cy)) ;

            }

            // When no arrow fits, the whole leg length is added to the carry.
            carry = rem_len ;

        }
    }

    /**
     * Sizes the icon to 24 dp times the style's scale in width, with the height following the
     * drawable's intrinsic aspect ratio, and centres it on the projected position. For scale 1 and
     * a drawable twice as tall as wide, it is 24 by 48 dp anchored at its middle.
     */
    void drawIcon(Canvas canvas, Projection projection, GeoPoint pos, IconDrawable icon, MarkerStyle markerStyle) {
        // position of the marker on the canvas
        Point screenPoint = projection.toPixels(pos, null);
        int mX = screenPoint.x, mY = screenPoint.y ;

        // estimate height of the marker drawable from its intrinsic aspect ratio
        float ar = (float) icon.getIntrinsicHeight() / icon.getIntrinsicWidth() ;
        // compute dimensions from original icon size given in dp
        int w = Math.round(Units.dpToPixels(ctx, 24 * markerStyle.icon.getScale()));
        int h = Math.round(Units.dpToPixels(ctx, 24 * markerStyle.icon.getScale()* ar));
        // marker is anchored at the icon center
        int cX = Math.round((float)w *  0.5f) ;
        int cY =  Math.round((float)h * 0.5f);

        markerPainter.drawIcon(canvas, icon, mX, mY, w, h, cX, cY);
    }

    // Display a styled track
    public void drawTrack(Canvas canvas, Projection projection, List<TrackPoint> points, LineStyle lineStyle ) {

        // Tracks without a style are skipped entirely.
        if ( lineStyle == null ) return ;

        setLinePaint(linePaintFront, lineStyle.lineFront);
        if ( lineStyle.lineBack != null )
            setLinePaint(linePaintBack, lineStyle.lineBack);

        // arrow color; the rest of the arrow paint is set up in the constructor
        if ( lineStyle.arrow != null )
            linePaintArrow.setColor(lineStyle.arrow.color.clr);

        // The back line is stroked before the front one so the front sits on top of it.
        if ( lineStyle.lineBack != null )
            drawLine(canvas, points, linePaintBack, projection);
        drawLine(canvas, points, linePaintFront, projection);

        if ( lineStyle.arrow != null )
            drawArrows(canvas, points, lineStyle, projection);

        // draw start and end markers
        if ( !points.isEmpty() && displayStartEndMarkers ) {

            // Markers are drawn after the line and arrows, so they appear above them.
            TrackPoint first = points.get(0) ;
            GeoPoint startPt = new GeoPoint(first.lat, first.lon);
            drawIcon(canvas, projection, startPt, startMarkerIcon, startMarkerStyle);

            TrackPoint last = points.get(points.size() - 1) ;
            GeoPoint stopPt = new GeoPoint(last.lat, last.lon);
            drawIcon(canvas, projection, stopPt, stopMarkerIcon, stopMarkerStyle);
        }
    }

    @Override
    synchronized public void draw(Canvas canvas, Projection projection) {

        // The zoom check comes before any source is queried, so nothing is fetched below the
        // minimum zoom.
        if ( projection.getZoomLevel() < minZoomLevel ) return ;

        for( TrackDataSource ds: sources ) {
            // Each source receives the visible bounding box and zoom level and returns the tracks
            // to paint in this frame.
            List<TrackData> tracks = ds.fetchTrackData(projection.getBoundingBox(), projection.getZoomLevel()) ;
            for( TrackData track: tracks ) {
                drawTrack(canvas, projection, track.trackPoints, track.lineStyle);
            }
        }
    }

    public void setDisplayStartEndMarkers(boolean display) {
        displayStartEndMarkers = display ;
    }

    /**
     * Takes effect on the next draw.
     */
    public void setMinZoomLevel(byte minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }
}
