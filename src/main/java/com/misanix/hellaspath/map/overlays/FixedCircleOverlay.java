/*
 * Draws one circle of fixed pixel radius around a geographic point on an osmdroid map, using an
 * optional stroke paint and an optional fill paint. The constructor and setters store the
 * position, radius and paints. Every accessor and draw lock the same object, so a setter called
 * from another thread waits until a draw in progress has finished.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class FixedCircleOverlay extends Overlay {

    private GeoPoint latLong;
    private Paint paintStroke;
    private Paint paintFill;
    private float radius;

    public FixedCircleOverlay(GeoPoint latLong, float radius, Paint paintFill, Paint paintStroke) {
        this.latLong = latLong;
        this.radius = radius;
        this.paintFill = paintFill;
        this.paintStroke = paintStroke;
    }

    @Override
    public synchronized void draw(final Canvas canvas, Projection projection) {
        // Nothing is drawn when the position is missing or both paints are null; either paint
        // alone is enough to draw.
        if (latLong == null || (paintStroke == null && paintFill == null)) {
            return;
        }

        Point center = projection.toPixels(latLong, null);
        // The radius is in screen pixels, not meters, so the circle keeps the same on-screen size
        // at every zoom; the cast drops the fraction, so 7.9 becomes 7.
        int radius = (int) this.radius;

        Rect canvasRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Skips drawing when the circle's bounding square misses the canvas; center (10, 10) with
        // radius 5 tests the square (5, 5)-(15, 15).
        if (!canvasRect.intersects(center.x - radius, center.y - radius, center.x + radius, center.y + radius)) {
            return;
        }

        // The stroke is drawn before the fill, so an opaque fill covers the inner half of the
        // stroke width.
        if (paintStroke != null) {
            canvas.drawCircle(center.x, center.y, radius, paintStroke);
        }

        if (paintFill != null) {
            canvas.drawCircle(center.x, center.y, radius, paintFill);
        }
    }

    public synchronized GeoPoint getPosition() {
        return latLong;
    }

    public synchronized float getRadius() {
        return radius;
    }

    public synchronized void setLatLong(GeoPoint latLong) {
        this.latLong = latLong;
    }

    public synchronized void setPaintFill(Paint paintFill) {
        this.paintFill = paintFill;
    }

    public synchronized void setPaintStroke(Paint paintStroke) {
        this.paintStroke = paintStroke;
    }

    public synchronized void setRadius(float radius) {
        this.radius = radius;
    }
}
