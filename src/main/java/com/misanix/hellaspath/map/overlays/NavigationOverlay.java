/*
 * Draws navigation guidance on an osmdroid map. It shows either a planned route with direction
 * arrows and turn markers, or a dashed straight line with a distance label from a source point to
 * a target. draw() picks the route when NavigationService reports type 1 and a route has been set;
 * otherwise it draws the guide line, which needs both setSource and setTarget. The setters store
 * their value and invalidate the MapView so the next frame shows it. All sizes are converted once
 * in the constructor, and the Path fields are scratch objects rebuilt on every frame.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class NavigationOverlay extends Overlay {

    /**
     * Geographic endpoints of the guide line. targetCoords also places the flag in route mode.
     */
    GeoPoint srcCoords, targetCoords;
    MapView view;


    /**
     * Route to draw. While it is null, the guide line is drawn instead.
     */
    Navigator.NavigationData route = null;

    private final Drawable targetIcon;
    private final Paint guideLinePaint;
    private final double labelOffsetPx;
    private final double guideLineWidthPx;
    private final double markerSizePx;
    private final Paint labelPaintFront;
    private final Paint labelPaintBack;
    private final Paint turnArrowPaint;
    private final Paint turnLinePaint;
    private final Paint routeLinePaint;
    private final Paint routeArrowPaint;
    private final Paint turnLineBackPaint;
    private final Paint turnArrowBackPaint;
    private final double routeArrowOffsetPx;

    /**
     * Scratch rectangle for text measurement. It is static, so every instance shares it.
     */
    static Rect bounds = new Rect();
    private final double routeArrowWidthPx;
    private final double turnArrowWidthPx;
    private final double turnLineLenPx;
    private final double turnLineWidthPx;

    /**
     * Scratch paths rebuilt on every frame. path serves drawLine and drawArrow; the other two hold
     * the turn markers.
     */
    Path path = new Path();
    Path pathAfter = new Path(), pathBefore = new Path();
    private final double routeLineWidthPx;

    public NavigationOverlay(MapView view) {
        this.view = view;
        targetIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_flag, null);

        labelOffsetPx = Units.dpToPixels(view.getContext(), 4);
        guideLineWidthPx = Units.dpToPixels(view.getContext(), 8);
        markerSizePx = Units.dpToPixels(view.getContext(), 32);

        routeArrowOffsetPx = Units.dpToPixels(view.getContext(), 80);
        routeArrowWidthPx = Units.dpToPixels(view.getContext(), 9);

        turnArrowWidthPx = Units.dpToPixels(view.getContext(), 16);
        turnLineLenPx = Units.dpToPixels(view.getContext(), 25);
        turnLineWidthPx = Units.dpToPixels(view.getContext(), 6);

        routeLineWidthPx = Units.dpToPixels(view.getContext(), 12);

        guideLinePaint = new Paint();
        guideLinePaint.setStrokeWidth((float)guideLineWidthPx);
        guideLinePaint.setColor(Color.argb(100, 0, 200, 0));
        // Dashes of 20 pixels drawn, then 5 skipped.
        DashPathEffect dashPath =
                new DashPathEffect(new float[]{20, 5}, 0);
        guideLinePaint.setPathEffect(dashPath);

        labelPaintFront = new Paint();
        labelPaintFront.setColor(Color.BLACK);
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(view.getResources().getDimension(R.dimen.ruler_label_text_sz));
        labelPaintFront.setAntiAlias(true);
        labelPaintFront.setTextAlign(Paint.Align.CENTER);

        // Copy of the front paint as a yellow 4 pixel stroke. Drawn first, it outlines the black
        // text.
        labelPaintBack = new Paint(labelPaintFront);
        labelPaintBack.setColor(Color.YELLOW);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setStrokeWidth(4);

        routeLinePaint = new Paint();
        routeLinePaint.setAntiAlias(true);
        routeLinePaint.setStrokeCap(Paint.Cap.ROUND);
        routeLinePaint.setStrokeJoin(Paint.Join.ROUND);
        routeLinePaint.setStyle(Paint.Style.STROKE);
        routeLinePaint.setStrokeWidth((float)routeLineWidthPx);
        routeLinePaint.setColor(Color.argb(100, 120, 120, 240));

        turnLinePaint = new Paint();
        turnLinePaint.setAntiAlias(true);
        turnLinePaint.setStrokeCap(Paint.Cap.ROUND);
        turnLinePaint.setStrokeJoin(Paint.Join.ROUND);
        turnLinePaint.setStyle(Paint.Style.STROKE);
        turnLinePaint.setStrokeWidth((float)turnLineWidthPx);
        turnLinePaint.setColor(Color.rgb(200, 200, 0));

        // This paint is black and 4 pixels wider than the turn line, so drawn underneath it shows
        // as a 2 pixel border on each side.
        turnLineBackPaint = new Paint(turnLinePaint);
        turnLineBackPaint.setStrokeWidth((float)turnLineWidthPx + 4);
        turnLineBackPaint.setColor(Color.BLACK);

        turnArrowPaint = new Paint();
        turnArrowPaint.setStyle(Paint.Style.FILL);
        turnArrowPaint.setColor(Color.rgb(200, 200, 0));

        turnArrowBackPaint = new Paint();
        turnArrowBackPaint.setStyle(Paint.Style.STROKE);
        turnArrowBackPaint.setStrokeWidth(4);
        turnArrowBackPaint.setColor(Color.BLACK);

        routeArrowPaint = new Paint();
        routeArrowPaint.setStyle(Paint.Style.FILL);
        routeArrowPaint.setColor(Color.DKGRAY);
        routeArrowPaint.setStrokeJoin(Paint.Join.MITER);

    }

    public void setSource(GeoPoint img) {
        this.srcCoords = img;

        view.invalidate();
    }

    public void setTarget(GeoPoint img) {
        this.targetCoords = img;
        view.invalidate();
    }


    /**
     * Joins the points into one open polyline and strokes it with the given paint. An empty list
     * draws nothing.
     */
    private void drawLine(Canvas canvas,  List<Point> pixels, Paint paint) {
        if( pixels.isEmpty() ) return;

        Point p = pixels.get(0);
        float x0 = p.x;
        float y0 = p.y;


        path.reset();
        path.moveTo(x0, y0);

        for(int i=1;i<pixels.size();i++) {
            p = pixels.get(i);
            path.lineTo(p.x, p.y);
        }

        canvas.drawPath(path, paint);

    }

    /**
     * Builds a triangle whose base of width w is centred on p and whose tip lies w below it, then
     * rotates it about p so the tip points along (dx, dy). The angle atan2(-dx, dy) maps the
     * downward vector (0, 1) onto (dx, dy); for (1, 0) it is -90 degrees and the tip points right.
     * Only the ratio of dx to dy matters, so the vector need not be unit length.
     */
    private void drawArrow(Canvas canvas, float w, Paint paint, PointF p, double dx, double dy) {

        path.reset();
        path.moveTo(p.x -  w / 2 , p.y);
        path.lineTo(p.x +  w / 2 , p.y);
        path.lineTo(p.x ,  p.y + w);
        path.close();


        canvas.save();
        canvas.rotate((float) Math.toDegrees(Math.atan2(-dx, dy)),   p.x,  p.y);
        canvas.drawPath(path, paint);
        canvas.restore();

    }

    /**
     * Places arrows every routeArrowOffsetPx pixels along the polyline, carrying the leftover
     * distance across vertices. With spacing 80, a carry of 30 and a 200 px segment, arrows go at
     * 50 and 130, and the carry becomes 70.
     */
    private void drawArrows(Canvas canvas, List<Point> pixels) {

        if( pixels.isEmpty() ) return;

        Point p = pixels.get(0);
        float x0 = p.x;
        float y0 = p.y;


        float remDist = 0;  // distance travelled since the last arrow

        for(int i=1;i<pixels.size();i++) {
            p = pixels.get(i);
            float x1 = p.x;
            float y1 = p.y;

            float dx = x1 - x0, dy = y1 - y0;

            float segLen = (float)Math.sqrt(dx * dx + dy * dy);   // segment length

            float totLen = segLen + remDist;

            // remDist never exceeds routeArrowOffsetPx: the else branch keeps it at most that, and
            // after arrows it is at most one spacing. So d starts at zero or more, and a
            // zero-length segment never reaches the division below.
            if(totLen > routeArrowOffsetPx) {

                float d = (float)routeArrowOffsetPx - remDist;
                float xt, yt;

                do {
                    // r is the fraction of the segment covered so far, so the arrow point is
                    // interpolated from (x0, y0) toward (x1, y1).
                    float r = d/segLen;
                    xt = r * x1 + (1 - r) * x0;
                    yt = r * y1 + (1 - r) * y0;

                    // The direction passed is the segment direction scaled by r, which leaves the
                    // arrow angle unchanged.
                    drawArrow(canvas, (float)routeArrowWidthPx, routeArrowPaint, new PointF(xt, yt), (xt - x0)/segLen, (yt - y0)/segLen);
                    d += routeArrowOffsetPx;

                } while(d < segLen);
                // The carry becomes the distance from the last arrow to the end of the segment.
                remDist = (float)Math.sqrt((x1 - xt) * (x1 - xt) + (y1 - yt) * (y1 - yt));

            }
            else
                remDist = totLen;


            x0 = x1; y0 = y1;
        }
    }

    /**
     * The route line is drawn first; arrows are drawn over it only at zoom levels above 16.
     */
    public void drawPath(Canvas canvas, List<Point> pixels, Projection projection ) {

        drawLine(canvas, pixels, routeLinePaint);

        if(projection.getZoomLevel() > 16)
            drawArrows(canvas, pixels);
    }

    /**
     * Projects each route point to screen pixels, keeping the route order.
     */
    List<Point> transformPoints(List<Navigator.RoutePoint> points, Projection projection) {
        List<Point> ret = new ArrayList<>();;
        for(Navigator.RoutePoint pt: points) {
            ret.add(projection.toPixels(pt.pt, null));
        }

        return ret;
    }

    /**
     * Requires a non-null route, which draw() checks. Drawing order is route line, then turn
     * markers above zoom 16, then the target flag on top.
     */
    void drawRoute(Canvas canvas, Projection projection ) {

        drawPath(canvas, transformPoints(route.path, projection), projection);

        // draw turns

        if(projection.getZoomLevel() > 16) {
            drawTurns(canvas, projection);
        }



        int w = (int)(markerSizePx), h = (int)(markerSizePx);

        if ( targetCoords != null ) {
            Point px = projection.toPixels(targetCoords, null);
            // The flag's bottom-left corner sits on the target, and the icon extends up and right
            // by markerSizePx.
            targetIcon.setBounds(px.x, px.y - h, px.x + w, px.y);
            targetIcon.draw(canvas);
        }

    }

    /**
     * Draws txt at the midpoint of src and dest, rotated to the line's direction and raised off
     * the line by offset pixels in the rotated frame.
     */
    private void drawLabel(Canvas canvas, Point src, Point dest, String txt, int offset) {
        // find label position and angle
        double angle = Math.atan2(dest.y - src.y, dest.x -  src.x);

        int off = offset;

        int xp = (src.x + dest.x)/2;
        int yp = (src.y + dest.y)/2;

        // Angles beyond plus or minus 90 degrees are turned by 180 so the text never reads upside
        // down. A line at 150 degrees gets 330, the same line in reverse.
        if ( angle < -Math.PI/2 || angle > Math.PI/2 )
            angle += Math.PI;

        labelPaintFront.getTextBounds(txt, 0, txt.length(), bounds);
        int xt = - bounds.width()/2;

        canvas.save();
        canvas.translate(xp, yp);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.translate(xt,-off);
        // The halo stroke is drawn before the fill so the black text lies on top.
        canvas.drawText(txt, 0, 0, labelPaintBack);
        canvas.drawText(txt, 0, 0, labelPaintFront);

        canvas.restore();
    }

    /**
     * For each waypoint, builds two polylines of about turnLineLenPx pixels from the turn point,
     * one forward along the route and one backward. The forward end is marked with an arrow.
     */
    private void drawTurns(Canvas canvas, Projection projection) {


        for(Navigator.RouteWaypoint wpt: route.wpts) {
            // trackIdx indexes route.path, and the turn point is that path vertex.
            Point turnPt = projection.toPixels(route.path.get(wpt.trackIdx).pt, null);

            pathAfter.reset();
            pathAfter.moveTo(turnPt.x, turnPt.y);
            Point src = turnPt;
            double len = 0;
            PointF arrowPt = null;
            Point arrowSrc = turnPt;
            int i=wpt.trackIdx;
            // Walks forward, adding on-screen segment lengths until the total passes
            // turnLineLenPx. The first step revisits the turn point itself, with a length of zero.
            for(;i<route.path.size()-1;i++) {
                Point dest = projection.toPixels(route.path.get(i).pt, null);

                double seg = Math.sqrt((dest.x - src.x) * (dest.x - src.x) + (dest.y - src.y) * (dest.y - src.y));

                len += seg;
                // off is how far the total overshoots. The previous total was at most
                // turnLineLenPx, so off never exceeds seg, and a positive off implies seg > 0.
                double off = len - this.turnLineLenPx;

                if(off > 0) {
                    // Steps back off pixels from dest toward src, ending exactly turnLineLenPx
                    // along the path. With a length of 25, 15 already covered and a 20 pixel
                    // segment, off is 10 and r is 0.5, the segment midpoint.
                    double r = off/seg;
                    double x = r * src.x + (1-r) * dest.x;
                    double y = r * src.y + (1-r) * dest.y;

                    pathAfter.lineTo((int)x, (int)y);
                    arrowPt = new PointF((float)x, (float)y);
                    // The arrow direction is taken from the segment that contains the end point.
                    arrowSrc = src;

                    break;
                }

                pathAfter.lineTo(dest.x, dest.y);

                src = dest;
            }

            // If the route ends before turnLineLenPx, arrowPt is still null and the forward line
            // gets no arrow. The backward walk mirrors the forward one toward index 0 and draws no
            // arrow.
            src = turnPt;
            len = 0;
            pathBefore.reset();
            pathBefore.moveTo(turnPt.x, turnPt.y);

            i = wpt.trackIdx;

            for(;i>=0;i--) {
                Point dest = projection.toPixels(route.path.get(i).pt, null);

                double seg = Math.sqrt((dest.x - src.x) * (dest.x - src.x) + (dest.y - src.y) * (dest.y - src.y));

                len += seg;
                double off = len - this.turnLineLenPx;

                if(off > 0) {
                    double r = off/seg;
                    double x = r * src.x + (1-r) * dest.x;
                    double y = r * src.y + (1-r) * dest.y;

                    pathBefore.lineTo((int)x, (int)y);

                    break;
                }

                pathBefore.lineTo(dest.x, dest.y);

                src = dest;
            }

            // find direction

            double dx = 0, dy = 0;

            // Normalizes the arrow's segment to a unit direction for drawArrow.
            if(arrowPt != null) {
                dx = arrowPt.x - arrowSrc.x;
                dy = arrowPt.y - arrowSrc.y;

                double dst = Math.sqrt(dx * dx + dy * dy);

                dx /= dst;
                dy /= dst;
            }

            // draw paths


            canvas.drawPath(pathBefore, turnLineBackPaint);
            // Every black layer is drawn before any yellow one, so the yellow lines and arrow of
            // each turn sit inside a continuous black border.
            canvas.drawPath(pathAfter, turnLineBackPaint);

            if(arrowPt != null)
                drawArrow(canvas, (float)turnArrowWidthPx, turnArrowBackPaint, arrowPt, dx, dy);




            canvas.drawPath(pathBefore, turnLinePaint);
            canvas.drawPath(pathAfter, turnLinePaint);

            if(arrowPt != null)
                drawArrow(canvas, (float)turnArrowWidthPx, turnArrowPaint, arrowPt, dx, dy);
        }
    }


    @Override
    public void draw(Canvas canvas, Projection projection) {
        // A disabled overlay draws nothing.
        if (!isEnabled())
            return;

        // type 1: navigating along a route
        if ( ( NavigationService.getType() == 1 ) && (route != null)) {
            drawRoute(canvas, projection);
        } else {
            // Used outside route mode, or when no route has been set.
            drawGuideLine(canvas, projection);
        }
    }

    void drawGuideLine(Canvas canvas, Projection projection) {
        // Both endpoints are required; with either missing nothing is drawn, not even the flag.
        if ( srcCoords == null || targetCoords == null ) return;

        Point srcPt = projection.toPixels(srcCoords, null);
        Point targetPt = projection.toPixels(targetCoords, null);

        canvas.drawLine(srcPt.x, srcPt.y, targetPt.x, targetPt.y, guideLinePaint);

        // The label clears the line by labelOffsetPx plus the full stroke width.
        int labelOffset = (int)(labelOffsetPx + guideLinePaint.getStrokeWidth());

        // The distance comes from GeoPoint.distanceToAsDouble between the geographic points, not
        // from the on-screen length.
        drawLabel(canvas, srcPt, targetPt, Format.distanceShort(Application.getContext(), (float)srcCoords.distanceToAsDouble(targetCoords)), labelOffset);

        int w = (int)(markerSizePx), h = (int)(markerSizePx);

        targetIcon.setBounds(targetPt.x, targetPt.y - h, targetPt.x + w, targetPt.y);
        targetIcon.draw(canvas);
    }

    /**
     * Stores the route, or null to fall back to the guide line, and requests a redraw.
     */
    public void setRoute(Navigator.NavigationData rt ) {
        this.route = rt;
        view.invalidate();
    }
}
