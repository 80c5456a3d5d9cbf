/*
 * Draws an editable route on an osmdroid map and turns touches on the map into edits of that
 * route. The route object arrives through a RouteEditViewModel LiveData observer, so draw and the
 * touch handlers need that observer to have delivered a non-null route first. A touch-down on a
 * marker enters drag mode: moves update dragCenter, and the release either selects the point (a
 * tap) or moves or splits it (a drag). A tap on empty map appends a control point instead. Each
 * edit first clones the route into a snapshot and then passes that snapshot to model.push after
 * changing the route.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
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
import com.misanix.hellaspath.model.OnlineElevationFetcher;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.model.RouteEditViewModel;
import com.misanix.hellaspath.model.RoutingEngine;
import com.misanix.hellaspath.model.RoutingProfile;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * osmdroid calls draw for every frame and onTouchEvent for every touch; the fields dragged and
 * dragCenter carry drag state between those calls.
 */
public class TrackDrawOverlay extends Overlay {

    /**
     * The context must be a MapActivity, because it is cast to one below to reach its mapView and
     * to scope the ViewModel.
     */
    public TrackDrawOverlay(Context context) {

        super();
        ctx = context;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Units.dpToPixels(context, lineWidthDp));
        linePaint.setColor(Color.BLUE);

        // Copying linePaint keeps anti-aliasing, round caps and joins and the stroke style; only
        // the width, the colour and a dash of 5 on and 20 off are changed.
        dragLinePaint = new Paint(linePaint);
        dragLinePaint.setStrokeWidth(Units.dpToPixels(context, dragLineWidthDp));
        dragLinePaint.setColor(Color.RED);
        dragLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 20}, 0));

        markerFillPaint = new Paint();
        markerFillPaint.setAntiAlias(true);
        markerFillPaint.setStyle(Paint.Style.FILL);
        markerFillPaint.setColor(Color.BLUE);

        highlightCirclePaint = new Paint();
        highlightCirclePaint.setAntiAlias(true);
        highlightCirclePaint.setStyle(Paint.Style.FILL);
        highlightCirclePaint.setColor(Color.YELLOW);

        // This also starts as a copy of linePaint, so it keeps the round stroke settings before
        // its width and colour are replaced.
        highlightCircleOutline = new Paint(linePaint);
        highlightCircleOutline.setStyle(Paint.Style.STROKE);
        highlightCircleOutline.setStrokeWidth(Units.dpToPixels(context, 2.0f));
        highlightCircleOutline.setColor(Color.BLUE);

        centerIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_map_center, null);

        markerStrokePaint = new Paint();
        markerStrokePaint.setAntiAlias(true);
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setStrokeWidth(Units.dpToPixels(context, 2.0f));
        markerStrokePaint.setColor(Color.WHITE);

        selectedFillPaint = new Paint();
        selectedFillPaint.setAntiAlias(true);
        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(Color.MAGENTA);

        labelPaintFront = new Paint();
        labelPaintFront.setAntiAlias(true);
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(24);
        labelPaintFront.setColor(Color.BLACK);
        labelPaintFront.setStrokeWidth(3);

        labelPaintBack = new Paint();
        labelPaintBack.setAntiAlias(true);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setTextSize(24);
        labelPaintBack.setColor(Color.WHITE);
        labelPaintBack.setStrokeWidth(8);

        // The fields are converted from dp to pixels in place, so after construction the names
        // ending in Dp actually hold pixel values.
        markerRadiusLargeDp = Units.dpToPixels(context, markerRadiusLargeDp) ;
        markerRadiusSmallDp = Units.dpToPixels(context, markerRadiusSmallDp) ;
        highlightCircleRadius = Units.dpToPixels(context, highlightCircleRadius);

        MapActivity activity = (MapActivity) ctx ;
        final MapView mapView = activity.mapView ;

        model = new ViewModelProvider(activity).get(RouteEditViewModel.class);

        // A null route is ignored and the previous one stays in place; a non-null route becomes
        // the drawn route, its stats are recomputed and sent back through updateRoute, and the map
        // is redrawn.
        model.getRouteData().observe(activity, new Observer<Route>() {
            @Override
            public void onChanged(Route r) {
                if ( r != null ) {
                    route = r ;
                    model.updateRoute(route.computeStats());
                    mapView.invalidate();
                }
            }
        });

        // The flag's value is not used here; any change only forces a redraw.
        model.getRoutingActive().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                    mapView.invalidate();
            }
        });

        routingEngine = new RoutingEngine(Application.getExecutor());
        elevationDownloader = new OnlineElevationFetcher(Application.getExecutor());
    }

    // start dragging a segment midpoint as a control point (will split segment)
    // or an existing control point

    public GeoPoint hitTest(MotionEvent event, Projection projection) {
        // detect if the event hits a marker


        GeoPoint gp = (GeoPoint) projection.fromPixels((int) event.getX(), (int)event.getY());

        // distance threshold in meters matching the marker size at the tapped latitude
        double threshold = 2 * Math.PI * EARTH_RADIUS_METERS * Math.cos(gp.getLatitude() * Math.PI / 180.0) /  (TILE_SIZE * Math.pow(2.0, projection.getZoomLevel())) * MARKER_HALF_WIDTH_PXL;

        // check for hit on control points
        for(GeoPoint pt: route.points) {
            // Control points are checked before midpoints, so a control point wins when both are
            // in range, and the first match in list order is returned. Worked example at zoom 10
            // on the equator: 40075016 m / (256 × 1024) ≈ 152.9 m per pixel, times 20 gives a
            // threshold of about 3058 m. At latitude 60°, where the cosine is 0.5, it is about
            // 1529 m.
            if ( pt.distanceToAsDouble(gp) < threshold )
                return pt ;
        }

        // check for hit on midpoints
        for(Route.Segment seg: route.segments) {
            // The midpoint comes from getMidPoint on every call; draw and onDragEnd treat a
            // dragged point that is a Route.MidPoint as a request to split that segment.
            GeoPoint midPt = seg.getMidPoint();

            if ( midPt.distanceToAsDouble(gp) < threshold )
                return midPt ;
        }


        // A null result makes onTouchEvent treat the touch as a possible tap that adds a point.
        return null ;
    }

    /**
     * The request goes to the ViewModel together with the whole current route and the profile id
     * set by setProfile.
     */
    public void computeRoute(Route.Segment seg, final MapView mapView) {
        model.computeRoute(route, seg, currentProfile);
    }

    /**
     * Tolerance is inclusive on each axis on its own. With a tolerance of 16, dx 16 and dy 3 count
     * as a tap, while dx 17 counts as a drag.
     */
    static boolean isSingleTap(float x0, float y0, float x1, float y1, int tapTolerance) {
        return !(Math.abs(x0 - x1) > tapTolerance || Math.abs(y0 - y1) > tapTolerance);
    }


    /**
     * dragCenter has already been moved by onTouchEvent, so a redraw is enough to show the new
     * drag preview.
     */
    private void onDragMove(final MapView view) { view.invalidate(); }

    /**
     * dragged must be a ControlPoint or a MidPoint here. A midpoint is first replaced by the new
     * control point that splitSegment returns, and that point becomes the selection, so the cast
     * below succeeds in both cases.
     */
    private void onDragEnd(final MapView view) {

        if ( dragged instanceof Route.MidPoint) { // split segment by midpoint
            Route.MidPoint midPoint = (Route.MidPoint) dragged ;
            dragged = route.splitSegment(midPoint.seg, dragged) ;
            route.selected = (Route.ControlPoint) dragged ;
        }

        Route.ControlPoint cp = (Route.ControlPoint)dragged ;
        cp.setLongitude(dragCenter.getLongitude());
        cp.setLatitude(dragCenter.getLatitude());

        // The snapshot pushed here was cloned on ACTION_DOWN, so it holds the route as it was
        // before the drag.
        model.push(saved);

        // Clearing routePts makes drawLine fall back to a straight line for this neighbour until
        // its route is computed again; the measurements are refreshed for the current profile
        // before that request is made.
        if ( cp.segBefore != null ) {
            cp.segBefore.routePts.clear();
            cp.segBefore.updateMeasurements(RoutingProfile.fromId(currentProfile));
            computeRoute(cp.segBefore, view) ;
        }

        if ( cp.segAfter != null ) {
            cp.segAfter.routePts.clear();
            cp.segAfter.updateMeasurements(RoutingProfile.fromId(currentProfile));
            computeRoute(cp.segAfter, view) ;
        }
    }

    /**
     * Only control points respond to a tap: the map pans to the point and the point becomes the
     * selection. A tap on a midpoint does nothing.
     */
    private void onMarkerTap(final MapView view) {
        if ( dragged instanceof Route.ControlPoint ) {
            view.getController().animateTo(dragged);
            route.selected = (Route.ControlPoint) dragged ;
            model.selectionChanged(true);
            view.invalidate();
        }
    }

    /**
     * The elevation query runs in the background and updates the stats again when it returns.
     * Routing is requested only when route.addPoint returns a new segment.
     */
    public void addPoint(GeoPoint gp, final MapView view) {

        Log.i(TAG, String.format("%f, %f", gp.getLatitude(), gp.getLongitude()));

        saved = route.clone();

        Route.ControlPoint cp = new Route.ControlPoint(gp.getLatitude(), gp.getLongitude());
        Route.Segment added = route.addPoint(cp);
        queryElevation(cp);

        if ( added != null ) {
            computeRoute(added, view) ;
        }
        // The stats are refreshed before the pre-edit snapshot is pushed.
        model.updateRoute(route.computeStats()) ;
        model.push(saved);
        view.invalidate();
    }

    /**
     * The point is taken from the coordinates of the release event, not from the touch-down
     * position in lastTapped.
     */
    void onAddMarker(MotionEvent event, MapView view) {
        Projection proj = view.getProjection();
        GeoPoint gp = (GeoPoint) proj.fromPixels((int) event.getX(), (int) event.getY(), null);

        addPoint(gp, view);
    }

    /**
     * Adds two points in order; only the segment returned by the second addPoint is routed.
     */
    public void initFromTo(GeoPoint from, GeoPoint to, final MapView view) {

        Route.ControlPoint cp1 = new Route.ControlPoint(from.getLatitude(), from.getLongitude());
        Route.ControlPoint cp2 = new Route.ControlPoint(to.getLatitude(), to.getLongitude());

        saved = route.clone();
        route.addPoint(cp1);
        queryElevation(cp1);

        Route.Segment added = route.addPoint(cp2);
        queryElevation(cp2);

        if ( added != null ) {
            computeRoute(added, view) ;
        }
        model.updateRoute(route.computeStats()) ;
        model.push(saved);

        // The box is built from the minimum and maximum of both points, so it is valid whichever
        // point lies further north or east.
        double minLat = Math.min(from.getLatitude(), to.getLatitude());
        double minLon = Math.min(from.getLongitude(), to.getLongitude());
        double maxLat = Math.max(from.getLatitude(), to.getLatitude());
        double maxLon = Math.max(from.getLongitude(), to.getLongitude());

        Log.i(TAG, String.format("%f %f %f %f", minLat, maxLat, minLon, maxLon));

        // BoundingBox takes north, east, south, west. The map fits the box without animation, with
        // a 64-pixel border and a zoom level of at most 18.
        view.zoomToBoundingBox(new BoundingBox(maxLat, maxLon, minLat, minLon), false, 64, 18.0, 0L) ;
    }

    /**
     * The callback is applied only when the result holds exactly one coordinate; its altitude is
     * copied onto the control point, and the stats are recomputed for whatever route is current
     * when the callback runs.
     */
    private void queryElevation(final Route.ControlPoint cp) {
        elevationDownloader.query(cp, new OnlineElevationFetcher.Callback() {
            @Override
            public void onElevationDownload(OnlineElevationFetcher.Result result) {
                if ( result != null && result.coords.size() == 1 ) {
                    GeoPoint gp = result.coords.get(0);
                    cp.setAltitude(gp.getAltitude());
                    model.updateRoute(route.computeStats());
                }
            }
        });
    }

    /**
     * The handler is a two-state machine. When dragged is non-null it handles the drag; otherwise
     * it looks for marker hits and taps on the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mv) {
        if (!isEnabled()) {
            return false;
        }

        final Projection projection = mv.getProjection();

        ViewConfiguration vc = ViewConfiguration.get(mv.getContext());
        int tapTolerance = vc.getScaledTouchSlop();


        // In drag mode only ACTION_UP and ACTION_MOVE are consumed; every other action returns
        // false.
        if ( dragged != null ) { // drag mode
            if ( event.getAction() == MotionEvent.ACTION_UP ) {
                float x1 = event.getX() ;
                float y1 = event.getY() ;

                // When the finger moved no more than the touch slop, the gesture counts as a tap
                // on the marker; otherwise the drag is committed. Both paths then leave drag mode.
                if ( isSingleTap(startX, startY, x1, y1, tapTolerance) ) {
                    onMarkerTap(mv);
                    dragged = null ;
                }
                else {
                    onDragEnd(mv);
                    dragged = null ;
                }

                return true ;
            }
            else if ( event.getAction() == MotionEvent.ACTION_MOVE ) { // drag events
                // The same dragCenter object is filled in place on every move, so there is no
                // allocation per event.
                projection.fromPixels((int) event.getX(), (int) event.getY(), dragCenter);
                onDragMove(mv);
                return true ;
            }
            else
                return false ;



        } else { // normal mode

            // A hit on ACTION_DOWN enters drag mode; a miss records the start of a possible tap.
            if ( event.getAction() == MotionEvent.ACTION_DOWN) {

                GeoPoint targetMarker = hitTest(event, mv.getProjection());

                if ( targetMarker != null ) { // a marker has been hit, go into drag mode

                    // The snapshot is taken before any change, so onDragEnd can push the state
                    // from before the drag.
                    saved = route.clone();
                    dragged = targetMarker;
                    // A midpoint hit clears the selection, because only control points can be
                    // selected.
                    route.selected = ( targetMarker instanceof Route.ControlPoint ) ? (Route.ControlPoint) targetMarker : null ;
                    startX = event.getX();
                    startY = event.getY();

                    return true ; // we have definitely hit a marker
                }

                // otherwise remember the tap position
                startX = event.getX();
                startY = event.getY() ;
                // The touch-down position is also kept in geographic coordinates in lastTapped.
                projection.fromPixels((int) event.getX(), (int) event.getY(), lastTapped);
                hasTap = true ;
            }
            else if ( event.getAction() == MotionEvent.ACTION_UP && hasTap ) {
                float x1 = event.getX() ;
                float y1 = event.getY() ;
                // Only a release close to the touch-down position adds a point, so panning the map
                // does not add one.
                if ( isSingleTap(startX, startY, x1, y1, tapTolerance) ) {
                    onAddMarker(event, mv);
                    return true;
                }
            } else
                route.selected = null ;

            // This is reached after a touch-down that missed, after a release that was not a tap,
            // and after any other action, which also clears the selection. Returning false lets
            // the map handle panning and zooming.
            return false ;
        }
    }


    /**
     * The circle is drawn only when its bounding square meets the canvas clip; the fill goes down
     * first, then the outline over it.
     */
    private void drawPoint(Canvas canvas, GeoPoint gp, Paint fillPaint, Paint strokePaint, float radius, Projection projection) {
        Rect clip = canvas.getClipBounds();

        Point point = projection.toPixels(gp, null) ;

        if ( clip.intersects(point.x -(int)radius, point.y-(int)radius, point.x + (int)radius, point.y + (int)radius) ) {
            canvas.drawCircle(point.x, point.y, radius, fillPaint);
            canvas.drawCircle(point.x, point.y, radius, strokePaint);
        }
    }

    /**
     * The distance label is measured along the great circle between the two points and raised by
     * the route line width.
     */
    private void drawDragLine(Canvas canvas, GeoPoint gp1, GeoPoint gp2, Projection projection) {
        Rect clip = canvas.getClipBounds();

        Point p1 = projection.toPixels(gp1, null) ;
        Point p2 = projection.toPixels(gp2, null) ;

        int d = (int) linePaint.getStrokeWidth() ;

        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, dragLinePaint);

        drawLabel(canvas, p1, p2, Format.distanceShort(ctx,(float) gp1.distanceToAsDouble(gp2)), d);

    }

    /**
     * A segment with routed points is drawn as a polyline through them; a segment without them is
     * drawn as a straight line between its endpoints.
     */
    private void drawLine(Canvas canvas, Route.Segment seg, Projection projection) {

        Rect clip = canvas.getClipBounds();

        if ( !seg.routePts.isEmpty() ) {
            Path path = new Path();

            Point pt = new Point(0, 0) ;

            for (GeoPoint gp: seg.routePts) {
                projection.toPixels(gp, pt);

                // The first projected point starts the path and each later point extends it.
                if( path.isEmpty() )
                    path.moveTo(pt.x, pt.y );
                else
                    path.lineTo(pt.x, pt.y);
            }

            canvas.drawPath(path, linePaint);
        }
        else {
            Point p1 = projection.toPixels(seg.p1, null);
            Point p2 = projection.toPixels(seg.p2, null);

            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
        }

    }

    /**
     * atan2 works in screen coordinates, where y points down. Angles beyond ±90° are turned by
     * 180° so the text never reads upside down; for example, 135° becomes 315°, the same direction
     * as −45°.
     */
    private void drawLabel(Canvas canvas, Point pt1, Point pt2, String label, int offset) {
        double angle = Math.atan2(pt2.y - pt1.y, pt2.x - pt1.x) ;

        int midX = (pt1.x + pt2.x)/2 ;
        int midY = (pt1.y + pt2.y)/2 ;

        if ( angle < - Math.PI / 2.0 || angle > Math.PI / 2.0 )
            angle = Math.PI + angle ;

        // get label width

        Rect r = new Rect() ;
        labelPaintFront.getTextBounds(label, 0, label.length(), r);

        // Shifting left by half the text width centres the label on the midpoint; the offset then
        // lifts it above the line.
        int lblX = -r.width()/2 ;

        canvas.save();
        canvas.translate(midX, midY);             // translate to the midpoint of the line
        canvas.rotate((float)Math.toDegrees(angle));       // rotate according to this line
        canvas.translate(lblX, -offset);
        canvas.drawText(label, 0, 0, labelPaintBack);
        canvas.drawText(label, 0, 0, labelPaintFront);
        canvas.restore();
    }

    /**
     * With a routed midpoint index, the label sits on the routed piece from that index to the next
     * one, so index + 1 must be a valid position in routePts.
     */
    private void drawLineLabels(Canvas canvas, Route.Segment seg, Projection projection) {

        Rect clip = canvas.getClipBounds();

        Point p1 = new Point() ;
        Point p2 = new Point() ;

        if ( seg.routeMidPointIdx != -1 ) {
            p1 = projection.toPixels(seg.routePts.get(seg.routeMidPointIdx), p1);
            p2 = projection.toPixels(seg.routePts.get(seg.routeMidPointIdx + 1), p2);
        }
        else {
            p1 = projection.toPixels(seg.p1, p1);
            p2 = projection.toPixels(seg.p2, p2);
        }

        // The label is drawn only when at least one end of its line piece lies inside the clip.
        if ( clip.contains(p1.x, p1.y) || clip.contains(p2.x, p2.y)) {
            drawLabel(canvas, p1, p2, Format.distanceShort(ctx, (float) seg.length()), (int)(markerRadiusSmallDp + markerStrokePaint.getStrokeWidth()));
        }

    }


    // draw on a canvas, taking into account the current projection
    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {

        // Later layers paint over earlier ones: lines, then control points, midpoints, labels, the
        // drag preview, the highlight and finally the centre icon.
        for( Route.Segment segment : route.segments ) {
            drawLine(canvas, segment, projection);
        }

        for( GeoPoint pt : route.points ) {
            // The selection is matched by identity, so only the exact object stored in
            // route.selected is filled in the selected colour.
            if ( pt == route.selected )
                drawPoint(canvas, pt, selectedFillPaint, markerStrokePaint, markerRadiusLargeDp, projection );
            else
                drawPoint(canvas, pt, markerFillPaint, markerStrokePaint, markerRadiusLargeDp, projection );
        }

        for( Route.Segment segment : route.segments ) {
            drawPoint(canvas, segment.getMidPoint(), markerFillPaint, markerStrokePaint, markerRadiusSmallDp, projection );
        }

        for( Route.Segment segment : route.segments ) {
            drawLineLabels(canvas, segment, projection);
        }

        // A dragged midpoint shows dashed lines to both ends of its segment; a dragged control
        // point shows them to the far end of each neighbouring segment that exists.
        if ( dragged != null ) {
            if ( dragged instanceof Route.MidPoint ) {
                Route.MidPoint mp = (Route.MidPoint)dragged ;
                drawDragLine(canvas, mp.seg.p1, dragCenter, projection) ;
                drawDragLine(canvas, dragCenter, mp.seg.p2, projection) ;
            } else {
                Route.ControlPoint cp = (Route.ControlPoint) dragged ;
                if ( cp.segBefore != null )
                    drawDragLine(canvas, cp.segBefore.p1, dragCenter, projection);
                if ( cp.segAfter != null )
                    drawDragLine(canvas, dragCenter, cp.segAfter.p2, projection);
            }
        }

        // A highlight set through highlighPoint is drawn as a filled circle with an outline; a
        // null value draws nothing.
        if ( highlight != null ) {
            Point pt = projection.toPixels(highlight, null) ;

            canvas.drawCircle(pt.x, pt.y, highlightCircleRadius, highlightCirclePaint);
            canvas.drawCircle(pt.x, pt.y, highlightCircleRadius, highlightCircleOutline);
        }

        // The icon is centred on the canvas at its intrinsic size; for odd sizes, integer division
        // makes the bounds one pixel smaller.
        int cx = canvas.getWidth() / 2 ;
        int cy = canvas.getHeight() / 2 ;

        int w = centerIcon.getIntrinsicWidth();
        int h = centerIcon.getIntrinsicHeight();

        int x0= cx - w / 2 ;
        int y0 = cy - h / 2 ;

        centerIcon.setBounds(x0, y0, cx + w / 2, cy + h / 2);
        centerIcon.draw((canvas));
    }

    /**
     * When route.deleteSelected returns a segment, that segment is routed; the pre-delete snapshot
     * is then pushed and the ViewModel is told the selection is gone.
     */
    public void deleteSelected() {

        saved = route.clone();

        Route.Segment added = route.deleteSelected() ;

        if ( added != null ) {
            MapActivity activity = (MapActivity) ctx ;
            MapView mapView = activity.mapView ;

            computeRoute(added, mapView);
        }

        model.push(saved);
        model.selectionChanged(false);
    }

    /**
     * Passing null clears the highlight circle on the next redraw.
     */
    public void highlighPoint(GeoPoint gp) {
        highlight = gp ;

        MapActivity activity = (MapActivity) ctx ;
        activity.mapView.invalidate();
    }

    /**
     * The local saved snapshot hides the field, so a snapshot held for a drag in progress is not
     * overwritten.
     */
    public void reverseRoute()  {
        Route saved = route.clone();
        route.reverse();
        model.push(saved);
    }

    public void clearRoute() {
        Route saved = route.clone();
        route.clear() ;
        model.push(saved);
    }

    public Route getRoute() {
        return route ;
    }

    /**
     * The new profile affects only later computeRoute and updateMeasurements calls; segments that
     * are already routed keep their points.
     */
    public void setProfile(int profileId) {
        currentProfile = profileId ;
    }

    int currentProfile ;

    Context ctx;
    float startX, startY ;

    /**
     * saved holds the pre-edit clone that is pushed to the ViewModel once an edit finishes.
     */
    Route route = null, saved = null ;

    RouteEditViewModel model ;

    private final static String TAG = "TrackDrawOverlay";

    /**
     * The constants give the map scale in metres per pixel for 256-pixel tiles; the 20-pixel
     * half-width sets the hit radius of hitTest.
     */
    private static final double EARTH_RADIUS_METERS = 6378137.0;
    private static final int TILE_SIZE = 256;
    private static final int MARKER_HALF_WIDTH_PXL = 20;

    /**
     * A non-null value means drag mode; it holds either a control point or a midpoint.
     */
    GeoPoint dragged = null ;

    final float lineWidthDp = 4.0f ;
    final float dragLineWidthDp = 2.0f ;
    float markerRadiusLargeDp = 8f;
    float markerRadiusSmallDp = 4f;
    float highlightCircleRadius = 6 ;

    /**
     * dragCenter is filled in place by projection.fromPixels during a drag and read by draw and
     * onDragEnd.
     */
    private GeoPoint dragCenter = new GeoPoint(0.0, 0.0);
    private GeoPoint lastTapped = new GeoPoint(0.0, 0.0), highlight = null ;
    /**
     * hasTap is set on a touch-down that misses every marker, and a release can add a point only
     * when it is true.
     */
    boolean hasTap = false ;


    private final Paint linePaint, dragLinePaint, labelPaintBack, labelPaintFront ;
    private final Paint markerFillPaint, markerStrokePaint, highlightCircleOutline, selectedFillPaint;
    private final Paint highlightCirclePaint ;
    private final Drawable centerIcon ;
    private OnlineElevationFetcher elevationDownloader ;
    private RoutingEngine routingEngine ;
}
