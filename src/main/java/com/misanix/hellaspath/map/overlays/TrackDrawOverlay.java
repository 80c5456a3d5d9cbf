/*
 * Lets the user build and edit a route on an osmdroid map by tapping and dragging, and draws that
 * route. onTouchEvent works as a small gesture state machine. A down on a control point or segment
 * midpoint snapshots the route into saved and starts a drag, moves update dragCenter, and the up
 * either selects the point or commits the move. A down elsewhere followed by a short up adds a
 * control point. Edits push the pre-edit snapshot to the activity's RouteEditViewModel and ask it
 * to compute routes; routed results come back through the model's route LiveData and trigger a
 * redraw. The constructor requires the context to be a MapActivity.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.routing.RouteEditViewModel;
import com.misanix.hellaspath.routing.RoutingEngine;
import com.misanix.hellaspath.routing.RoutingProfile;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class TrackDrawOverlay extends Overlay {
    private static final String TAG = "TrackDrawOverlay";

    Context ctx;
    RouteEditViewModel model;
    /**
     * Set when a down event misses every marker, so that a following short up is treated as a
     * request to add a point.
     */
    boolean hasTap;

    /**
     * route is null until the model's LiveData delivers one, and most methods dereference it
     * without checking. saved holds the clone taken before an edit and is pushed to the model once
     * the edit is applied.
     */
    Route route = null, saved = null;
    /**
     * The point under an active gesture, either a Route.ControlPoint or a Route.MidPoint. It is
     * non-null only between a hit on ACTION_DOWN and the matching ACTION_UP.
     */
    GeoPoint dragged = null;
    /**
     * Routing profile id, read from the "current_routing_profile" preference. It falls back to the
     * int default 0 when that key is absent.
     */
    int currentProfile;

    private final Paint linePaint;
    private final Paint dragLinePaint;
    private final Paint markerFillPaint;
    private final Paint markerStrokePaint;
    private final Paint highlightCirclePaint;
    private final Paint highlightCircleOutline;
    private final Paint selectedFillPaint;
    private final Paint labelPaintFront;
    private final Paint labelPaintBack;
    private final Paint routeArrowPaint;

    private final Paint turnLinePaint, turnLineBackPaint;
    private final Paint turnArrowPaint, turnArrowBackPaint;

    private final Drawable targetIcon;
    private final Drawable centerIcon;

    final float lineWidthDp = 12.0f, dragLineWidthDp = 2.0f;
    /**
     * Despite the Dp suffix, the constructor overwrites these fields and the doubles below with
     * their pixel equivalents. Only the two final widths above stay in dp.
     */
    float markerRadiusLargeDp = 8.0f, markerRadiusSmallDp = 4.0f, highlightCircleRadius = 6.0f;
    private double markerSizeDp = 32.0, routeArrowOffsetDp = 80, routeArrowWidthDp = 9, turnArrowWidthDp = 16, turnLineLenDp = 25, turnLineWidthDp = 6;

    /**
     * Reused on every frame: path by drawArrow, pathAfter and pathBefore by drawTurns.
     */
    Path path = new Path(), pathAfter = new Path(), pathBefore = new Path();

    /**
     * Geographic position of the finger during a drag. ACTION_MOVE writes it in place, and
     * onDragEnd and drawDragLines read it.
     */
    private GeoPoint dragCenter = new GeoPoint(0, 0);
    private GeoPoint lastTapped = new GeoPoint(0, 0);
    
    /**
     * Point drawn as a yellow circle by drawHighlight. It is set through highlighPoint, where null
     * hides it.
     */
    private GeoPoint highlight = null;

    public TrackDrawOverlay(Context ctx) {
        super();

        this.ctx = ctx;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Units.dpToPixels(ctx, lineWidthDp));
        linePaint.setColor(Color.argb(100, 120, 120, 240));

        dragLinePaint = new Paint(linePaint);
        dragLinePaint.setStrokeWidth(Units.dpToPixels(ctx, dragLineWidthDp));
        dragLinePaint.setColor(Color.RED);
        // Dashes of 5 pixels on and 20 off mark the temporary guide lines shown while dragging.
        dragLinePaint.setPathEffect(new DashPathEffect(new float[] { 5, 20 }, 0));

        markerFillPaint = new Paint();
        markerFillPaint.setAntiAlias(true);
        markerFillPaint.setStyle(Paint.Style.FILL);
        markerFillPaint.setColor(Color.BLUE);

        highlightCirclePaint = new Paint();
        highlightCirclePaint.setAntiAlias(true);
        highlightCirclePaint.setStyle(Paint.Style.FILL);
        highlightCirclePaint.setColor(Color.YELLOW);


        // Copying linePaint inherits anti-aliasing and round caps. Style, width and color are then
        // overridden.
        highlightCircleOutline = new Paint(linePaint);
        highlightCircleOutline.setStyle(Paint.Style.STROKE);
        highlightCircleOutline.setStrokeWidth(Units.dpToPixels(ctx, 2.f));
        highlightCircleOutline.setColor(Color.BLUE);

        centerIcon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_map_center, null);

        markerStrokePaint = new Paint();
        markerStrokePaint.setAntiAlias(true);
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setStrokeWidth(Units.dpToPixels(ctx, 2.f));
        markerStrokePaint.setColor(Color.WHITE);

        selectedFillPaint = new Paint();
        selectedFillPaint.setAntiAlias(true);
        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(Color.MAGENTA);

        labelPaintFront = new Paint();
        labelPaintFront.setAntiAlias(true);
        labelPaintFront.setStyle(Paint.Style.FILL);
        // Text sizes and label stroke widths are raw pixels and are not scaled with density.
        labelPaintFront.setTextSize(24);
        labelPaintFront.setColor(Color.BLACK);
        labelPaintFront.setStrokeWidth(3);

        labelPaintBack = new Paint();
        labelPaintBack.setAntiAlias(true);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setTextSize(24);
        labelPaintBack.setColor(Color.WHITE);
        labelPaintBack.setStrokeWidth(8);

        // Converted in place, so from here on these fields hold pixels even though their names say
        // dp.
        markerRadiusLargeDp = Units.dpToPixels(ctx, markerRadiusLargeDp);
        markerRadiusSmallDp = Units.dpToPixels(ctx, markerRadiusSmallDp);
        highlightCircleRadius = Units.dpToPixels(ctx, highlightCircleRadius);

        targetIcon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_flag, null);
        markerSizeDp = Units.dpToPixels(ctx, (float) markerSizeDp);

        routeArrowOffsetDp = Units.dpToPixels(ctx, (float)routeArrowOffsetDp);
        routeArrowWidthDp = Units.dpToPixels(ctx, (float)routeArrowWidthDp);

        turnArrowWidthDp = Units.dpToPixels(ctx, (float)turnArrowWidthDp);
        turnLineLenDp = Units.dpToPixels(ctx, (float)turnLineLenDp);
        turnLineWidthDp = Units.dpToPixels(ctx, (float)turnLineWidthDp);

        turnLinePaint = new Paint();
        turnLinePaint.setAntiAlias(true);
        turnLinePaint.setStrokeCap(Paint.Cap.ROUND);
        turnLinePaint.setStrokeJoin(Paint.Join.ROUND);
        turnLinePaint.setStyle(Paint.Style.STROKE);
        turnLinePaint.setStrokeWidth((float)turnLineWidthDp);
        turnLinePaint.setColor(Color.rgb(200, 200, 0));

        turnLineBackPaint = new Paint(turnLinePaint);
        // Four pixels wider than the yellow line drawn on top of it, which leaves a black border
        // of two pixels on each side.
        turnLineBackPaint.setStrokeWidth((float) turnLineWidthDp + 4);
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


        // The cast throws ClassCastException unless the overlay is created from a MapActivity.
        final MapActivity activity = (MapActivity)ctx;
        final MapView mapView = activity.mapView;

        // Scoped to the activity, so every component of the same activity gets this one
        // RouteEditViewModel instance.
        model = new ViewModelProvider(activity).get(RouteEditViewModel.class);


        // Each non-null route replaces the field, has its statistics recomputed and fed back to
        // the model, and is redrawn. A null value is ignored, so the previous route stays.
        model.getRouteData().observe(activity, new Observer<Route>() {
            @Override
            public void onChanged(Route r) {
                if ( r != null ) {
                    route = r;
                    model.updateRoute(route.computeStats());
                    mapView.invalidate();
                }
            }
        });

        model.getRoutingActive().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                mapView.invalidate();
            }
        });

        SharedPreferences prefs = Application.prefs();

        // profileListener is already set here, because field initializers run before the rest of
        // the constructor body.
        prefs.registerOnSharedPreferenceChangeListener(profileListener);
        currentProfile = prefs.getInt("current_routing_profile", currentProfile);
    }

    SharedPreferences.OnSharedPreferenceChangeListener profileListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A profile change re-routes every segment through setProfile.
            if ( key.equals("current_routing_profile") ) {
                setProfile(sharedPreferences.getInt(key, currentProfile));
            }
        }
    };

    /**
     * Returns the first control point, or failing that the first segment midpoint, within about 20
     * screen pixels of the touch. It returns null when nothing is close enough.
     */
    public GeoPoint hitTest(MotionEvent event, Projection projection) {
        GeoPoint tapped = (GeoPoint) projection.fromPixels((int) event.getX(), (int) event.getY());

        double lat = tapped.getLatitude();
        // Tolerance of 20 pixels converted to meters at this latitude and zoom level
        double latitude = lat * Math.PI / 180;
        // This is the Web Mercator ground resolution (meters per pixel) times 20. At latitude 0
        // and zoom 15: 40075017 / (32768 × 256) ≈ 4.78 m per pixel, giving a tolerance of about
        // 95.5 m. At latitude 60 the cosine halves it to about 47.8 m.
        final double dist = Math.cos(latitude) * 2 * Math.PI * 6378137 / (Math.pow(2, projection.getZoomLevel()) * 256) * 20;

        // Control points are checked first, so they win over a midpoint inside the same radius.
        // Within each list the first match in order is taken, not the nearest.
        for(GeoPoint p : route.points ) {
            if ( p.distanceToAsDouble(tapped) < dist )
                return p;
        }

        for(Route.Segment s: route.segments) {
            GeoPoint m = s.getMidPoint();
            if ( m.distanceToAsDouble(tapped) < dist )
                return m;
        }

        return null;
    }

    private void onDragMove(MapView mapView) {
        // dragCenter was already updated by onTouchEvent, so a redraw is all that is needed to
        // move the drag guides.
        mapView.invalidate();
    }

    public void computeRoute(Route.Segment segment, MapView mapView) {
        // The model receives the whole route, the segment to route and the profile in effect at
        // call time.
        model.computeRoute(route, segment, currentProfile);
    }


    public void reComputeRoute() {
        // Same request as computeRoute, but with no particular segment given.
        model.computeRoute(route, null, currentProfile);
    }

    /** A motion counts as a single tap if it moved no more than threshold pixels in either direction. */
    static boolean isSingleTap(float oldX, float oldY,
                               float newX, float newY, int threshold) {
        float dX = Math.abs(oldX - newX);
        float dY = Math.abs(oldY - newY);

        // A movement exactly equal to the threshold still counts as a tap. With threshold 8, a
        // move of (5, 8) is a tap and (0, 9) is not.
        return !(dX > threshold || dY > threshold);
    }

    private void onMarkerTap(MapView mapView) {
        // Only control points become selected by a tap. A tap on a midpoint does nothing here, and
        // ACTION_DOWN has already cleared the selection for it.
        if ( dragged instanceof Route.ControlPoint) {
            mapView.getController().animateTo(dragged);
            route.selected = (Route.ControlPoint) dragged;
            model.selectionChanged(true);
            mapView.invalidate();
        }
    }

    public void addPoint(GeoPoint position, MapView view) {
        Log.i(TAG, String.format("%f, %f", position.getLatitude(), position.getLongitude()));

        // The clone is taken before any mutation, so the state pushed afterwards is the route as
        // it was before the point was added.
        saved = route.clone();

        Route.ControlPoint p = new Route.ControlPoint(position.getLatitude(), position.getLongitude());

        // A segment is routed only when addPoint returns one. No request is made when it returns
        // null.
        Route.Segment s = route.addPoint(p);
        // Elevation is sampled synchronously before routing starts.
        queryElevation(p);

        if ( s != null ) {
            computeRoute(s, view);
        }

        model.updateRoute(route.computeStats());
        model.push(saved);

        view.invalidate();
    }

    void onAddMarker(MotionEvent event, MapView view) {
        GeoPoint position = (GeoPoint) view.getProjection().fromPixels((int) event.getX(), (int) event.getY(), null);

        addPoint(position, view);
    }

    float startX, startY;


    /**
     * Appends two control points, routes only the segment between them, then fits both points on
     * screen.
     */
    public void initFromTo(GeoPoint from, GeoPoint to, MapView view) {
        Route.ControlPoint p1 = new Route.ControlPoint(from.getLatitude(), from.getLongitude());
        Route.ControlPoint p2 = new Route.ControlPoint(to.getLatitude(), to.getLongitude());

        saved = route.clone();

        route.addPoint(p1);
        queryElevation(p1);

        Route.Segment s = route.addPoint(p2);
        queryElevation(p2);

        if ( s != null ) {
            computeRoute(s, view);
        }

        model.updateRoute(route.computeStats());
        model.push(saved);

        double minLat = Math.min(from.getLatitude(), to.getLatitude());
        double minLong = Math.min(from.getLongitude(), to.getLongitude());
        double maxLat = Math.max(from.getLatitude(), to.getLatitude());
        double maxLong = Math.max(from.getLongitude(), to.getLongitude());

        Log.i(TAG, String.format("%f %f %f %f", minLat, maxLat, minLong, maxLong));
        // osmdroid's BoundingBox takes north, east, south, west, which is why the max values come
        // first.
        BoundingBox bb = new BoundingBox(maxLat, maxLong, minLat, minLong);

        // The fit is not animated, leaves a 64-pixel border and zooms in no further than level 18.
        view.zoomToBoundingBox(bb, false, 64, 18.0, 0L);
    }

    private void queryElevation(Route.ControlPoint point) {
        Double elevation = AltitudeProvider.getInstance().sample(point.getLatitude(), point.getLongitude());
        // A location with no elevation sample gets altitude 0.
        point.setAltitude(elevation == null ? 0f : elevation);
    }


    private void onDragEnd(MapView view) {
        if ( dragged instanceof Route.MidPoint ) { // a dragged midpoint splits its segment into two
            Route.MidPoint mp = (Route.MidPoint)dragged;
            // split segment
            GeoPoint pt = dragged = route.splitSegment(mp.seg, dragged);
            route.selected = (Route.ControlPoint)pt;
        }

        Route.ControlPoint point = (Route.ControlPoint)dragged;

        point.setLongitude(dragCenter.getLongitude());
        point.setLatitude(dragCenter.getLatitude());

        // saved was cloned on ACTION_DOWN, before the split, so the pushed snapshot has neither
        // the split nor the move.
        model.push(saved);

        if ( point.segBefore != null ) {
            // Clearing the routed geometry makes the adjacent segments draw as straight lines
            // until the new route arrives. Measurements are recomputed for that straight-line
            // state before routing is requested.
            point.segBefore.routePts.clear();
            point.segBefore.updateMeasurements(RoutingProfile.fromId(currentProfile));
            computeRoute(point.segBefore, view);
        }
        if ( point.segAfter != null) {
            point.segAfter.routePts.clear();
            point.segAfter.updateMeasurements(RoutingProfile.fromId(currentProfile));
            computeRoute(point.segAfter, view);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent e, MapView view) {
        if ( !isEnabled() )
            return false;

        Projection projection = view.getProjection();
        // The platform touch slop, in pixels, decides between a tap and a drag.
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        // While a drag is in progress, only UP and MOVE are consumed. Any other action, such as
        // ACTION_CANCEL, falls through to the final return false and leaves dragged set.
        if (dragged != null) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                final float x = e.getX();
                final float y = e.getY();
                if (isSingleTap(startX, startY, x, y, slop)) {
                    onMarkerTap(view);
                } else {
                    onDragEnd(view);
                }

                dragged = null;

                return true;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // Writes into dragCenter in place, so no GeoPoint is allocated per move.
                projection.fromPixels((int) e.getX(), (int) e.getY(), this.dragCenter);
                onDragMove(view);

                return true;
            }
        } else if ( e.getAction() == MotionEvent.ACTION_DOWN ) {
            GeoPoint pt = hitTest(e, view.getProjection());
            if ( pt != null ) {
                saved = route.clone();
                this.dragged = pt;

                // Pressing a midpoint clears the selection, because only control points can be
                // selected.
                route.selected = pt instanceof Route.ControlPoint ? (Route.ControlPoint)pt : null;

                startX = e.getX();
                startY = e.getY();

                return true;
            } else {
                startX = e.getX();
                startY = e.getY();

                projection.fromPixels((int) e.getX(), (int) e.getY(), lastTapped);
                hasTap = true;

                return false;
            }
        } else if ( e.getAction() == MotionEvent.ACTION_UP && hasTap ) {
            final float x = e.getX();
            final float y = e.getY();
            if (isSingleTap(startX, startY, x, y, slop)) {
                onAddMarker(e, view);
                return true;
            }

            return false;
        } else {
            // Any other event while nothing is dragged, including moves during a map pan, clears
            // the selection without notifying the model.
            route.selected = null;
            return false;
        }

        return false;
    }

    private void drawPoint(Canvas canvas, GeoPoint geoPt, Paint fillPaint, Paint outlinePaint,float size, Projection projection) {
        Rect viewBounds = canvas.getClipBounds();

        final Point pt = projection.toPixels(geoPt, null);

        // Skips the marker when its bounding square lies entirely outside the clip. The fill is
        // drawn before the outline so the white ring stays on top.
        if (!viewBounds.intersects(pt.x - (int)size, pt.y  - (int)size, pt.x  + (int)size, pt.y + (int)size)) {
            return;
        }

        canvas.drawCircle(pt.x , pt.y, size, fillPaint);
        canvas.drawCircle(pt.x , pt.y, size, outlinePaint);
    }

    private void drawDragLine(Canvas canvas, GeoPoint ptf,  GeoPoint ptt, Projection projection) {
        Rect viewBounds = canvas.getClipBounds();

        final Point pf = projection.toPixels(ptf, null);
        final Point pt = projection.toPixels(ptt, null);


        // The label is offset by the width of the main route line, not the thin dashed line, so it
        // clears the route drawn underneath.
        int lineWidth = (int)linePaint.getStrokeWidth();
        canvas.drawLine(pf.x, pf.y, pt.x, pt.y, dragLinePaint);
        // distanceToAsDouble gives meters, which Format.distanceShort turns into display text.
        drawLabel(canvas, pf, pt, Format.distanceShort(ctx, (float) ptf.distanceToAsDouble(ptt)), lineWidth);
    }


    private void drawLine(Canvas canvas, Route.Segment seg, Projection projection) {
        if ( !seg.routePts.isEmpty() ) {
            Path path = new Path();

            Point pt = new Point(0, 0);

            for (GeoPoint gp : seg.routePts) {
                projection.toPixels(gp, pt);

                if ( path.isEmpty() )
                    path.moveTo(pt.x, pt.y);
                else
                    path.lineTo(pt.x, pt.y);
            }

            canvas.drawPath(path, linePaint);
        } else {
            Point from = projection.toPixels(seg.p1, null);
            Point to = projection.toPixels(seg.p2, null);

            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
    }

    private void drawLabel(Canvas canvas, Point from, Point to, String label, int lineWidth) {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        int midX = (from.x + to.x) / 2;
        int midY = (from.y + to.y) / 2;

        // A line pointing leftward is turned by π so the text is never upside down. From (100,0)
        // to (0,0), atan2 gives π, and adding π makes 2π, which draws the text level.
        if (angle < -Math.PI / 2 || angle > Math.PI / 2) {
            angle += Math.PI;
        }

        Rect textBounds = new Rect();
        labelPaintFront.getTextBounds(label, 0, label.length(), textBounds);
        int textX = -textBounds.width() / 2;

        canvas.save();
        canvas.translate(midX, midY);
        canvas.rotate((float)Math.toDegrees(angle));

        // In the rotated frame the text is centered on the midpoint and lifted by lineWidth, so it
        // sits above the line.
        canvas.translate(textX, -lineWidth);

        // The wide white stroke is drawn first and the black fill over it, giving a halo that
        // keeps the text readable on any map.
        canvas.drawText(label, 0, 0, labelPaintBack);
        canvas.drawText(label, 0, 0, labelPaintFront);

        canvas.restore();
    }

    private void drawLineLabels(Canvas canvas, Route.Segment seg, Projection projection) {
        Rect viewBounds = canvas.getClipBounds();

        Point from = new Point();
        Point to = new Point();

        // A routed segment is labelled along the route-point pair at routeMidPointIdx. Otherwise
        // the straight line between its control points is used.
        if ( seg.routeMidPointIdx != -1 && seg.routePts.size() > seg.routeMidPointIdx ) {
            projection.toPixels(seg.routePts.get(seg.routeMidPointIdx), from);
            projection.toPixels(seg.routePts.get(seg.routeMidPointIdx + 1), to);
        }
        else {
             projection.toPixels(seg.p1, from);
             projection.toPixels(seg.p2, to);
        }

        // The label is skipped only when both ends of its line are off screen.
        if ( !viewBounds.contains(from.x, from.y) && !viewBounds.contains(to.x, to.y) )
            return;

        // The offset is the small marker radius plus its stroke, so the label clears the midpoint
        // marker.
        drawLabel(canvas, from, to, Format.distanceShort(ctx, (float) seg.length()), (int)(markerRadiusSmallDp + markerStrokePaint.getStrokeWidth()));
    }

    /**
     * Reused pixel buffer for the anchor of each turn command in drawTurns.
     */
    Point anchor = new Point(0, 0);

    private void drawArrow(Canvas canvas, float arrowLen, Paint p, PointF present, double nrmx, double nrmy) {
        // triangle pointing along +y, centered on the given point
        path.reset();

        path.moveTo(present.x - arrowLen / 2, present.y );
        path.lineTo(present.x + arrowLen / 2, present.y );
        path.lineTo(present.x, present.y + arrowLen);
        path.close();

        // rotate the triangle to point along the direction vector
        double angle_radians = Math.atan2(-nrmx, nrmy);

        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle_radians), present.x, present.y);
        canvas.drawPath(path, p);
        canvas.restore();
    }

    /**
     * remainder is the pixel distance travelled since the last arrow. The return value is carried
     * into the next call so arrows stay evenly spaced across points and segments.
     */
    float checkDrawArrow(Canvas canvas, Projection projection, float remainder, Point prev, Point present) {
        final float offset = (float)routeArrowOffsetDp;

        // Below zoom 16 no arrows are drawn, and returning 0 restarts the spacing.
        if ( projection.getZoomLevel() < 16 )
            return 0;

        float d = (float) Math.sqrt((prev.x - present.x) * (prev.x - present.x) + (prev.y - present.y) * (prev.y - present.y));

        remainder += d;
        if ( remainder > offset ) {
            // Example with an offset of 80 px, a carried remainder of 50 and d = 100. The first
            // arrow lands 30 px from prev. The next candidate, at 110, is past the end, so the
            // loop stops and the new remainder is 70.
            float dr = offset - (remainder - d); // length from prev point to next arrow
            float x, y;
            do {
                float alpha = dr / d;
                x = (1 - alpha) * prev.x + alpha * present.x;
                y = (1 - alpha) * prev.y + alpha * present.y;

                float nrmx = x - prev.x;
                float nrmy = y - prev.y;

                // The vector has length alpha rather than 1. That does not matter, because
                // drawArrow uses it only through atan2.
                nrmx = nrmx / d;
                nrmy = nrmy / d;

                drawArrow(canvas, (float)routeArrowWidthDp, routeArrowPaint, new PointF(x, y), nrmx, nrmy);

                dr += offset;
            } while ( dr < d );

            // update remainder

            float dr_1 = (float) Math.sqrt((present.x - x) * (present.x - x)
                    + (present.y - y) * (present.y - y));

            remainder = dr_1;
        }

        return remainder;
    }

    /**
     * Shared pixel buffers: drawPath uses p1, p2 and lp; drawTurns uses p1, prev and last.
     */
    Point p1 = new Point(0, 0), p2 = new Point(0, 0);
    PointF prev = new PointF(0, 0), last = new PointF(0, 0);

    /**
     * For each routing command, draws a yellow mark reaching turnLineLenDp pixels backward and
     * forward along the route from the command's track point. The forward end carries an arrow.
     */
    private void drawTurns(Canvas canvas, Projection projection) {
        for(Route.Segment s : route.segments) {
            if ( s.routePts.isEmpty() )
                continue;

            // trackIdx is an index into the segment's route points

            for ( RoutingEngine.RoutingCommand rcmd : s.cmds ) {

                projection.toPixels(s.routePts.get(rcmd.trackIdx), anchor);
                prev.set(anchor.x, anchor.y);

                // create first part

                pathAfter.reset();

                pathAfter.moveTo(anchor.x, anchor.y);

                double acc = 0;
                int next;
                boolean success = false;
                // Stops before the segment's final point. When the route ahead is shorter than
                // turnLineLenDp, success stays false and no arrow is drawn.
                for ( next = rcmd.trackIdx ; next < s.routePts.size() - 1 ; next++ ) {
                    projection.toPixels(s.routePts.get(next), p1);
                    float d = (float) Math.sqrt((p1.x - prev.x) * (p1.x - prev.x) + (p1.y - prev.y) * (p1.y - prev.y));
                    acc += d;

                    float dd = (float) (acc - turnLineLenDp);

                    if ( dd > 0 ) {
                        // alpha is the overshoot as a fraction of this step, so the point backs
                        // off from p1 to exactly turnLineLenDp. With a length of 25, 20 px already
                        // covered and d = 10: dd = 5, alpha = 0.5, and the end lands midway.
                        float alpha = dd / d;

                        float  x = alpha * prev.x + (1 - alpha) * p1.x;
                        float y = alpha * prev.y + (1 - alpha) * p1.y;

                        pathAfter.lineTo((int)x, (int)y);
                        last.set(x, y);

                        success = true;
                        break;
                    }
                    else {
                        pathAfter.lineTo(p1.x, p1.y);
                        prev.set(p1.x, p1.y);
                    }
                }

                // create second part

                pathBefore.reset();

                pathBefore.moveTo(anchor.x, anchor.y);
                prev.set(anchor.x, anchor.y);

                acc = 0;

                for ( next = rcmd.trackIdx ; next >= 0 ; next-- ) {
                    projection.toPixels(s.routePts.get(next), p1);
                    float d = (float) Math.sqrt((p1.x - prev.x) * (p1.x - prev.x) + (p1.y - prev.y) * (p1.y - prev.y));
                    acc += d;

                    float dd = (float) (acc - turnLineLenDp);

                    if ( dd > 0 ) {
                        float alpha = dd / d;

                        float  x = alpha * prev.x + (1 - alpha) * p1.x;
                        float y = alpha * prev.y + (1 - alpha) * p1.y;

                        pathBefore.lineTo((int)x, (int)y);

                        break;
                    }
                    else {
                        pathBefore.lineTo(p1.x, p1.y);
                        prev.set(p1.x, p1.y);
                    }
                }

                // The arrow direction runs from prev, which now holds the last whole point reached
                // by the backward walk, to the forward end point last.
                double nx = 0, ny = 0;

                if ( success ) {
                    double dx = last.x - prev.x;
                    double dy = last.y - prev.y;
                    double l = Math.sqrt(dx * dx + dy * dy);
                    ny = dy / l;
                    nx = dx / l;
                }

                // Both black underlays, including the arrow outline, are drawn before any yellow
                // part, so no outline covers a neighbouring line.
                canvas.drawPath(pathBefore, turnLineBackPaint);
                canvas.drawPath(pathAfter, turnLineBackPaint);

                if ( success )
                    drawArrow(canvas, (float)turnArrowWidthDp, turnArrowBackPaint, last, nx, ny);

                canvas.drawPath(pathBefore, turnLinePaint);
                canvas.drawPath(pathAfter, turnLinePaint);

                if ( success )
                    drawArrow(canvas, (float)turnArrowWidthDp, turnArrowPaint, last, nx, ny);

            }
        }

    }

    /**
     * Reused path covering the whole route. lp holds the previous route point in pixels.
     */
    Path routePath = new Path();

    Point lp = new Point(0, 0);

    /**
     * Builds a single path through every segment so the joins stay continuous. The route line is
     * drawn after the arrows and its translucent color lies over them.
     */
    void drawPath(Canvas canvas, Projection projection) {
        routePath.reset();

        float remainder = 0;

        for(Route.Segment s: route.segments) {
            // Without computed geometry, the segment contributes a straight line between its
            // control points, and arrows are placed along that line too.
            if ( s.routePts.isEmpty() ) {
                projection.toPixels(s.p1, p1);
                projection.toPixels(s.p2, p2);

                // no computed route yet, draw a straight line between the control points

                if ( routePath.isEmpty() )
                    routePath.moveTo(p1.x, p1.y);
                else
                    routePath.lineTo(p1.x, p1.y);

                routePath.lineTo(p2.x, p2.y);

                remainder = checkDrawArrow(canvas, projection, remainder, p1, p2);
            } else {
                for (GeoPoint gp : s.routePts) {
                    projection.toPixels(gp, p1);

                    if (routePath.isEmpty())
                        routePath.moveTo(p1.x, p1.y);
                    else {
                        routePath.lineTo(p1.x, p1.y);

                        // lp carries over from the previous segment, so spacing continues across
                        // segment boundaries.
                        remainder = checkDrawArrow(canvas, projection, remainder, lp, p1);
                    }
                    lp.set(p1.x, p1.y);
                }
            }
        }

        canvas.drawPath(routePath, linePaint);
    }

    void drawRoutePoints(Canvas canvas, Projection projection) {
        for(GeoPoint p : route.points ) {

            // Selection is compared by reference. The selected control point gets the magenta
            // fill.
            if ( p == route.selected )
                drawPoint(canvas, p, selectedFillPaint, markerStrokePaint, markerRadiusLargeDp, projection);
            else
                drawPoint(canvas, p, markerFillPaint, markerStrokePaint, markerRadiusLargeDp, projection);

        }

        for( Route.Segment s : route.segments ) {
            GeoPoint pt = s.getMidPoint();
            drawPoint(canvas, pt, markerFillPaint, markerStrokePaint, markerRadiusSmallDp, projection);
        }

        // Labels are drawn after all markers so that no marker covers them.
        for(Route.Segment s: route.segments) {
            drawLineLabels(canvas, s, projection);
        }
    }

    void drawDragLines(Canvas canvas, Projection projection) {
        if ( dragged == null )
            return;

        // A dragged midpoint shows guides from both ends of its segment. A control point shows
        // guides to its neighbouring control points, where they exist.
        if ( dragged instanceof Route.MidPoint ) {
            Route.MidPoint mp = (Route.MidPoint)dragged;
            drawDragLine(canvas, mp.seg.p1, dragCenter, projection);
            drawDragLine(canvas, dragCenter, mp.seg.p2, projection);
        } else {
            Route.ControlPoint p = (Route.ControlPoint)dragged;
            if ( p.segBefore != null )
                drawDragLine(canvas, p.segBefore.p1, dragCenter, projection);
            if ( p.segAfter != null)
                drawDragLine(canvas, dragCenter, p.segAfter.p2, projection);
        }
    }

    void drawHighlight(Canvas canvas, Projection projection) {
        if ( highlight != null ) {
            Point pt = projection.toPixels(highlight, null);

            canvas.drawCircle(pt.x, pt.y, highlightCircleRadius, highlightCirclePaint);
            canvas.drawCircle(pt.x, pt.y, highlightCircleRadius, highlightCircleOutline);
        }
    }

    void drawCenterIcon(Canvas canvas, Projection projection) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw an icon in the center of the view
        int x = width / 2;
        int y = height / 2;

        int iconWidth = centerIcon.getIntrinsicWidth();
        int iconHeight = centerIcon.getIntrinsicHeight();

        centerIcon.setBounds(x - iconWidth / 2, y - iconHeight / 2, x + iconWidth / 2, y + iconHeight / 2);
        centerIcon.draw(canvas);
    }


    /**
     * The call order sets the layering: route line, turns, markers, drag guides, highlight, and
     * the center icon on top. Turns need zoom above 16, while arrows appear from zoom 16.
     */
    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        drawPath(canvas, projection);
        if ( projection.getZoomLevel() > 16 )
            drawTurns(canvas, projection);
        drawRoutePoints(canvas, projection);
        drawDragLines(canvas, projection);
        drawHighlight(canvas, projection);
        drawCenterIcon(canvas, projection);
    }

    public void deleteSelected() {
        saved = route.clone();
        // The returned segment is routed when present. The pre-delete snapshot is pushed and the
        // model is told the selection is gone.
        Route.Segment segDeleted = route.deleteSelected();

        if ( segDeleted != null ) {
            computeRoute(segDeleted, ((MapActivity) ctx).mapView);
        }

        model.push(saved);
        model.selectionChanged(false);
    }

    public void highlighPoint(GeoPoint pt) {
        // Passing null removes the highlight on the next redraw.
        highlight = pt;
        ((MapActivity)ctx).mapView.invalidate();
    }

    public void setProfile(int profileId) {
        currentProfile = profileId;

        // The snapshot is taken before any segment is re-routed with the new profile.
        Route prev = route.clone();

        for ( int i = 0 ; i < route.segments.size() ; i++ )
            computeRoute(route.segments.get(i), ((MapActivity)ctx).mapView) ;

        ((MapActivity)ctx).mapView.invalidate();

        model.push(prev);
    }


    public void reverseRoute() {
        // Snapshot first, so the pushed state is the route before the change.
        Route prev = route.clone();

        route.reverse();
        model.push(prev);
    }

    public void clearRoute() {
        Route prev = route.clone();

        route.clear();
        model.push(prev);
    }

    public Route getRoute() { return route; }

    public void returnToStart() {
        if ( route.points.size() < 2 )
            return;

        // Needs at least two points. addPoint builds a new control point from the start's
        // coordinates, so no point object is shared, and routes the closing segment.
        addPoint(route.firstPt, ((MapActivity)ctx).mapView);
    }

    /**
     * Closes the route by retracing it backward instead of routing. The new last point is a copy
     * of the start, and the new segment holds every segment's route points in reverse order.
     */
    public void returnAlong() {
        if ( route.points.size() < 2 )
            return;

        saved = route.clone();

        Route.ControlPoint start = route.firstPt;
        Route.ControlPoint end = start.clone();

        // The altitude is copied from the start explicitly onto the new end point.
        end.setAltitude(start.getAltitude());

        Route.ControlPoint last = route.lastPt;
        route.lastPt = end;
        route.points.add(end);

        Route.Segment s = new Route.Segment(last, end);

        for( int k = route.segments.size() - 1  ; k >= 0 ; k-- ) {
            Route.Segment seg = route.segments.get(k);

            // For segments A(a1, a2, a3) and B(b1, b2) the result is b2, b1, a3, a2, a1. The same
            // GeoPoint objects are added, and segments without route points add nothing.
            for( int i = seg.routePts.size() - 1 ; i >= 0 ; i-- ) {
                s.routePts.add(seg.routePts.get(i));
            }
        }

        // Measurements come from the copied points. No routing request is made for this segment.
        s.updateMeasurements(RoutingProfile.fromId(currentProfile));

        route.segments.add(s);

        model.updateRoute(route.computeStats());
        model.push(saved);

        ((MapActivity)ctx).mapView.invalidate();
    }

}
