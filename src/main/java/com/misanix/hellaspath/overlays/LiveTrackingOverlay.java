/*
 * Draws other users' live positions as colored letter markers and passes a tap on one of them to a
 * callback. Messages arrive through updateLocation or updateLocations. A User is created the first
 * time a name appears; after that, only its latest message is replaced, and then the map is
 * invalidated. draw, hitTest and both update methods hold the overlay's monitor, so updates from
 * another thread cannot interleave with drawing or hit testing. Users are keyed by message name,
 * and that name also picks their colors.
 */
package com.misanix.hellaspath.overlays;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.live.LiveTrackingMessage;
import com.misanix.hellaspath.ui.DroidMapView;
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

public class LiveTrackingOverlay extends Overlay  {

    private static final String TAG = "LiveTrackingOverlay";

    /**
     * Per-user state: the latest message, its marker drawable, the topic it came from, and the
     * chosen fill and text colors.
     */
    public static class User {
        public LiveTrackingMessage msg ;
        public LetterDrawable drawable  ;
        public String publicTopic ;
        public int fillColor ;
        public int textColor ;
    }


    /**
     * Reads two parallel color arrays from resources. Both are indexed with the same value, which
     * is bounded by the fill array, so the text array must be at least as long.
     */
    public LiveTrackingOverlay(DroidMapView mapView, OnTapCallback callback){
        this.mapView = mapView ;
        this.callback = callback ;

        markerPainter = new MarkerPainter() ;

        Resources resources = mapView.getContext().getResources();
        // Obtain marker fill colours
        TypedArray typedArray = resources.obtainTypedArray(R.array.user_icon_colors);
        markerColors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++)
            markerColors[i] = typedArray.getColor(i, 0);
        typedArray.recycle();

        typedArray = resources.obtainTypedArray(R.array.user_icon_text_colors);
        labelColors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++)
            labelColors[i] = typedArray.getColor(i, 0);
        typedArray.recycle();

        labelPaintFront = new Paint();
        labelPaintFront.setColor(Color.BLACK) ;
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(Units.dpToPixels(Application.getContext(), 16));

        // Copies the front paint's text size, then differs only in white color, stroke style and
        // halo width.
        labelPaintBack = new Paint(labelPaintFront);
        labelPaintBack.setColor(Color.WHITE) ;
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.label_text_halo));

    }

    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {

        // Below zoom 10, no users are drawn at all.
        if ( projection.getZoomLevel() < minZoomLevel ) return ;

        markerPainter.clear();

        BoundingBox boundingBox = projection.getBoundingBox();

        Point pixelPoint = new Point() ;

        for ( User user: users.values() ) {
            GeoPoint geoPoint = new GeoPoint(user.msg.lat, user.msg.lon );
            // Users outside the visible box are skipped before projecting.
            if ( !boundingBox.contains(geoPoint) ) continue;

            // One Point is reused across users; toPixels fills it in place.
            projection.toPixels(geoPoint, pixelPoint);

            int pointX = pixelPoint.x;
            int pointY = pixelPoint.y;

            // The marker is 32 dp square with its hot spot at the center, so at 3x density it is
            // 96 px with offsets of 48 px.
            int markerS = Math.round(Units.dpToPixels(Application.getContext(), 32));

            float xHot = 0.5f * markerS ;
            float yHot = 0.5f * markerS ;

            // draw marker
            int xShift = Math.round(xHot);
            int yShift = Math.round(yHot);
            markerPainter.drawIcon(canvas, user.drawable, pointX, pointY, markerS, markerS, xShift, yShift);

            // draw label only when zoomed in
            if ( projection.getZoomLevel() > 16.0 ) {
                // Puts the label beyond the marker edge; with a 96 px marker and 48 px offsets,
                // labelShift is 48 + 8 = 56 px.
                int labelShift = Math.min(markerS - xShift, markerS - yShift) + 8;
                markerPainter.drawLabel(canvas, user.msg.name, pointX, pointY, labelPaintFront, labelPaintBack, Position.AUTO, labelShift);
            }

        }

    }

    /**
     * Callers must hold the overlay's lock, and both update methods do.
     */
    void createUser(LiveTrackingMessage msg, String publicTopic) {
        User user = new User() ;

        // hashCode may be negative, so the remainder is made non-negative. For example, -3 becomes
        // 3, which always stays below markerColors.length; the same name always gets the same
        // colors.
        int idx = Math.abs(msg.name.hashCode() % markerColors.length);
        int fillColor = markerColors[idx];
        int textColor = labelColors[idx];
        Log.i(TAG, String.valueOf(fillColor));

        LetterDrawable drawable = new LetterDrawable();
        drawable.setLetter(msg.name);
        drawable.setFillColor(fillColor);
        drawable.setTextColor(textColor);
        drawable.setCircle(true);
        drawable.setScale(.8f);

        user.msg = msg ;
        user.drawable = drawable ;
        user.fillColor = fillColor ;
        user.textColor = textColor ;
        user.publicTopic = publicTopic ;

        userColorMap.put(msg.name, idx) ;
        users.put(msg.name, user);
    }

    /**
     * Returns the first user, in map order, whose position lies within 20 pixels of ground
     * distance of the tap point, or null.
     */
    public synchronized User hitTest(MotionEvent event, Projection projection) {
        GeoPoint curr = (GeoPoint) projection.fromPixels((int)event.getX(), (int)event.getY());

        // ground resolution in meters per pixel at this latitude and zoom
        double unit = Math.cos(curr.getLatitude()*Math.PI/180.0) * 2.0 * Math.PI * 6378137.0 / (256.0* Math.pow(2.0, projection.getZoomLevel()));

        for ( User user: users.values() ) {

            GeoPoint pt = new GeoPoint(user.msg.lat, user.msg.lon);
            double distance = pt.distanceToAsDouble(curr);
            // At zoom 16 and latitude 38, unit is about 1.88 m, so any user within about 37.6 m
            // matches.
            if (distance < 20.0 * unit) {
                return user;
            }
        }

        return  null ;
    }

    /**
     * The tap is consumed only when a user was hit and a callback is set; otherwise it returns
     * false so the event passes on.
     */
    @Override
    public boolean onSingleTapConfirmed( MotionEvent event, MapView mapView) {
        if (!isEnabled()) return false;
        Projection projection = mapView.getProjection();

        User user = hitTest(event, projection) ;

        if ( user == null ) return false ;

        if ( callback != null ) {
            callback.onUserClicked(user);
            return true ;
        }

        return false ;
    }

    public interface OnTapCallback {
        void onUserClicked(User user) ;
    }

    /**
     * publicTopic is stored only when the user is first created; later messages replace just the
     * message, and each call requests a redraw.
     */
    public void updateLocation(LiveTrackingMessage msg, String publicTopic){

        synchronized (this) {
            if (users.containsKey(msg.name)) {
                User user = users.get(msg.name);
                user.msg = msg;
            } else
                createUser(msg, publicTopic);

            mapView.invalidate();
        }
    }

    /**
     * Batch form: new users take each message's own topic, and the map is invalidated once after
     * the whole list.
     */
    public void updateLocations(List<LiveTrackingMessage> messages) {

        synchronized (this) {

            for(LiveTrackingMessage msg: messages) {
                if (users.containsKey(msg.name)) {
                    User user = users.get(msg.name);
                    user.msg = msg;
                } else
                    createUser(msg, msg.topic);
            }

            mapView.invalidate();
        }

    }


    MarkerPainter markerPainter ;
    OnTapCallback callback ;
    /**
     * Keyed by user name, so two senders with the same name share one marker.
     */
    Map<String, User> users = new HashMap<>() ;
    Map<String, Integer> userColorMap = new HashMap<>();
    Paint labelPaintFront, labelPaintBack ;


    /**
     * Users are hidden when the projection's zoom is below this.
     */
    private int minZoomLevel = 10 ;
    private int[] markerColors ;
    private int[] labelColors ;

    private DroidMapView mapView;
}
