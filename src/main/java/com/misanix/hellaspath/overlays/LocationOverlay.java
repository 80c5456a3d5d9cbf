/*
 * Draws the device location as an accuracy circle whose outline style shows the kind of fix.
 * setLocation stores the location and invalidates the map. draw, under the same lock, projects the
 * location, turns its accuracy into a pixel radius clamped between a minimum and a maximum, and
 * picks the style. LastKnownLocation gets one dash pattern and CurrentLocation another; any other
 * Location gets a filled circle with a solid outline plus a bearing marker rotated to its heading.
 * The dp constants are converted to pixels once in the constructor.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.core.graphics.drawable.DrawableCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.CurrentLocation;
import com.misanix.hellaspath.model.LastKnownLocation;
import com.misanix.hellaspath.ui.DroidMapView;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class LocationOverlay extends Overlay {

    public LocationOverlay(Context ctx, DroidMapView mapView, int drawableID) {
        this.mapView = mapView;
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable drawable = ctx.getResources().getDrawable(drawableID).mutate() ;
        DrawableCompat.setTint(drawable, ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        marker = drawable ;

        circleFillFixed = new Paint() ;
        circleFillFixed.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_fill));
        circleFillFixed.setStyle(Paint.Style.FILL);

        circleStrokeFixed = new Paint() ;
        circleStrokeFixed.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        circleStrokeFixed.setStyle(Paint.Style.STROKE);
        circleStrokeFixed.setStrokeWidth(Units.dpToPixels(ctx, strokeWidth));

        circleStrokeLastKnown = new Paint() ;
        circleStrokeLastKnown.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        circleStrokeLastKnown.setStyle(Paint.Style.STROKE);
        // Last-known fixes get long dashes, 8 dp on and 4 dp off, while current fixes below use 4
        // on and 4 off, so the two look different.
        circleStrokeLastKnown.setPathEffect(new DashPathEffect(new float[]{
                    Units.dpToPixels(ctx, 8),
                    Units.dpToPixels(ctx, 4)
            }, 0));
            circleStrokeLastKnown.setStrokeWidth(Units.dpToPixels(ctx, strokeWidth));

        circleStrokeCurrent = new Paint() ;
        circleStrokeCurrent.setColor(ctx.getResources().getColor(R.color.location_overlay_circle_outline));
        circleStrokeCurrent.setStyle(Paint.Style.STROKE);
        circleStrokeCurrent.setPathEffect(new DashPathEffect(new float[]{
                Units.dpToPixels(ctx, 4),
                Units.dpToPixels(ctx, 4)
        }, 0));
        circleStrokeCurrent.setStrokeWidth(Units.dpToPixels(ctx, strokeWidth));


        // Clamp bounds for the accuracy circle: 8 dp to 128 dp, which is 24 px to 384 px at 3x
        // density.
        minRadiusPixels = Units.dpToPixels(ctx, minRadius) ;
        maxRadiusPixels = Units.dpToPixels(ctx, maxRadius) ;
        markerSizePixels = Units.dpToPixels(ctx, markerSize) ;
        innerRadiusPixels = Units.dpToPixels(ctx, innerRadius) ;
    }


    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        // With no location set, nothing is drawn.
        if ( location == null ) return ;

        GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());

        // A location off screen is skipped entirely, even if its accuracy circle would reach into
        // view.
        if ( !projection.getBoundingBox().contains(geoPoint) ) return ;

        Point screenPoint = projection.toPixels(geoPoint, null);

        // Without an accuracy, the circle takes the maximum size; otherwise meters become pixels
        // at the current zoom. The result is then clamped, so at 3x density a 2 px radius rises to
        // 24 px and a 500 px radius falls to 384 px.
        double accuracyRadius =  (location.hasAccuracy() ? projection.metersToPixels(location.getAccuracy()) : maxRadiusPixels);
        accuracyRadius = Math.max(accuracyRadius, minRadiusPixels) ;
        accuracyRadius = Math.min(accuracyRadius, maxRadiusPixels);

        int cx = screenPoint.x ;
        int cy = screenPoint.y ;

        // The type checks pick the style; any Location that matches neither falls to the filled
        // style with a bearing marker.
        if ( location instanceof LastKnownLocation ) {
            canvas.drawCircle(cx, cy, (int) innerRadius, circleStrokeFixed);
            canvas.drawCircle(cx, cy, (int) accuracyRadius, circleStrokeLastKnown);
        }
        else if ( location instanceof CurrentLocation ) {
            canvas.drawCircle(cx, cy, (int) innerRadius, circleStrokeFixed);
            canvas.drawCircle(cx, cy, (int) accuracyRadius, circleStrokeCurrent);
        }
        else {
            canvas.drawCircle(cx, cy, (int) innerRadius, circleStrokeFixed);
            // The fill is drawn before the solid outline, so the outline stays on top.
            canvas.drawCircle(cx, cy, (int) accuracyRadius, circleFillFixed);
            canvas.drawCircle(cx, cy, (int) accuracyRadius, circleStrokeFixed);

            // draw marker
            if (showBearing && location.hasBearing()) {

                // Centers the marker on the location; at 3x density it is 72 px, spanning cx-36 to
                // cx+36.
                marker.setBounds((int) (cx - markerSizePixels / 2), (int) (cy - markerSizePixels / 2),
                        (int) (cx + markerSizePixels / 2), (int) (cy + markerSizePixels / 2));

                float bearing = location.getBearing() ;
                // Rotates by the bearing in degrees around the location, draws, then restores so
                // that later drawing is not rotated.
                canvas.save();
                canvas.rotate(bearing, cx, cy);
                marker.draw(canvas);
                canvas.restore();
            }
        }

    }

    /**
     * Replaces the location under the lock that draw uses, then requests a redraw; null hides the
     * circle on the next draw.
     */
    public void setLocation(Location location) {
        synchronized (this) {
            this.location = location;
            mapView.invalidate();
        }
    }

    private static float strokeWidth = 2 ;
    private static int markerSize = 24 ;
    private static float innerRadius = 4 ;

    /**
     * Radius bounds for the accuracy circle, in dp.
     */
    private static float minRadius = 8 ;
    private static float maxRadius = 128 ;
    private static float minBearingAccuracy = 20 ;
    private Location location ;
    private Drawable marker ;

    private Paint   circleFillFixed, circleStrokeFixed,
                    circleStrokeLastKnown, circleStrokeCurrent ;

    private float minRadiusPixels, maxRadiusPixels ;
    private float markerSizePixels  ;
    private float innerRadiusPixels ;
    /**
     * The bearing marker is drawn only when this flag is set and the location reports a bearing.
     */
    private boolean showBearing = true ;
    private DroidMapView mapView;
}
