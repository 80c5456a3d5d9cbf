/*
 * Draws public topic locations as square letter icons from zoom 10, with labels above zoom 16. The
 * positions come from messages pushed in through updateLocation or updateLocations, not from a
 * database. Each message is stored under its name, either replacing the previous message for that
 * name or creating a new entry with an icon, and every update requests a redraw. draw, hitTest and
 * both update methods lock the same object, so the map does not change while it is drawn or
 * searched. A tap within about 20 screen pixels of a topic sends its message to the callback.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.ui.LetterDrawable;
import com.misanix.hellaspath.utils.Units;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mapsforge.core.graphics.Position;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class LiveTrackingPublicOverlay extends Overlay {

    public interface OnTapCallback {
        public void onTopicClicked(UserLocationMsg msg);
    }


    public static class User {
        public String publicTopic = null;
        public UserLocationMsg msg;
        public LetterDrawable drawable;
    }


    private static final String TAG = "LiveTrackingPublicOverlay";
    private DroidMapView mapView;
    private int minZoomLevel = 10 ;
    /**
     * Keyed by message name, so messages with the same name share one entry and icon, and the
     * later message replaces the earlier position.
     */
    Map<String, User> users = new HashMap<>() ;
    MarkerPainter markerPainter;
    Paint labelPaintFront, labelPaintBack ;
    OnTapCallback callback = null;

    public LiveTrackingPublicOverlay(DroidMapView mapView, OnTapCallback callback) {
        this.mapView = mapView ;
        this.callback = callback;

        markerPainter = new MarkerPainter(mapView.getContext());

        labelPaintFront = new Paint();
        labelPaintFront.setColor(Color.BLACK) ;
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(Units.dpToPixels(Application.getContext(), 16));

        labelPaintBack = new Paint(labelPaintFront);
        labelPaintBack.setColor(Color.WHITE);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setStrokeWidth(mapView.getResources().getDimension( R.dimen.label_text_halo ));
    }

    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        double zoomLevel = projection.getZoomLevel();
        if (zoomLevel < minZoomLevel) return;

        markerPainter.clear();

        BoundingBox box = projection.getBoundingBox();

        Point point = new Point();


        // Nothing is fetched here; only positions already pushed through the update methods are
        // drawn, filtered to the visible box.
        for (User user: users.values() ) {
            GeoPoint pt = user.msg.coords ;

            if (!box.contains(pt)) continue ;

            projection.toPixels(pt, point) ;

            int px = point.x, py = point.y ;

            // Icons are 32 dp square and centered on the position; at 3x density that is 96 px
            // with anchor (48, 48).
            int size = Math.round(Units.dpToPixels(Application.getContext(), 32)) ;
            int anchorX = Math.round(size * 0.5f );
            int anchorY = Math.round(size * 0.5f );

            markerPainter.drawIcon(canvas, user.drawable, px, py, size, size, anchorX, anchorY);

            if ( projection.getZoomLevel() > 16 ) {
                // The label is offset from the point by half the icon plus 8 px, so 56 px for a 96
                // px icon.
                int offsetY = Math.min(size - anchorX, size - anchorY) + 8;
                markerPainter.drawLabel(canvas, user.msg.name, px, py, labelPaintFront, labelPaintBack, Position.AUTO, false, offsetY);
            }
        }
    }

    /**
     * Sets up the icon like the group overlay but square, and stores it under the message name;
     * this method does not lock, and only the synchronized update methods call it.
     */
    void createUser(UserLocationMsg msg) {
        User user = new User();

        LetterDrawable drawable = new LetterDrawable();
        drawable.setLetter(msg.name);
        drawable.setHash(msg.name.hashCode());
        drawable.setCircle(false);
        drawable.setScale(0.8f);

        user.msg = msg;
        user.drawable = drawable;

        this.users.put(msg.name, user);
    }


    public synchronized User hitTest(MotionEvent event, Projection projection) {
        GeoPoint geoPoint = (GeoPoint) projection.fromPixels((int) event.getX(), (int) event.getY());

        double latitude = geoPoint.getLatitude();

        // earth circumference (m) at this latitude
        double radius = 2 * Math.PI * 6378137.0 * Math.cos(latitude * Math.PI / 180);
        // Meters per pixel for 256-pixel tiles; at latitude 60 and zoom 10 it is about 156,543 ×
        // 0.5 / 1024 ≈ 76 m, so the 20-pixel tolerance is about 1.5 km.
        double metersPerpix = radius / (Math.pow(2, projection.getZoomLevel()) * 256);

        double tolerance = 20 * metersPerpix ;

        // Returns the first match in map iteration order, not the nearest topic.
        for ( User user : users.values() ) {
            GeoPoint pt = user.msg.coords;
            double distance = pt.distanceToAsDouble(geoPoint);

            if (distance < tolerance ) {
                return user;
            }
        }

        return null ;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        if ( !isEnabled() ) return false;

        Projection projection = mapView.getProjection();

        User user = hitTest(event, projection);

        if ( user == null ) return false ;

        // Without a callback a hit returns false, so the tap passes on to other overlays.
        if ( callback != null ) {
            callback.onTopicClicked(user.msg);
            return true ;
        }

        return false ;
    }

    public void updateLocation(UserLocationMsg msg) {
        synchronized (this) {
            // An existing entry keeps its icon and only takes the newer message.
            if (users.containsKey(msg.name)) {
                users.get(msg.name).msg = msg;
            } else
                createUser(msg);

            // invalidate only schedules a redraw, and that later draw waits for this lock, so it
            // sees the finished update.
            mapView.invalidate();
        }

    }

    public void updateLocations(List<UserLocationMsg> msgList) {

        synchronized (this) {

            // Messages are applied in list order, so when a name repeats the last message in the
            // list wins; one invalidate follows the whole batch.
            for (UserLocationMsg msg : msgList) {
                if (users.containsKey(msg.name)) {
                    users.get(msg.name).msg = msg;
                } else
                    createUser(msg);
            }

            mapView.invalidate();
        }
    }
}
