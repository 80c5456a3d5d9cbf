package com.misanix.hellaspath.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * A Class for drawing a circle with a fixed size in pixels.
 */

public class FixedCircleOverlay extends Overlay {
    private GeoPoint latLong;
    private float radius;
    private Paint paintFill;
    private Paint paintStroke;

    /**
     * Creates new circle. Use the setter methods to add some visual appearance.
     * At least one of the two parameters can be null. But if both are null
     * nothing will be drawn.
     *
     * @param latLong    the center point of the circle
     * @param radius     the radius in pixels of the circle
     * @param paintFill  the paint to fill the circle (can be null)
     * @param paintStroke the paint to stroke the outline of the circle (can be null)
     */
    public FixedCircleOverlay(final GeoPoint latLong, final float radius, final Paint paintFill, final Paint paintStroke) {
        this.latLong = latLong;
        this.radius = radius;
        this.paintFill = paintFill;
        this.paintStroke = paintStroke;
    }

    /**
     * Synchronized with the setters, so one frame sees a consistent position, radius and paints.
     */
    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        // Nothing to draw without a position or without at least one paint.
        if( latLong == null || ( paintStroke == null && paintFill == null ) ) return ;

        Point center = projection.toPixels(latLong, null);
        // The radius is in screen pixels, independent of zoom, and truncated, e.g. 7.9 becomes 7.
        int ri = (int) radius;

        Rect screenRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

        // Skip the circle when its pixel bounding square misses the canvas.
        if (!screenRect.intersects(center.x - ri, center.y - ri, center.x + ri,
                center.y + ri)) {
            return; // circle is outside the visible part of the screen
        }

        // Stroke is drawn before fill, so an opaque fill covers the inner half of the outline.
        if (paintStroke != null) {
            canvas.drawCircle(center.x, center.y, ri, paintStroke);
        }

        if (paintFill != null) {
            canvas.drawCircle(center.x, center.y, ri, paintFill);
        }
    }

    public synchronized GeoPoint getPosition()
    {
        return latLong ;
    }

    public synchronized float getRadius()
    {
        return radius ;
    }

    public synchronized void setLatLong(GeoPoint latLong)
    {
        this.latLong = latLong ;
    }


    public synchronized void setPaintFill(Paint paintFill)
    {
        this.paintFill = paintFill;
    }

    public synchronized void setPaintStroke(Paint paintStroke)
    {
        this.paintStroke = paintStroke ;
    }

    public synchronized void setRadius(float radius)
    {
        this.radius = radius ;
    }

}
