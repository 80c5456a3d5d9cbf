/*
 * Draws tracks on an osmdroid map. Each draw asks every registered TrackDataSource for the tracks
 * within the projection's bounding box and zoom, then strokes each track in screen pixels. A
 * track's LineStyle reconfigures shared back, front and arrow paints before drawing, so those
 * paints and one reused Path carry state from call to call. Each track is drawn as the back line,
 * then the front line, then direction arrows spaced along each segment, then optional start and
 * end icons. Nothing is drawn below minZoomLevel.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class TrackOverlay extends Overlay {
    private static final String TAG = "TrackOverlay" ;

    /**
     * setLinePaint reconfigures the front and back paints for each track. The arrow paint fills
     * triangles and only its colour changes per track.
     */
    private Paint linePaintFront, linePaintBack, linePaintArrow;

    /**
     * Queried in the order the sources were added, once per draw.
     */
    private ArrayList<TrackDataSource> sources = new ArrayList<>() ;
    private byte minZoomLevel = 10 ;
    /**
     * Shared by drawLine and drawArrow, and reset at the start of each use.
     */
    private Path path = new Path() ;
    boolean displayStartEndMarkers = false ;
    MarkerPainter markerPainter ;
    IconManager iconManager ;
    MarkerStyle startMarkerStyle, stopMarkerStyle ;
    IconDrawable startMarkerIcon, stopMarkerIcon ;

    Context ctx ;

    public TrackOverlay(Context ctx) {

        this.ctx = ctx ;

        this.linePaintFront = new Paint();
        this.linePaintFront.setAntiAlias(true);
        this.linePaintFront.setStrokeCap(Paint.Cap.ROUND);
        this.linePaintFront.setStrokeJoin(Paint.Join.ROUND);
        this.linePaintFront.setStyle(Paint.Style.STROKE);

        // Copies the front paint's base setup of antialiasing, round caps and joins, and stroke
        // style.
        this.linePaintBack = new Paint(this.linePaintFront);

        this.linePaintArrow = new Paint(this.linePaintFront);
        this.linePaintArrow.setStyle(Paint.Style.FILL);
        this.linePaintArrow.setStrokeWidth(Units.dpToPixels(ctx, 2f));

        markerPainter = new MarkerPainter(ctx) ;

        iconManager = IconManager.getInstance(ctx) ;

        // The marker styles come from raw resources, and the start and stop icons are built from
        // each style's icon field.
        startMarkerStyle = MarkerStyle.fromResource(ctx, R.raw.start_marker_style) ;
        stopMarkerStyle = MarkerStyle.fromResource(ctx, R.raw.stop_marker_style) ;

        startMarkerIcon = new IconDrawable(ctx, startMarkerStyle.icon) ;
        stopMarkerIcon = new IconDrawable(ctx, stopMarkerStyle.icon) ;
    }


    public void addDataSource(TrackDataSource source) {
        sources.add(source) ;
    }

    public void setMinZoomLevel(byte zoomLevel) {
        this.minZoomLevel = zoomLevel ;
    }

    public void setDisplayStartEndMarkers(boolean display) { this.displayStartEndMarkers = display ; }

    /**
     * A dash effect is cleared explicitly when the style has no pattern, because the paint is
     * reused and would otherwise keep the previous track's dashes.
     */
    private void setLinePaint(Paint paint, LineStyle.Line lineDef) {
        paint.setStrokeWidth(lineDef.getWidthPx(ctx));
        paint.setColor(lineDef.color.clr);

        float[] pattern = lineDef.getDashPatternPx(ctx);

        if ( pattern != null )
            paint.setPathEffect(new DashPathEffect(pattern, 0));
        else paint.setPathEffect(null) ;

    }


    /**
     * Builds a filled triangle with its tip at p1, pointing away from p2. The base sits arrowSize
     * back along the direction, and its full width is arrowSize. For example, p1 (10,0), p2 (0,0)
     * and size 8 give the unit direction (1,0) and base corners (2,4) and (2,-4).
     */
    private void drawArrow(Canvas canvas, float arrowSize, Paint paint, PointF p1, PointF p2) {
        float arrowHeight = arrowSize ;
        float arrowWidth = 0.5f * arrowSize ;

        double dx = p1.x - p2.x ;
        double dy = p1.y - p2.y ;
        double len = (float) Math.sqrt(dx*dx + dy * dy) ;
        double udx = dx / len ;
        double udy = dy / len ;

        PointF p3 = new PointF((float)(p1.x - udx * arrowHeight - udy * arrowWidth), (float)(p1.y - udy * arrowHeight + udx * arrowWidth));
        PointF p4 = new PointF((float)(p1.x - udx * arrowHeight + udy * arrowWidth), (float)(p1.y - udy * arrowHeight - udx * arrowWidth));

        path.reset();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.close() ;

        canvas.drawPath(path, paint);
    }



    /**
     * Projects each point to pixels, reusing one GeoPoint and one Point. When the segment number
     * changes, moveTo starts a new subpath, so separate segments are not joined by a line.
     */
    private void drawLine(Canvas canvas, List<TrackPoint> points, Paint paint, Projection projection) {
        if (points.isEmpty()) {
            return;
        }

        TrackPoint pt = points.get(0);
        GeoPoint gp = new GeoPoint(pt.lat, pt.lon) ;
        Point p = projection.toPixels(gp, null) ;

        int prevSegment = pt.segment ;

        path.reset();
        path.moveTo(p.x, p.y);

        for (int i = 1; i < points.size(); i++) {

            pt = points.get(i);

            gp.setLatitude(pt.lat);
            gp.setLongitude(pt.lon);

            int segment = pt.segment ;

            // Writes into the existing p instead of allocating a new Point for each vertex.
            projection.toPixels(gp, p) ;

            if ( prevSegment == segment )
                path.lineTo(p.x, p.y);
            else path.moveTo(p.x, p.y) ;

            prevSegment = segment ;
        }

        canvas.drawPath(path, paint);
    }


    /**
     * Places an arrow every intervalPx pixels of path length within a segment, and accLen carries
     * the distance since the last arrow across vertices. For example, with an interval of 50 and
     * edges of 30 and 40 px, accLen becomes 70 on the second edge. pos = 50 - 30 = 20 puts the
     * arrow 20 px into that edge, and accLen then restarts at the remaining 20.
     */
    private void drawArrows(Canvas canvas, List<TrackPoint> points, LineStyle style, Projection projection) {
        if (points.isEmpty()) {
            return;
        }

        TrackPoint pt = points.get(0);
        GeoPoint gp = new GeoPoint(pt.lat, pt.lon) ;
        Point p = projection.toPixels(gp, null) ;

        int prevSegment = pt.segment ;

        float intervalPx = style.arrow.getOffsetPx(ctx) ;

        float accLen = 0 ;

        for (int i = 1; i < points.size(); i++) {

            pt = points.get(i);

            gp.setLatitude(pt.lat) ;
            gp.setLongitude(pt.lon) ;

            // The previous pixel position must be saved here, because toPixels overwrites p just
            // below.
            float prevX = p.x ;
            float prevY = p.y ;

            int segment = pt.segment ;

            projection.toPixels(gp, p) ;

            if ( prevSegment == segment ) {

                float len = (float) Math.sqrt((p.x - prevX) * (p.x - prevX) + (p.y - prevY) * (p.y - prevY)) ;

                accLen += len ;

                if (accLen > intervalPx) {
                    float pos = intervalPx - (accLen - len) ;
                    float x, y ;

                    do {
                        float u = pos / len ;
                        x = u * p.x + (1 - u) * prevX;
                        y = u * p.y + (1 - u) * prevY;

                        // Only arrows inside the canvas are drawn, but the spacing still advances
                        // past off-screen ones.
                        if ( x < canvas.getWidth() && y < canvas.getHeight() && x >= 0 && y >= 0 ) {

                            // The arrow points away from the edge's start, and the style's arrow
                            // width is used as the arrow size.
                            drawArrow(canvas, style.arrow.getWidthPx(ctx), linePaintArrow, new PointF(x, y), new PointF(prevX, prevY));
                        }

                        pos += intervalPx ;
                    } while (pos < len) ;

                    // Keeps the length from the last placed arrow to this vertex, so spacing
                    // continues on the next edge.
                    accLen = (float) Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));
                }



            } else accLen = 0 ;


            prevSegment = segment ;
        }

    }

    /**
     * Sizes the icon to 24 dp times the style's scale and takes the height from the icon's
     * intrinsic aspect ratio. For example, a 48x64 icon at scale 1 becomes 24 dp by 32 dp.
     * Placement is left to MarkerPainter.
     */
    void drawIcon(Canvas canvas, Projection projection, GeoPoint pt, IconDrawable icon, MarkerStyle style) {
        Point p = projection.toPixels(pt, null) ;

        int x = p.x ;
        int y = p.y ;

        float aspectRatio = icon.getIntrinsicHeight() / (float)(icon.getIntrinsicWidth()) ;

        int iconWidth = Math.round(Units.dpToPixels(ctx, 24 * style.icon.getScale())) ;
        int iconHeight = Math.round(Units.dpToPixels(ctx, 24 * style.icon.getScale() * aspectRatio)) ;

        int bottomOffset = Math.round(iconWidth * 0.5f);
        int rightOffset = Math.round(iconHeight * 0.5f);

        markerPainter.drawIcon(canvas, icon, x, y, iconWidth, iconHeight, bottomOffset, rightOffset);
    }

    /**
     * A null style skips the track. The front line is always drawn, while the back line and arrows
     * are drawn only when the style defines them. The back line goes first so the front line
     * covers it.
     */
    public void drawTrack(Canvas canvas,  Projection projection, List<TrackPoint> points, LineStyle lineStyle)
    {
        if ( lineStyle == null )
            return ;

        setLinePaint(linePaintFront, lineStyle.lineFront);

        if ( lineStyle.lineBack != null )
            setLinePaint(linePaintBack, lineStyle.lineBack);

        if ( lineStyle.arrow != null )
            linePaintArrow.setColor(lineStyle.arrow.color.clr);

        if ( lineStyle.lineBack != null )
            drawLine(canvas, points, linePaintBack, projection) ;

        drawLine(canvas, points, linePaintFront, projection);

        if ( lineStyle.arrow != null )
            drawArrows(canvas, points, lineStyle, projection) ;

        // The start icon goes at the first point and the stop icon at the last, even when both are
        // the same point.
        if ( !points.isEmpty() && displayStartEndMarkers ) {

            TrackPoint pt = points.get(0) ;

            drawIcon(canvas, projection, new GeoPoint(pt.lat, pt.lon), startMarkerIcon, startMarkerStyle);

            pt = points.get(points.size() - 1) ;

            drawIcon(canvas, projection, new GeoPoint(pt.lat, pt.lon), stopMarkerIcon, stopMarkerStyle);
        }
    }


    /**
     * Fetches with the projection's bounding box and zoom. Each source decides which tracks
     * overlap and which point detail to return.
     */
    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        // do not draw tracks when zoom level is lower than the minimum
        if (projection.getZoomLevel() < minZoomLevel) {
            return;
        }

        for ( TrackDataSource source: sources ) {

            ArrayList<TrackData> items = source.fetchTrackData(projection.getBoundingBox(), projection.getZoomLevel());

            for ( TrackData item: items ) {

                drawTrack(canvas, projection, item.trackPoints, item.lineStyle);

            }
        }}


}
