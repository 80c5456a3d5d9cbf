/*
 * Draws the device position on an osmdroid map as a centre dot and an accuracy circle, styled by
 * the runtime type of the held Location: a dashed 8/4 outline for LastKnownLocation, a dashed 4/4
 * outline for CurrentLocation, and otherwise a filled solid circle with an optional marker rotated
 * to the bearing. The constructor builds every paint and converts the dp constants to pixels once,
 * so draw only does projection and canvas work. setLocation and draw synchronize on the overlay,
 * so a frame never sees the location replaced partway through. setLocation then invalidates the
 * map view to schedule the next frame.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.core.graphics.drawable.DrawableCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.model.CurrentLocation;
import com.misanix.hellaspath.model.LastKnownLocation;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class LocationOverlay extends Overlay {

    /**
     * Sizes here are in dp and become pixels in the constructor; markerSize is the side of the
     * square bearing marker.
     */
    private static int markerSize = 24;

    private static float strokeWidth = 2f;
    private static float minRadius = 8; // in logical px

    private static float minBearingAccuracy = 20;
    private static float maxRadius = 128; // in logical px
    private static float innerRadius = 4f; // in logical px

    /**
     * Null until setLocation is called; draw does nothing while it is null.
     */
    private Location location;

    private Paint circleStrokeCurrent;
    private Paint circleStrokeFixed;
    private Paint circleStrokeLastKnown;
    private Paint circleFillFixed;

    private Drawable marker;

    private boolean showBearing = true;

    private float minRadiusPixels;
    private float maxRadiusPixels;
    private float markerSizePixels;
    private float innerRadiusPixels;

    private DroidMapView mapView;

    public LocationOverlay(Context ctx, DroidMapView mapView, int markerId) {

        this.mapView = mapView;

        // mutate gives this overlay its own drawable state, so the tint below does not change
        // other users of the same resource.
        marker = ctx.getResources().getDrawable(markerId).mutate();

        DrawableCompat.setTint(marker, ctx.getResources().getColor(R.color.location_overlay_circle_outline));

        circleFillFixed = new Paint();
        circleFillFixed.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_fill));
        circleFillFixed.setStyle(Paint.Style.FILL);

        circleStrokeFixed = new Paint();
        circleStrokeFixed.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        circleStrokeFixed.setStyle(Paint.Style.STROKE);
        circleStrokeFixed.setStrokeWidth(Units.dpToPixels(ctx, strokeWidth));

        circleStrokeLastKnown = new Paint();
        circleStrokeLastKnown.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        circleStrokeLastKnown.setStyle(Paint.Style.STROKE);
        // A dash pattern of 8 dp drawn and 4 dp gap tells a last known position apart from the 4/4
        // pattern used for the current one.
        float [] intervals = { Units.dpToPixels(ctx, 8), Units.dpToPixels(ctx, 4) };
        circleStrokeLastKnown.setPathEffect(new DashPathEffect(intervals, 0));
        circleStrokeLastKnown.setStrokeWidth(Units.dpToPixels(ctx, strokeWidth));




        circleStrokeCurrent = new Paint();
        circleStrokeCurrent.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        circleStrokeCurrent.setStyle(Paint.Style.STROKE);
        float [] intervals2= { Units.dpToPixels(ctx, 4), Units.dpToPixels(ctx, 4) };
        circleStrokeCurrent.setPathEffect(new DashPathEffect(intervals2, 0));
        circleStrokeCurrent.setStrokeWidth(Units.dpToPixels(ctx, strokeWidth));

        minRadiusPixels = Units.dpToPixels(ctx, minRadius);
        maxRadiusPixels = Units.dpToPixels(ctx, maxRadius);
        markerSizePixels = Units.dpToPixels(ctx, markerSize);
        innerRadiusPixels = Units.dpToPixels(ctx, innerRadius);
    }

    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        // Don't do anything if we don't have a location
        if (location == null) {
            return;
        }

        // Don't do anything if the location is not contained in current bounding box
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        // A position outside the visible box draws nothing, not even a partly visible circle.
        if (!projection.getBoundingBox().contains(point)) {
            return;
        }

        // Calculate the radius for the accuracy circle
        Point pt = projection.toPixels(point, null);
        // Accuracy in metres becomes a pixel radius at the current zoom and is then clamped
        // between the minimum and maximum radius; without accuracy the maximum is used. For
        // example, if the conversions give a 16 px minimum, a 256 px maximum and 5 px for the
        // accuracy, the circle gets 16 px, while 400 px would be cut to 256.
        double radius = Math.max(
                location.hasAccuracy() ? (projection.metersToPixels(location.getAccuracy())) : maxRadiusPixels,
                minRadiusPixels
        );
        radius = Math.min(radius, maxRadiusPixels);

        int x  = pt.x;
        int y  = pt.y;


        if ( location instanceof LastKnownLocation ) {
            canvas.drawCircle(x, y, (int)innerRadius, circleStrokeFixed);
            canvas.drawCircle(x, y, (int)radius, circleStrokeLastKnown);
        }
        else if ( location instanceof CurrentLocation ) {
            canvas.drawCircle(x, y, (int) innerRadius, circleStrokeFixed);
            canvas.drawCircle(x, y, (int) radius, circleStrokeCurrent);
        }
        // Filled accuracy circle, plus the bearing marker when available
        else {
            canvas.drawCircle(x, y, (int) innerRadius, circleStrokeFixed);
            // The fill is drawn before the stroke so the outline stays visible on top.
            canvas.drawCircle(x, y, (int) radius, circleFillFixed);
            canvas.drawCircle(x, y, (int) radius, circleStrokeFixed);

            if (showBearing && location.hasBearing()) {
                // A square of markerSizePixels centred on the position, so the rotation below
                // turns the marker about its own centre.
                marker.setBounds((int) (x - markerSizePixels / 2), (int) (y - markerSizePixels / 2),
                        (int) (x + markerSizePixels / 2), (int) (y + markerSizePixels / 2));


                float rotation = location.getBearing();

                // save and restore keep the bearing rotation from affecting later drawing on the
                // same canvas.
                canvas.save();
                canvas.rotate(rotation, x, y);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    public void setLocation(Location location) {
        synchronized (this) {
            this.location = location;
            // Triggers a redraw so the new position appears without waiting for other map changes.
            mapView.invalidate();
        }
    }
}
