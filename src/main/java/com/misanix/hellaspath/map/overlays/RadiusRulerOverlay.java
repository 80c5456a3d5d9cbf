/*
 * Draws concentric distance rings around a geographic center, each labeled with its radius, and
 * can turn the second ring into a compass dial. On draw it picks the smallest entry of
 * distanceSteps whose on-screen radius exceeds minRadiusPx. It then draws rings at multiples of
 * that step until they pass half the larger screen side. The compass ring carries tick marks,
 * cardinal letters, a heading readout, a red north arrow and a blue heading arrow. setMapCenter
 * and setHeadingAngle supply the center and heading that draw reads. Paints are built once in the
 * constructor, and the paths and text bounds rectangle are reused each frame.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RadiusRulerOverlay extends Overlay {

    /**
     * Projected to the pixel center of every ring; it starts as the map's center at construction.
     */
    GeoPoint mapCenter;
    /**
     * Heading in degrees for the readout and the blue arrow; 0 points the arrow to the top of the
     * unrotated dial and 90 to the right.
     */
    float headingAngle;

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (!isEnabled()) {
            return;
        }
        Rect screenRect = projection.getScreenRect();
        // Rings stop once their pixel radius passes half the larger screen side, so a 1080x1920
        // screen allows 960 px.
        int maxRadiusPx = Math.max(screenRect.width(), screenRect.height()) / 2;
        Point center = projection.toPixels(mapCenter, null);

        // Draw radius ruler
        if (drawRadiusRuler) {
            // A step of zero, meaning no step was large enough, ends the loop before any ring; the
            // 100-iteration cap bounds the ring count.
            float step = radiusStep(projection);
            float radius = step;
            for (int i = 0; i < 100 && step > 0; i++) {
                float radiusPx = projection.metersToPixels(radius);
                // With a 200 m step drawn as 160 px and a 960 px limit, rings at 200 through 1200
                // m are drawn, and 1400 m (1120 px) breaks the loop.
                if (radiusPx > maxRadiusPx) {
                    break;
                }
                // Only the second ring becomes the compass, and only when drawCompass is set; its
                // single label is pushed outward, while ordinary rings draw a white halo under the
                // black line and two labels.
                if (i == 1 && drawCompass) {
                    drawCompassCircle(canvas, center, radiusPx, projection.getOrientation());
                    drawLabel(canvas, center, radius, radiusPx, projection.getOrientation(), true);
                } else {
                    canvas.drawCircle(center.x, center.y, radiusPx, circlePaintBack);
                    canvas.drawCircle(center.x, center.y, radiusPx, circlePaint);
                    drawLabel(canvas, center, radius, radiusPx, projection.getOrientation(), false);
                }
                radius += step;
            }
        }


    }

    /**
     * Measures the text into the shared textBounds, moves the origin to (x, y) and rotates by
     * -rotation. The baseline is shifted by -exactCenterY so the text's vertical middle sits on
     * the point. Every paint passed here is center-aligned, so the text is centered horizontally
     * as well.
     */
    void drawText(Canvas canvas, String text, float x, float y, float rotation, Paint paint) {

        paint.getTextBounds(text, 0, text.length(), textBounds);

        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(-rotation);
        canvas.drawText(text, 0, -textBounds.exactCenterY(), paint);
        canvas.restore();
    }

    /**
     * Scans distanceSteps in order and returns the first entry whose pixel length exceeds
     * minRadiusPx, or 0 if none does; with minRadiusPx 100, 100 m = 80 px and 200 m = 160 px, it
     * returns 200.
     */
    float radiusStep(Projection projection) {
        for (int i = 0; i < distanceSteps.length; i++) {
            float step = distanceSteps[i];
            if (projection.metersToPixels(step) > minRadiusPx) {
                return step;
            }
        }
        return 0;
    }

    /**
     * Labels sit at (sin, cos) of rotation times the radius from the center, which at rotation 0
     * is straight below the center; the mirrored point straight above gets a second copy. Each
     * copy draws halo paint first and front paint over it.
     */
    void drawLabel(Canvas canvas, Point center, float radius, float radiusPx, float rotation, boolean offsetCompass) {
        String label = Format.distanceShortIntegral(Application.getContext(), radius);
        double radians = Math.toRadians(rotation);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double x, y;

        if (!offsetCompass) {
            x = center.x + sin * radiusPx;
            y = center.y + cos * radiusPx;

            drawText(canvas, label, (float) x, (float) y, rotation, labelPaintBack);
            drawText(canvas, label, (float) x, (float) y, rotation, labelPaintFront);
            x = center.x - sin * radiusPx;
            y = center.y - cos * radiusPx;

            drawText(canvas, label, (float) x, (float) y, rotation, labelPaintBack);
            drawText(canvas, label, (float) x, (float) y, rotation, labelPaintFront);
        } else {
            // The compass ring keeps only the lower label, moved out by labelOffsetPx, because the
            // heading readout is drawn on the opposite side.
            x = center.x + sin * (radiusPx + labelOffsetPx);
            y = center.y + cos * (radiusPx + labelOffsetPx);
            drawText(canvas, label, (float) x, (float) y, rotation, labelPaintBack);
            drawText(canvas, label, (float) x, (float) y, rotation, labelPaintFront);
        }
    }

    public RadiusRulerOverlay(MapView mapView) {
        // Captures the center once; later moves reach the overlay only through setMapCenter.
        mapCenter = (GeoPoint) mapView.getMapCenter();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_circle_stroke));
        circlePaint.setColor(Color.BLACK);
        circlePaint.setAntiAlias(true);

        circlePaintBack = new Paint();
        circlePaintBack.setStyle(Paint.Style.STROKE);
        circlePaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_circle_halo));
        circlePaintBack.setColor(Color.WHITE);
        circlePaintBack.setAntiAlias(true);


        northArrowPaint = new Paint();
        northArrowPaint.setStyle(Paint.Style.FILL);
        northArrowPaint.setColor(Color.RED);
        headingArrowPaint = new Paint();
        headingArrowPaint.setStyle(Paint.Style.FILL);
        headingArrowPaint.setColor(Color.BLUE);
        minRadiusPx = mapView.getResources().getDimension(R.dimen.ruler_min_radius);
        labelOffsetPx = mapView.getResources().getDimension(R.dimen.ruler_label_offset);
        labelPaintFront = new Paint();
        labelPaintFront.setColor(Color.BLACK);
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(mapView.getResources().getDimension(R.dimen.ruler_label_text_sz));
        labelPaintFront.setAntiAlias(true);
        labelPaintFront.setTextAlign(Paint.Align.CENTER);

        // The copy inherits text size, center alignment and antialiasing from the front paint,
        // then switches to a white stroke for the halo.
        labelPaintBack = new Paint(labelPaintFront);
        labelPaintBack.setColor(Color.WHITE);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_label_text_halo));

        // Bold variant for cardinal letters and the heading readout.
        cardinalPaintFront = new Paint(labelPaintFront);
        cardinalPaintFront.setTextAlign(Paint.Align.CENTER);
        cardinalPaintFront.setTypeface(Typeface.DEFAULT_BOLD);

        cardinalPaintBack = new Paint(cardinalPaintFront);
        cardinalPaintBack.setColor(Color.WHITE);
        cardinalPaintBack.setStyle(Paint.Style.STROKE);
        cardinalPaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_label_text_halo));

        // Fills all 72 entries with i times 5 degrees in radians, the tick angles used by
        // drawCompassCents.
        for (int i = 0; i < degrees.length; i++) {
            degrees[i] = Math.toRadians(i * 5);
        }
    }

    public void setMapCenter(GeoPoint mapCenter) {
        this.mapCenter = mapCenter;
    }

    public void setHeadingAngle(float headingAngle) {
        this.headingAngle = headingAngle;
    }

    /**
     * Both default to on; drawCompass only matters when the ruler itself is drawn.
     */
    boolean drawRadiusRuler = true, drawCompass = true;
    /**
     * Must stay ascending, because radiusStep returns the first entry that is large enough.
     */
    final float distanceSteps[] = {2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000,
            100000, 200000, 500000, 1000000 };

    private final Paint bitmapPaint;
    private final Paint circlePaint;
    private final Paint circlePaintBack;
    private final Paint northArrowPaint;
    private final Paint headingArrowPaint;
    /**
     * Smallest on-screen radius, in pixels, that the first ring may have.
     */
    float minRadiusPx;
    double labelOffsetPx;
    private final Paint labelPaintFront;
    private final Paint labelPaintBack;

    /**
     * Entry k holds k times 5 degrees, so index 18 is 90 degrees.
     */
    private final double[] degrees = new double[360 / 5];
    /**
     * Clockwise from north in 45-degree steps; getCardinalDirectionForDegrees indexes it by
     * heading sector, and getCardinalDirection by screen position on the dial.
     */
    private final String[] cardinalDirections = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final Paint cardinalPaintFront;
    private final Paint cardinalPaintBack;

    private final Rect textBounds = new Rect();


    /**
     * Reset and rebuilt on each compass draw instead of being allocated per frame.
     */
    Path arrow = new Path(), compass = new Path();

    // Get the line height correstponding to the 5 degree tick mark location
    private float getCompassLineHeight(int mark) {
        if (mark % 6 == 0) return Units.dpToPixels(Application.getContext(), 8);
        if (!(mark % 9 == 0) && (mark % 2 == 0))
            return Units.dpToPixels(Application.getContext(), 6);
        return Units.dpToPixels(Application.getContext(), 3);
    }

    /**
     * Maps indices in 45-degree steps (multiples of 9) to the letter at that screen position in
     * drawCardinalDirections: 0 is left (W), 18 below (S), 36 right (E) and 54 above (N); any
     * other index gives null.
     */
    private String getCardinalDirection(int mark) {
        if (mark == 0) return cardinalDirections[6];
        if (mark == 9) return cardinalDirections[5];
        if (mark == 18) return cardinalDirections[4];
        if (mark == 27) return cardinalDirections[3];
        if (mark == 36) return cardinalDirections[2];
        if (mark == 45) return cardinalDirections[1];
        if (mark == 54) return cardinalDirections[0];
        if (mark == 63) return cardinalDirections[7];
        return null;

    }

    /**
     * Adds 360 until the value is non-negative, then shifts by 22.5 degrees so each letter covers
     * a 45-degree sector centered on its direction: 350 becomes 12.5, index 0, N, and 100 becomes
     * 122.5, index 2, E. An index outside the array yields an empty string.
     */
    private String getCardinalDirectionForDegrees(double degrees) {
        while (degrees < 0)
            degrees += 360;

        int index = (int) Math.floor((((degrees + 22.5) % 360) / 45));
        if (index < 0 || !(cardinalDirections.length > index)) {
            return "";
        }

        return cardinalDirections[index];
    }


    /**
     * Letters sit 24 dp inside the ring. Index i maps to the angle -5i - 180 degrees, so i 0 lands
     * on the left at -180 and i 9 at -225, down-left on a screen whose y grows downward. Stepping
     * by 9 visits the eight 45-degree points, and each letter is rotated by -rotation about its
     * own position.
     */
    private void drawCardinalDirections(Canvas canvas, Point center, float radius, float rotation) {
        float distance = Units.dpToPixels(Application.getContext(), 24);
        // This draw in x-axis, that's why sin function is used as y and cos is used as x
        for (int i = 0; i < this.degrees.length; i = i + 9) {
            String cardinal = getCardinalDirection(i);
            if (cardinal != null) {
                float rs = radius - distance;
                double degree = Math.toRadians(-5 * i - 180);
                float sX = center.x + (float) Math.cos(degree) * rs;
                float sY = center.y + (float) Math.sin(degree) * rs;

                canvas.save();
                canvas.translate(sX, sY);
                canvas.rotate(-rotation);

                canvas.drawText(cardinal, 0, 0, cardinalPaintBack);
                canvas.drawText(cardinal, 0, 0, cardinalPaintFront);

                canvas.restore();
            }
        }
    }

    /**
     * Brings the value into -180..360 with whole turns, adds 360 to negatives and rounds, printing
     * 360 as 0 followed by a degree sign; -90 gives 270°, and 359.6 rounds to 360 and prints 0°.
     */
    public static String getFormattedAzimuth(float azimuth) {
        // correct the azimuth
        while (azimuth < -180) {
            azimuth += 360;
        }
        while (azimuth > 360) {
            azimuth -= 360;
        }
        int rounded = Math.round(azimuth + ((azimuth < 0) ? 360 : 0));
        return ((rounded == 360) ? 0 : rounded) + "\u00B0";
    }

    /**
     * The readout is the rounded azimuth plus its eight-point letter. It is placed 15 dp outside
     * the ring at (-sin, -cos) of rotation, which at rotation 0 is straight above the center,
     * opposite the ring label.
     */
    private void drawCompassCircleText(Canvas canvas, Point center, float radius, float rotation) {
        String compassTextString = getFormattedAzimuth(headingAngle) + " " + getCardinalDirectionForDegrees(headingAngle);

        float rs = radius + Units.dpToPixels(Application.getContext(), 15);
        double heading = Math.toRadians(rotation);
        double sX = center.x - Math.sin(heading) * rs;
        double sY = center.y - Math.cos(heading) * rs;

        drawText(canvas, compassTextString, (float) sX, (float)sY, rotation, cardinalPaintBack);
        drawText(canvas, compassTextString, (float) sX, (float)sY, rotation, cardinalPaintFront);

    }

    /**
     * Builds a triangle whose tip lies 9 dp outside the ring in the direction compassRotation - 90
     * degrees, so 0 points to the top of the dial and 90 to the right. Both wings run back from
     * the tip at 30 degrees either side of the reversed direction, with 12 dp edges, giving a
     * 60-degree point facing outward.
     */
    private void drawCompassArrow(Canvas canvas, Point center, float radius, float compassRotation, Paint paint) {
        // Normal arrow values
        float padding = Units.dpToPixels(Application.getContext(), 9);
        float arrowEdge = Units.dpToPixels(Application.getContext(), 12);
        float arrowAngle = (float) Math.toRadians(60); // 60 degrees

        float direction = (float) Math.toRadians(compassRotation - 90); // Convert to radians
        float circleEdgeX = center.x + (float) Math.cos(direction) * (radius + padding);
        float circleEdgeY = center.y + (float) Math.sin(direction) * (radius + padding);
        float leftWingAngle = direction + arrowAngle / 2 + (float) Math.PI;
        float leftWingX = circleEdgeX + (float) Math.cos(leftWingAngle) * arrowEdge;
        float leftWingY = circleEdgeY + (float) Math.sin(leftWingAngle) * arrowEdge;
        float rightWingAngle = direction - arrowAngle / 2 + (float) Math.PI;
        float rightWingX = circleEdgeX + (float) Math.cos(rightWingAngle) * arrowEdge;
        float rightWingY = circleEdgeY + (float) Math.sin(rightWingAngle) * arrowEdge;
        arrow.reset();
        arrow.moveTo(circleEdgeX, circleEdgeY);
        arrow.lineTo(leftWingX, leftWingY);
        arrow.lineTo(rightWingX, rightWingY);
        arrow.lineTo(circleEdgeX, circleEdgeY);
        arrow.close();

        canvas.drawPath(arrow, paint);
    }

    private void drawCompassCents(Canvas canvas, Point center, float radius, float rotation) {
        // Ticks start at the inner edge of the ring's stroke and extend inward by their length.
        float radiusFromCenter = radius - circlePaint.getStrokeWidth() / 2;
        double heading = Math.toRadians(0);

        compass.reset();
        for (int k = 0; k < degrees.length; k++) {

            double degree = degrees[k] + heading;
            float posX = (float) Math.cos(degree);
            // Negating the sine flips screen y, so index 0 points right and angles grow
            // counter-clockwise; all 72 ticks go into one path, drawn as halo and then line.
            float posY = (float) -Math.sin(degree);

            float startX = center.x + (posX * radiusFromCenter);
            float startY = center.y + (posY * radiusFromCenter);

            float compassLineHeight = getCompassLineHeight(k);
            float stopX = center.x + (posX * (radiusFromCenter - compassLineHeight));
            float stopY = center.y + (posY * (radiusFromCenter - compassLineHeight));

            compass.moveTo(startX, startY);
            compass.lineTo(stopX, stopY);
        }
        canvas.drawPath(compass, circlePaintBack);
        canvas.drawPath(compass, circlePaint);

    }

    /**
     * Draw order sets the layering: ring, ticks, letters and heading text, then the north and
     * heading arrows on top.
     */
    private void drawCompassCircle(Canvas canvas, Point center, float radius, float rotation) {
        canvas.drawCircle(center.x, center.y, radius, circlePaintBack);
        canvas.drawCircle(center.x, center.y, radius, circlePaint);

        drawCompassCents(canvas, center, radius, rotation);

        drawCardinalDirections(canvas, center, radius, rotation);

        drawCompassCircleText(canvas, center, radius, rotation);

        drawCompassArrow(canvas, center, radius, 0, northArrowPaint);
        drawCompassArrow(canvas, center, radius, headingAngle, headingArrowPaint);

    }
}
