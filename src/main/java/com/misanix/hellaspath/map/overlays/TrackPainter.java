/*
 * Renders tracks into mapsforge tile canvases. Points are projected with MercatorProjection at the
 * given tile size and shifted by the tile origin, so coordinates are relative to the tile's
 * top-left corner. Paints for each LineStyle are built once and kept in lineStyleCache, so tiles
 * sharing a style reuse them. drawTrack fills the cache and then calls drawLine for the back line,
 * if any, and then the front line. drawLine strokes the path and then draws the arrows it
 * collected along the way.
 */
package com.misanix.hellaspath.map.overlays;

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
     * Entries are never removed, and lookups depend on LineStyle's equals and hashCode as HashMap
     * keys.
     */
    HashMap<LineStyle, TrackPaint > lineStyleCache = new HashMap<>() ;

    Context ctx ;

    /**
     * linePaintBack and arrowPaint stay null when the style defines no back line or arrow.
     */
    class TrackPaint {
        Paint linePaintFront = null, linePaintBack = null, arrowPaint = null  ;
    }

    public TrackPainter(Context ctx) {
        this.ctx = ctx ;
    }

    /**
     * Builds a fresh paint for each line definition, so it never needs to clear a leftover dash
     * effect.
     */
    public Paint makeLinePaint(LineStyle.Line lineDef) {
        Paint paint = new Paint() ;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineDef.getWidthPx(ctx));
        paint.setColor(lineDef.color.clr);

        float[] pattern = lineDef.getDashPatternPx(ctx);

        if ( pattern != null )
            paint.setPathEffect(new DashPathEffect(pattern, 0));

        return paint ;
    }

    /**
     * Unlike the overlay's filled triangle, this draws two strokes from the tip p1 to the base
     * corners, forming an open chevron pointing away from p2. The corner geometry matches: p1
     * (10,0), p2 (0,0) and size 8 give corners (2,4) and (2,-4).
     */
    public void drawArrow(Canvas canvas, float arrowSize, Paint paint, PointF p1, PointF p2) {
        float arrowHeight = arrowSize ;
        float arrowWidth = 0.5f * arrowSize ;

        double dx = p1.x - p2.x ;
        double dy = p1.y - p2.y ;
        double len = (float) Math.sqrt(dx*dx + dy * dy) ;
        double udx = dx / len ;
        double udy = dy / len ;

        PointF p3 = new PointF((float)(p1.x - udx * arrowHeight - udy * arrowWidth), (float)(p1.y - udy * arrowHeight + udx * arrowWidth));
        PointF p4 = new PointF((float)(p1.x - udx * arrowHeight + udy * arrowWidth), (float)(p1.y - udy * arrowHeight - udx * arrowWidth));

        Path path = new Path() ;
        path.moveTo(p1.x, p1.y);
        path.lineTo(p3.x, p3.y);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p4.x, p4.y);
        path.close() ;

        canvas.drawPath(path, paint);
    }


    /**
     * Needs lineStyleCache to already hold an entry for style, which drawTrack ensures before
     * calling.
     */
    private void drawLine(Canvas canvas, List<TrackPoint> points, Paint maskPaint, LineStyle style, long tileSize, org.mapsforge.core.model.Point tileOrigin) {
        Rect box = new Rect(0, 0, canvas.getWidth(), canvas.getHeight()) ;

        // Holds the points list's monitor while reading it. This excludes only other code that
        // locks the same list.
        synchronized (points) {

            Iterator<TrackPoint> it = points.iterator();
            if (!it.hasNext()) {
                return;
            }


            TrackPoint pt = points.get(0);

            // Tile-relative pixel coordinates: the absolute Mercator pixel position minus the
            // tile's origin.
            float prevX = (float) (MercatorProjection.longitudeToPixelX(pt.lon, tileSize) - tileOrigin.x);
            float prevY = (float) (MercatorProjection.latitudeToPixelY(pt.lat, tileSize) - tileOrigin.y);
            float x = 0, y = 0;

            int prevSegment = pt.segment ;

            Path path = new Path();
            path.moveTo(prevX, prevY);

            float accLen = 0 ;

            List<PointF> arrowPts = new ArrayList<>();

            for (int i = 1; i < points.size(); i++) {

                pt = points.get(i);

                int segment = pt.segment ;

                x = (float) (MercatorProjection.longitudeToPixelX(pt.lon, tileSize) - tileOrigin.x);
                y = (float) (MercatorProjection.latitudeToPixelY(pt.lat, tileSize) - tileOrigin.y);

                if ( segment == prevSegment ) {
                    path.lineTo(x, y);

                    if ( style.arrow != null ) {

                        // The spacing works as in the overlay. With an interval of 50 and edges of
                        // 30 and 40 px, an arrow lands 20 px into the second edge.
                        float intervalPx = style.arrow.getOffsetPx(ctx) ;

                        float len = (float) Math.sqrt((x - prevX) * (x - prevX) + (y - prevY) * (y - prevY)) ;

                        accLen += len ;

                        // Uses the same spacing as the overlay. Arrows are not clipped to the
                        // tile, and they are drawn with the arrow paint after the path is
                        // stroked, so they stay on top of the line.
                        if (accLen > intervalPx) {
                            float pos = intervalPx - (accLen - len) ;
                            float xm, ym ;

                            do {
                                float u = pos / len ;
                                xm = u * x + (1 - u) * prevX;
                                ym = u * y + (1 - u) * prevY;
                                // Stored as pairs of arrow tip followed by the edge's start point,
                                // which the loop at the end reads two at a time.
                                arrowPts.add(new PointF(xm, ym));
                                arrowPts.add(new PointF(prevX, prevY));

                                pos += intervalPx ;
                            } while (pos < len) ;

                            // The distance left after the last arrow carries over to the next
                            // edge.
                            accLen = (float) Math.sqrt((x - xm) * (x - xm) + (y - ym) * (y - ym));

                        }
                    }

                } else {
                    // A segment change starts a new subpath and restarts the arrow spacing.
                    path.moveTo(x, y);

                    accLen = 0 ;
                }

                prevX = x;
                prevY = y;
                prevSegment = segment ;
            }

            canvas.drawPath(path, maskPaint);

            // When the style has no arrow, arrowPaint is null, but arrowPts is then empty and the
            // loop does not run.
            Paint arrowPaint = lineStyleCache.get(style).arrowPaint;
            for (int k = 0; k + 1 < arrowPts.size(); k += 2)
                drawArrow(canvas, style.arrow.getWidthPx(ctx), arrowPaint, arrowPts.get(k), arrowPts.get(k + 1));
        }
    }

    /**
     * lineStyle must be non-null, because its front line is read when the cache entry is built.
     */
    public void drawTrack(Canvas canvas,  long tileSize, List<TrackPoint> points, LineStyle lineStyle, org.mapsforge.core.model.Point tileOrigin)
    {
        TrackPaint paint = lineStyleCache.get(lineStyle) ;

        if ( paint == null ) {

            paint = new TrackPaint() ;
            paint.linePaintFront = makeLinePaint(lineStyle.lineFront);

            if ( lineStyle.lineBack != null )
                paint.linePaintBack = makeLinePaint(lineStyle.lineBack);

            if ( lineStyle.arrow != null ) {
                paint.arrowPaint = new Paint() ;
                paint.arrowPaint.setAntiAlias(true);
                paint.arrowPaint.setStrokeCap(Paint.Cap.ROUND);
                paint.arrowPaint.setStyle(Paint.Style.STROKE);
                // Arrows are stroked 2 dp wide in the style's arrow colour.
                paint.arrowPaint.setStrokeWidth(Units.dpToPixels(ctx, 2f));
                paint.arrowPaint.setColor(lineStyle.arrow.color.clr);
            }

            lineStyleCache.put(lineStyle, paint);
        }

        if ( paint.linePaintBack != null )
            drawLine(canvas, points, paint.linePaintBack, lineStyle, tileSize, tileOrigin) ;

        drawLine(canvas, points, paint.linePaintFront, lineStyle, tileSize, tileOrigin);
    }
}
