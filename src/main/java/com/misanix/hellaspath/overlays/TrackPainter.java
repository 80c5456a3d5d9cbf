/*
 * Renders tracks onto a canvas using Mapsforge Mercator coordinates. drawTrack turns a LineStyle
 * into cached paints and strokes the track once for the optional back line and once for the front
 * line. Positions are converted with MercatorProjection at the given map size and shifted by
 * origin, the world-pixel position of the canvas's top-left corner. Direction arrows are collected
 * while the path is built and drawn after it, with the arrow paint taken from the same cache, so
 * drawLine needs drawTrack to have filled the cache for that style first.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

public class TrackPainter {

    /**
     * Paints derived from one LineStyle; the back and arrow paints stay null when the style has no
     * back line or arrow.
     */
    class TrackPaint {
        Paint linePaintFront = null, linePaintBack = null, arrowPaint = null ;
    }

    Context ctx;


    /**
     * Filled lazily in drawTrack and never cleared, so each distinct LineStyle key builds its
     * paints only once; the lookup depends on LineStyle's equals and hashCode.
     */
    HashMap<LineStyle, TrackPaint> lineStyleCache = new HashMap<>();

    public TrackPainter(Context ctx) {
        this.ctx = ctx ;
    }

    /**
     * Builds a fresh stroke paint with round caps and joins. Because it is new each time, no path
     * effect needs resetting when the style has no dash.
     */
    private Paint makeLinePaint(LineStyle.Line lineDescriptor) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(lineDescriptor.getWidthPx(ctx));
        paint.setColor(lineDescriptor.color.clr);

        // set dash pattern if available
        float[] intervals = lineDescriptor.getDashPatternPx(ctx);
        if ( intervals != null )
            paint.setPathEffect(new DashPathEffect(intervals, 0.0f));

        return paint ;
    }

    /**
     * Uses the same geometry as the triangle with its tip at start pointing away from stop, width
     * pixels long and wide. Only the two sides from the tip are added, as separate strokes, so
     * with the stroke arrow paint the arrow shows as an open chevron.
     */
    private void drawArrow(Canvas canvas, float width, Paint arrowPaint, PointF start, PointF stop ) {

        double dx = start.x - stop.x, dy = start.y - stop.y ;
        float d = (float) Math.sqrt(dx * dx + dy * dy) ;
        double dirx = dx / d, diry = dy / d ;
        PointF base = new PointF((float) (start.x - width * dirx), (float) (start.y - width * diry));
        PointF side1 = new PointF((float)(base.x - 0.5f*width * diry), (float)(base.y + 0.5f*width * dirx));
        PointF side2 = new PointF((float)(base.x + 0.5f*width * diry), (float)(base.y - 0.5f*width * dirx));
        Path path = new Path();
        path.moveTo(start.x, start.y) ;
        path.lineTo(side1.x, side1.y);
        path.moveTo(start.x, start.y) ;
        path.lineTo(side2.x, side2.y);
        path.close();
        canvas.drawPath(path, arrowPaint);
    }

    /**
     * Builds the track path and collects the arrows in a single pass. The arrows are drawn after
     * the path is stroked, so they stay on top of it.
     */
    private void drawLine(Canvas canvas, List<TrackPoint> points, Paint paint, LineStyle style, long mapSize, Point origin) {
        Rect clip = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

        float cx0 = 0, cy0 = 0 ;

        // Iteration holds the list's monitor, so writers that synchronize on the same list cannot
        // change it while the path is built.
        synchronized (points) {
            Iterator<TrackPoint> iterator = points.iterator();
            if (!iterator.hasNext()) return;

            float carry = 0;
            TrackPoint trkPt = iterator.next();
            // With no arrow in the style, both values are zero and the arrow branch below is never
            // entered.
            float arrowWidth = style.arrow == null? 0: style.arrow.getWidthPx(ctx),
                    arrowOffset = style.arrow == null? 0: style.arrow.getOffsetPx(ctx) ;

            // The screen position is the Mercator world pixel at this map size minus the origin.
            cx0 = (float) (MercatorProjection.longitudeToPixelX(trkPt.lon, mapSize) - origin.x);
            cy0 = (float) (MercatorProjection.latitudeToPixelY(trkPt.lat, mapSize) - origin.y);
            Path path = new Path() ;
            path.moveTo(cx0, cy0); // start at first point
            List<PointF> arrowPts = new ArrayList<>();

            // Starting from the first point's own segment number lets the first leg carry arrows.
            int tseg0 = trkPt.segment ;

            while (iterator.hasNext()) {
                trkPt = iterator.next();
                int tseg1 = trkPt.segment ;

                float cx1 = (float) (MercatorProjection.longitudeToPixelX(trkPt.lon, mapSize) - origin.x);
                float cy1 = (float) (MercatorProjection.latitudeToPixelY(trkPt.lat, mapSize) - origin.y);

                // if new point starts a new segment skip drawing arrow and move to new location
                if ( tseg0 != tseg1 ) { path.moveTo(cx1, cy1); carry = 0; cx0 = cx1 ; cy0 = cy1 ; tseg0 = tseg1 ; continue ; }

                path.lineTo(cx1, cy1);

                if ( style.arrow != null ) {

                    float dx = cx1 - cx0, dy = cy1 - cy0 ;
                    float d = (float) Math.sqrt(dx * dx + dy * dy) ;

                    float rem_len = carry + d ;
                    // Spacing works as in TrackOverlay: carry is the distance since the last
                    // arrow. With offset 50, carry 20 and a 100 px leg, arrows land 30 and 80 px
                    // along it, and the remaining 20 px carries on.
                    if ( rem_len > arrowOffset)  {

                        float carry_off = arrowOffset - carry ;
                        float cx, cy ;
                        do {
                            // segment might be longer than step so keep placing arrows until the end of the segment is reached
                            float lambda1 = carry_off / d, lambda2 = 1 - lambda1;
                            cx = lambda2 * cx0 + lambda1 * cx1;
                            cy = lambda2 * cy0 + lambda1 * cy1;

                            // Arrows are stored as pairs, tip then leg start, and read back two at
                            // a time after the path is stroked.
                            arrowPts.add(new PointF(cx, cy));
                            arrowPts.add(new PointF(cx0, cy0));

                            carry_off += arrowOffset ;
                        } while ( carry_off < d ) ;


                        rem_len = (float) Math.sqrt((cx1 - cx) * (cx1 - cx) +
                                (cy1 - cy) * (cy1 - cy)) ;

                    }

                    // If no arrow fit, the full leg length is added to carry.
                    carry = rem_len ;

                }

                cx0 = cx1 ;
                cy0 = cy1 ;

                tseg0 = tseg1 ;

            }



            canvas.drawPath(path, paint);

            // drawTrack has put this style in the cache before calling here. When the style has no
            // arrow this paint is null, but arrowPts is then empty, so it is never used.
            Paint arrowPaint = lineStyleCache.get(style).arrowPaint;
            for (int k = 0; k + 1 < arrowPts.size(); k += 2)
                drawArrow(canvas, arrowWidth, arrowPaint, arrowPts.get(k), arrowPts.get(k + 1));
        }

    }

    /**
     * The back line is drawn first so the front line covers it. Because drawLine also draws the
     * arrows, a style with a back line gets its arrows drawn on both passes.
     */
    public void drawTrack(Canvas canvas, long mapSize, List<TrackPoint> points, LineStyle lineStyle, Point origin ) {
        // The first use of a style builds its TrackPaint; later calls reuse it.
        TrackPaint paint = lineStyleCache.get(lineStyle);
        if ( paint == null ) {
            paint = new TrackPaint() ;
            paint.linePaintFront = makeLinePaint(lineStyle.lineFront);

            if ( lineStyle.lineBack != null )
                paint.linePaintBack = makeLinePaint(lineStyle.lineBack);

            if ( lineStyle.arrow != null ) {
                // The arrow paint is a 2 dp stroke in the arrow colour, used for the open chevron
                // that drawArrow builds.
                paint.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.arrowPaint.setAntiAlias(true);
                paint.arrowPaint.setStrokeCap(Paint.Cap.ROUND);
                paint.arrowPaint.setStyle(Paint.Style.STROKE);

                paint.arrowPaint.setStrokeWidth(Units.dpToPixels(ctx, 2));
                paint.arrowPaint.setColor(lineStyle.arrow.color.clr);
            } else paint.arrowPaint = null ;
            lineStyleCache.put(lineStyle, paint);

        }
        if ( paint.linePaintBack != null )
            drawLine(canvas, points, paint.linePaintBack, lineStyle, mapSize, origin);

        drawLine(canvas, points, paint.linePaintFront, lineStyle, mapSize, origin );
    }
}
