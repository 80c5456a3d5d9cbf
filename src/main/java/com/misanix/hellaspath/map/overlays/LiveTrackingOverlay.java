/*
 * osmdroid overlay that draws live-tracked users as circular letter markers, keyed by the name in
 * their messages. updateLocation and updateLocations add new users or refresh existing ones, then
 * invalidate the map. draw paints the users inside the viewport from zoom 10 and adds name labels
 * above zoom 16. onSingleTapConfirmed uses hitTest to find a user near the tap and passes it to
 * the callback. draw, hitTest and both update methods synchronize on the overlay, so map changes
 * never interleave with drawing or hit testing. createUser is reached only from inside those
 * synchronized blocks.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.live.LiveTrackingMessage;
import com.misanix.hellaspath.map.DroidMapView;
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

public class LiveTrackingOverlay extends Overlay {

    /**
     * Below this zoom level draw returns without painting anything.
     */
    private int minZoomLevel = 10 ;

    private DroidMapView mapView ;
    OnTapCallback callback ;

    private static final String TAG = LiveTrackingOverlay.class.getSimpleName() ;

    public interface OnTapCallback {
        void onUserClicked(User user);
    }

    /**
     * Per-user state: msg is replaced on each update, while the drawable, colors and publicTopic
     * are fixed by the first message for that name.
     */
    public static class User {
        public LiveTrackingMessage msg ;
        public LetterDrawable drawable ;
        public int textColor, fillColor ;
        public String publicTopic = null ;
    }

    /**
     * Keyed by msg.name, so messages carrying the same name update one entry.
     */
    Map<String,User> users = new HashMap<>();
    Map<String, Integer> userColorMap = new HashMap<>();

    MarkerPainter markerPainter ;

    Paint labelPaintFront, labelPaintBack ;
    private int[] markerColors, labelColors;

    public LiveTrackingOverlay(DroidMapView mapView, OnTapCallback callback) {

        this.mapView = mapView;
        this.callback = callback ;
        markerPainter = new MarkerPainter(mapView.getContext());

        Resources res = mapView.getContext().getResources() ;
        // The two color arrays are read in parallel. createUser picks a row modulo the marker
        // array's length and uses it in both, so the text color array needs at least as many
        // entries.
        TypedArray colors = res.obtainTypedArray(R.array.user_icon_colors);
        markerColors = new int[colors.length()] ;
        for ( int i=0 ; i<colors.length() ; i++ )
            markerColors[i] = colors.getColor(i, 0);
        colors.recycle();
        colors = res.obtainTypedArray(R.array.user_icon_text_colors);
        labelColors = new int[colors.length()] ;
        for ( int i=0 ; i<colors.length() ; i++ )
            labelColors[i] = colors.getColor(i, 0);
        colors.recycle();

        labelPaintFront = new Paint();
        labelPaintFront.setColor(Color.BLACK);
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(Units.dpToPixels(Application.getContext(), 16));

        // The copy keeps the black paint's text size, then becomes a white stroke whose width is
        // the halo dimension.
        labelPaintBack = new Paint(labelPaintFront);
        labelPaintBack.setColor(Color.WHITE);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.label_text_halo));
    }

    @Override
    public synchronized void draw(Canvas c, Projection pj) {

        // Do nothing below the minimum zoom level
        if (pj.getZoomLevel() < minZoomLevel) {
            return;
        }

        markerPainter.clear();

        BoundingBox boundingBox = pj.getBoundingBox();
        Point point = new Point();

        for (User userObject : users.values()) {
            LiveTrackingMessage msg = userObject.msg;
            GeoPoint locationLatLon = new GeoPoint(msg.lat, msg.lon);

            // Users outside the visible bounds are skipped before any pixel work.
            if (!boundingBox.contains(locationLatLon)) {
                continue;
            }
            pj.toPixels(locationLatLon, point);

            int tappableX = point.x;
            int tappableY = point.y;

            // The marker is a 32 dp square with both offsets at half its size. At 2 px per dp,
            // size is 64 px and the offsets are 32.
            int size = Math.round(Units.dpToPixels(Application.getContext(), 32));
            float anchorWidth = size * 0.5f ;
            float anchorHeight = size * 0.5f ;

            int leftOffset = Math.round(anchorWidth) ;
            int topOffset = Math.round(anchorHeight);

            markerPainter.drawIcon(c, userObject.drawable,
                    tappableX , tappableY,
                    size, size, leftOffset, topOffset);

            if (pj.getZoomLevel() > 16) { // start drawing labels

                // dx and dy are the marker's remaining half, so the label sits 8 px beyond the
                // marker's edge. With a 64 px marker the gap is 32 + 8 = 40 px.
                int dx = size - leftOffset ;
                int dy = size - topOffset ;

                int labelGap = Math.min(dx, dy) + 8 ;
                markerPainter.drawLabel(c, msg.name, tappableX, tappableY,
                        labelPaintFront, labelPaintBack, Position.AUTO, false, labelGap);
            }
        }

    }



    void createUser(LiveTrackingMessage msg, String sender) {
        User user = new User() ;

        // Java's % keeps the dividend's sign, so a negative hash gives a negative remainder. abs
        // makes it a valid index: hash -7 with 5 colors → -2 → row 2. The same name always maps to
        // the same color.
        int row = Math.abs(msg.name.hashCode() % markerColors.length)  ;

        final int fillColor = markerColors[row] ;
        final int textColor = labelColors[row] ;

        Log.i(TAG, String.valueOf(fillColor));

        LetterDrawable drawable = new LetterDrawable();
        drawable.setLetter(msg.name);
        drawable.setFillColor(fillColor);
        drawable.setTextColor(textColor);
        drawable.setCircle(true);
        drawable.setScale(0.8f);

        user.msg = msg ;
        user.drawable = drawable ;
        user.fillColor = fillColor;
        user.textColor = textColor ;
        // Holds the sender passed in; batch updates pass each message's own topic.
        user.publicTopic = sender ;

        userColorMap.put(msg.name, row);
        users.put(msg.name, user);
    }

    public synchronized User hitTest(@NonNull MotionEvent event, @NonNull Projection projection)
    {

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        GeoPoint tap = (GeoPoint) projection.fromPixels(x, y);

        double latitudeRad = tap.getLatitude() * Math.PI/180.0 ;
        // ground size of one pixel at this latitude and zoom level
        double tileSizeInMeters = Math.cos(latitudeRad) * 2 * Math.PI * 6378137.0 / (Math.pow(2.0, projection.getZoomLevel()) * 256.0) ;
        // A tap counts within 20 pixels' worth of ground distance. At zoom 16 on the equator,
        // 40,075,016 m / (256 × 65536) ≈ 2.39 m per pixel, giving a threshold of about 47.8 m. At
        // 60° latitude it is half that.
        double hitThreshold = tileSizeInMeters * 20;

        // Returns the first user found within the threshold in HashMap order, which is not
        // necessarily the nearest one.
        for (User item : users.values()) {
            LiveTrackingMessage msg = item.msg;
            GeoPoint locationLatLon = new GeoPoint(msg.lat, msg.lon);

            double distance = locationLatLon.distanceToAsDouble(tap) ;
            if ( distance < hitThreshold ) {
                return item ;
            }
        }

        return null ;

    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {

        // Returning false leaves the tap unconsumed for other handlers.
        if (!isEnabled()) {
            return false;
        }

        final Projection pj = mapView.getProjection();

        User hitUser = hitTest(event, pj) ;
        if ( hitUser == null )
            return false ;

        // The tap is consumed only when a user was hit and a callback is set.
        if ( callback != null ) {
            callback.onUserClicked(hitUser);
            return true ;
        }
        else return false ;
    }

    public void updateLocation(LiveTrackingMessage msg, String sender) {

        synchronized (this) {
            // For a known name only the message is swapped; the sender argument is ignored, so
            // publicTopic keeps its first value.
            if ( users.containsKey(msg.name) ) {
                User user = users.get(msg.name) ;
                user.msg = msg ;
            }
            else {
                createUser(msg, sender);
            }

            mapView.invalidate();
        }
    }

    /**
     * Same insert-or-refresh as updateLocation, applied to the whole list under one lock, with a
     * single invalidate at the end.
     */
    public void updateLocations(List<LiveTrackingMessage> messages) {
        synchronized (this) {
            for ( LiveTrackingMessage msg: messages) {
                if (users.containsKey(msg.name)) {
                    User user = users.get(msg.name);
                    user.msg = msg;
                } else
                    createUser(msg, msg.topic);
            }
            mapView.invalidate(); } }
}
