/*
 * Draws group members' last known positions as round letter icons once zoom reaches 10, and adds
 * name labels above zoom 16. On every draw it reads the positions in the visible box from the user
 * locations database. Each user id gets one icon, created the first time the user is seen and kept
 * in a map together with the latest message. hitTest uses that same map, so a single tap within
 * about 20 screen pixels of a known user sends that user's message to the callback.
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
import com.misanix.hellaspath.storage.UserLocationsDatabase;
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

public class LiveTrackingGroupOverlay extends Overlay {

    public interface OnTapCallback {
        public void onUserClicked(UserLocationMsg msg);
    }

    /**
     * Pairs the latest location message of one user with the icon made for that user.
     */
    public static class UserData {
        public UserLocationMsg msg;
        public LetterDrawable drawable;
    }


    private static final String TAG = "LiveTrackingGroupOverlay";
    private DroidMapView mapView;
    private int minZoomLevel = 10 ;
    /**
     * Keyed by message id; draw adds entries and nothing here removes them, so hitTest can still
     * match users who have left the visible box.
     */
    Map<Long, UserData> users = new HashMap<>() ;
    MarkerPainter markerPainter;
    Paint labelPaintFront, labelPaintBack ;
    OnTapCallback callback = null;
    UserLocationsDatabase db = new UserLocationsDatabase(Application.getContext());

    public LiveTrackingGroupOverlay(DroidMapView mapView, OnTapCallback callback) {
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

        // The box is passed as west, south, east, north; each message found updates or creates its
        // cached user, so the map learns about users only while they are in view.
        List<UserLocationMsg> users = db.fetchUsers( box.getLonWest(), box.getLatSouth(), box.getLonEast(), box.getLatNorth() ) ;

        Point point = new Point();

        for (UserLocationMsg msg: users ) {
            GeoPoint pt = msg.coords ;

            // Points returned by the query that lie outside the exact viewport box are skipped.
            if (!box.contains(pt)) continue ;

            UserData user = this.users.get(msg.id);
            if ( user == null ) {
                user = createUser(msg);
            }
            else
                user.msg = msg ;
            projection.toPixels(pt, point) ;

            int px = point.x, py = point.y ;

            // Icons are 32 dp square with the anchor at the center, so the position sits in the
            // middle of the icon; at 3x density that is 96 px with anchor (48, 48).
            int size = Math.round(Units.dpToPixels(Application.getContext(), 32)) ;
            int anchorX = Math.round(size * 0.5f );
            int anchorY = Math.round(size * 0.5f );

            markerPainter.drawIcon(canvas, user.drawable, px, py, size, size, anchorX, anchorY);

            if ( projection.getZoomLevel() > 16 ) {
                // The label is offset from the point by half the icon plus 8 px, so 48 + 8 = 56 px
                // for a 96 px icon.
                int offsetY = Math.min(size - anchorX, size - anchorY) + 8;
                markerPainter.drawLabel(canvas, msg.name, px, py, labelPaintFront, labelPaintBack, Position.AUTO, false, offsetY);
            }
        }
    }

    /**
     * Builds a circular letter icon from the user's name, passing the name's hash code to setHash,
     * and registers the user under the message id.
     */
    UserData createUser(UserLocationMsg msg) {
        UserData user = new UserData();

        LetterDrawable drawable = new LetterDrawable();
        drawable.setLetter(msg.name);
        drawable.setHash(msg.name.hashCode());
        drawable.setCircle(true);
        drawable.setScale(0.8f);

        user.msg = msg;
        user.drawable = drawable;

        this.users.put(msg.id, user);

        return user;
    }


    public UserData hitTest(MotionEvent event, Projection projection) {
        // Converts the tap pixel to a coordinate and compares it with every known user in map
        // order, returning the first one within tolerance rather than the nearest.
        GeoPoint geoPoint = (GeoPoint) projection.fromPixels((int) event.getX(), (int) event.getY());

        double latitude = geoPoint.getLatitude();

        // earth circumference (m) at this latitude
        double radius = 2 * Math.PI * 6378137.0 * Math.cos(latitude * Math.PI / 180);
        // Meters per pixel for 256-pixel tiles: at the equator and zoom 0 that is about 156,543 m;
        // at latitude 60 and zoom 10 it is 156,543 × 0.5 / 1024 ≈ 76 m.
        double metersPerpix = radius / (Math.pow(2, projection.getZoomLevel()) * 256);

        // The tolerance is 20 pixels in meters, so about 1.5 km in the latitude-60, zoom-10 case.
        double tolerance = 20 * metersPerpix ;

        for ( UserData user : users.values() ) {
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
        // Taps are ignored while the overlay is disabled.
        if ( !isEnabled() ) return false;

        Projection projection = mapView.getProjection();

        UserData user = hitTest(event, projection);

        if ( user == null ) return false ;

        // Without a callback a hit still returns false, so the tap passes on to other overlays.
        if ( callback != null ) {
            callback.onUserClicked(user.msg);
            return true ;
        }

        return false ;
    }
}
