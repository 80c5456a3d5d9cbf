/*
 * Draws a compass dial scaled to the smaller side of the view: a ring with 5° ticks, cardinal
 * letters inside the ring, degree labels every 30° outside it, a red arrow at the azimuth angle
 * and, when enabled, a marker icon at the heading angle. init builds all paints and a table of
 * tick angles once, and works out how much padding the outside labels and icon need. onDraw
 * derives the centre and radius from the clip bounds and hands them to drawCompassCircle, which
 * draws the layers in order, later ones on top. The setters only store values and none calls
 * invalidate, so a change appears on the next draw.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Units;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class CompassView extends View {

    /**
     * Bearing in degrees, clockwise from the top of the dial, where the red arrow is drawn.
     */
    float azimuthAngle ;
    /**
     * Bearing in degrees, using the same convention as azimuthAngle, where the target icon is
     * placed; it is used only while drawTarget is set.
     */
    float headingAngle ;
    private Paint circlePaint;
    private Paint northArrowPaint;
    private Paint headingArrowPaint;
    float minRadiusPx;
    double labelOffsetPx;
    boolean drawTarget = false ;
    GeoPoint mapCenter ;
    Drawable targetDrawable ;
    private Paint cardinalPaintFront;
    private Paint degreePaintFront;
    private Paint northPaintFront;
    float circleTextOffset ;
    /**
     * padding is the space kept outside the ring on each side; iconOffset and iconSizePx place and
     * size the target icon.
     */
    private float padding, iconOffset, iconSizePx;

    /**
     * Tick angles in radians, one per 5° step, filled in init: index i holds i*5°, so the 72
     * entries cover 0° to 355°.
     */
    private final double[] degrees = new double[72];

    /**
     * Ordered clockwise from north in 45° steps. getCardinalDirectionForDegrees indexes it
     * directly, and getCardinalDirection maps tick indices onto it.
     */
    private final String[] cardinalDirections = new String[]{
            "N",
            "NE",
            "E",
            "SE",
            "S",
            "SW",
            "W",
            "NW",
    };

    /**
     * Scratch rectangle for text measuring, reused by init and drawText.
     */
    private final Rect textBounds = new Rect();

    public CompassView(Context context) {
        super(context);

        init(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    // RECT TO AVOID ALLOCATIONS AND GARBAGE COLLECTIONS
    Rect sr = new Rect();
    // Center point
    Point center = new Point();
    // Arrow path
    Path arrow = new Path();
    /**
     * Path holding every tick mark; drawCompassCents rebuilds it on each draw.
     */
    Path compass = new Path();


    /**
     * Called from every constructor. attrs is null when the view is created from code, and then
     * the dial colour falls back to the color_background resource.
     */
    public void init(Context context, AttributeSet attrs){


        int color_accent = getResources().getColor(R.color.color_background);

        if ( attrs != null ) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompassView, 0, 0);
            // Reads the first attribute of the CompassView styleable as the dial colour, with the
            // same fallback.
            color_accent = ta.getColor(0, getResources().getColor(R.color.color_background));
        }

        targetDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_marker_brown, null);

        float headingFontSizePx = Units.spToPixels(context, 14);
        float degreeFontSizePx = Units.spToPixels(context, 12);
        iconSizePx = Units.dpToPixels(context, 16);


        // -------------------------------------------------------------------------------------------
        // Compass
        // -------------------------------------------------------------------------------------------

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.ruler_circle_stroke));
        circlePaint.setColor(color_accent);
        circlePaint.setAntiAlias(true);


        northArrowPaint = new Paint();
        northArrowPaint.setStyle(Paint.Style.FILL);
        northArrowPaint.setColor(Color.RED);

        headingArrowPaint = new Paint();
        headingArrowPaint.setStyle(Paint.Style.FILL);
        headingArrowPaint.setColor(Color.BLUE);

        minRadiusPx = getResources().getDimension(R.dimen.ruler_min_radius) ;
        labelOffsetPx = getResources().getDimension(R.dimen.ruler_label_offset);

        cardinalPaintFront = new Paint();
        cardinalPaintFront.setColor(color_accent);
        cardinalPaintFront.setStyle(Paint.Style.FILL);
        cardinalPaintFront.setTextSize(headingFontSizePx);
        cardinalPaintFront.setAntiAlias(true);
        cardinalPaintFront.setTextAlign(Paint.Align.CENTER);
        cardinalPaintFront.setTypeface(Typeface.DEFAULT_BOLD);


        degreePaintFront = new Paint(cardinalPaintFront);
        degreePaintFront.setTextSize(degreeFontSizePx);
        degreePaintFront.setTypeface(Typeface.DEFAULT);

        northPaintFront = new Paint(cardinalPaintFront);
        northPaintFront.setColor(Color.RED);

        circleTextOffset = Units.dpToPixels(getContext(), 10);

        // Measures "100" with the larger, bold cardinal paint, which gives a bound on the height
        // of the degree labels.
        cardinalPaintFront.getTextBounds("100", 0, "100".length(), textBounds);

        iconOffset = Units.dpToPixels(Application.getContext(), 12);

        // Room needed outside the ring is the larger of a degree label plus its gap and the icon
        // plus its offset. Example: 10px text, 25px gap, 30px offset and a 40px icon give max(35,
        // 70) = 70.
        padding = Math.max(textBounds.height() + circleTextOffset, iconOffset + iconSizePx);

        for (int i = 0; i < degrees.length; i++) {
            degrees[i] = Math.toRadians((float) i * 5);
        }

    }



    public void setMapCenter(GeoPoint p)
    {
        mapCenter = p ;
    }

    public void setHeadingAngle(float angle)
    {
        headingAngle = angle ;
    }

    public void setAzimuth(float angle)
    {
        azimuthAngle = angle ;
    }


    /**
     * Draws text centred on (tx, ty) and rotated by -align degrees. save and restore keep the
     * translation and rotation from leaking into later drawing.
     */
    void drawText(Canvas c, String text, float tx, float ty, float align, Paint paint) {

        paint.getTextBounds(text, 0, text.length(), textBounds);

        c.save();


        c.translate(tx, ty);
        c.rotate(-align);
        // Horizontal centring comes from the paint's CENTER alignment, and moving the baseline by
        // -exactCenterY centres the text vertically on the anchor.
        c.drawText(text, 0, -textBounds.exactCenterY(), paint);

        c.restore();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get clip bounds
        canvas.getClipBounds(sr);

        // Compass size is the smallest size
        int w = sr.width();
        int h = sr.height();


        // The radius leaves the padding twice on each side. Example: a 400x600 clip with padding
        // 30 gives 200 - 60 = 140. When the smaller side is at most four times the padding, the
        // radius is zero or negative.
        int r = (int) (Math.min(w, h) / 2 - padding * 2);

        // Set center
        int cx = sr.centerX();
        int cy = sr.centerY();


        //  Draw a circle
        center.set(cx, cy);
        drawCompassCircle(canvas,  center, r);
    }

    /**
     * Tick length by index of 5° step: 8dp at every 30°, 6dp at the remaining 10° marks and 3dp
     * elsewhere. The 45° branch catches only 45°, 135°, 225° and 315°, because 90°, 180° and 270°
     * already match the 30° branch, and it gives them the same 3dp as plain 5° ticks.
     */
    private float getCompassLineHeight(int i) {
        if (i % 6 == 0) {
            // 30°
            return Units.dpToPixels(Application.getContext(), 8);
        } else
        if (i % 9 == 0) {
            // 45°
            return  Units.dpToPixels(Application.getContext(), 3);
        } else
        if (i % 2 == 0) {
            // 10°
            return Units.dpToPixels(Application.getContext(), 6);
        } else {
            // 5°
            return Units.dpToPixels(Application.getContext(), 3);
        }
    }

    /**
     * Maps a tick index to the letter for the spot where drawCardinalDirections puts it, and
     * returns null for indices that are not multiples of 9. Index 0 lands on the left and gets W;
     * index 54 lands at the top and gets N.
     */
    private String getCardinalDirection(int i) {
        if (i == 0) {
            return cardinalDirections[6];
        } else
        if (i == 9) {
            return cardinalDirections[5];
        } else
        if (i == 18) {
            return cardinalDirections[4];
        } else
        if (i == 27) {
            return cardinalDirections[3];
        } else
        if (i == 36) {
            return cardinalDirections[2];
        } else
        if (i == 45) {
            return cardinalDirections[1];
        } else
        if (i == 54) {
            return cardinalDirections[0];
        } else
        if (i == 63) {
            return cardinalDirections[7];
        }
        return null;
    }

    /**
     * Sorts an angle into eight 45° sectors, each centred on a direction; adding 22.5° before
     * dividing moves each boundary halfway between two directions. Example: 350° gives 372.5 % 360
     * = 12.5, so sector 0 (N); 100° gives 122.5 / 45 = 2.7, so sector 2 (E).
     */
    private String getCardinalDirectionForDegrees(double degrees) {
        while (degrees < 0) degrees += 360;

        int n = cardinalDirections.length;
        int i = (int)Math.floor(((degrees+22.5) % 360) / 45);

        if ( i < 0 || n<=i ) return "" ;

        return cardinalDirections[i] ;
    }


    /**
     * Draw cardinal directions
     */
    private void drawCardinalDirections(Canvas canvas, Point center, float r) {

        // Letters sit 24dp inside the ring, clear of the tick marks, which reach at most 8dp
        // inward.
        float deviationPx = Units.dpToPixels(Application.getContext(), 24);

        // A step of 9 indices is 45°, so only the eight label positions are visited.
        for (int i = 0; i < degrees.length; i += 9) {

            // Get label
            String direction = getCardinalDirection(i);

            if (direction == null) continue ;

            float _r =  r - deviationPx;

            // 5°. Need to subtract 180° to put 0° at the top
            float d = (float)((-i * 5) - 180);
            // Get location for this point
            double rd = Math.toRadians(d);
            // Because screen y points down, d = -i*5 - 180 puts index 0 at the left, 18 at the
            // bottom, 36 at the right and 54 at the top, which matches the letters from
            // getCardinalDirection.
            float x = center.x +  (float) Math.cos(rd) * _r;
            float y = center.y +  (float) Math.sin(rd) * _r;

            canvas.save();

            canvas.translate(x, y);
            // Rotating by d + 90 turns each letter so that its top faces away from the centre; for
            // N, d + 90 = -360, which leaves it upright.
            canvas.rotate(d+90);

            // N alone uses the red paint, the same colour as the azimuth arrow.
            if ( direction.equals("N"))
                canvas.drawText(direction, 0, 0, northPaintFront);
            else
                canvas.drawText(direction, 0, 0, cardinalPaintFront);

            canvas.translate(-x, -y);

            canvas.restore();
        }
    }

    /**
     * Turns any angle into a whole-degree string from 0 to 359. The loops bring the angle into
     * -180 to 360, negatives then get 360 added, and a rounded 360 becomes 0. Examples: -90 gives
     * 270°, 725 gives 365 and then 5°, and 359.6 rounds to 360 and gives 0°.
     */
    public static String getFormattedAzimuth(float azimuth) {
        while (azimuth < -180) {
            azimuth += 360;
        }
        while (azimuth > 360) {
            azimuth -= 360;
        }
        int correctAzimuth = Math.round(azimuth + (azimuth < 0 ? 360 : 0));
        if (correctAzimuth == 360) {
            correctAzimuth = 0;
        }
        return correctAzimuth + "°";
    }

    /**
     * Places labels every 30° from 30° to 330°, so 0° gets no number, each sitting
     * circleTextOffset beyond the ring. Subtracting sin and cos from the centre moves
     * counter-clockwise from the top as i grows, and printing 360 - i turns that into a clockwise
     * bearing: i = 90 lands on the left and prints 270.
     */
    private void drawCompassCircleText(Canvas canvas, Point center, float r) {

        // Draw degrees
        for (float i = 30f; i < 360f; i += 30f) {

            // Offset the textBounds circle
            float textBoundAdjust = r + circleTextOffset;

            // Get x,y for degree label
            double rd = Math.toRadians(i);

            float x = (float) (center.x - Math.sin(rd) * (textBoundAdjust));
            float y = (float) (center.y - Math.cos(rd) * (textBoundAdjust));

            // Draw the degree
            drawText(canvas, String.format(Locale.ROOT, "%.0f", 360-i),  x, y, i, degreePaintFront);
        }

    }

    /**
     * Places the target icon outside the ring at a bearing clockwise from the top. Subtracting 90°
     * converts the bearing to the screen angle, where 0 points right.
     */
    private void drawTargetIcon(Canvas canvas, Point center, float r, float angle) {
        // Get x,y for the target icon
        float rd = (float) Math.toRadians(angle - 90);

        // Place the icon outside the circle
        float textBoundAdjust = r + (iconSizePx/2 + iconOffset) ;
        float x = center.x +  (float) Math.cos(rd) * textBoundAdjust;
        float y = center.y +  (float) Math.sin(rd) * textBoundAdjust;



        canvas.save();
        // Rotating about the icon's own centre turns it along the bearing without moving it.
        canvas.rotate(angle, x, y);


        // The bounds extend iconSizePx each way, so the icon is drawn as a square 2 * iconSizePx
        // wide around its centre.
        targetDrawable.setBounds((int)(x - iconSizePx), (int) (y - iconSizePx),
                (int)(x + iconSizePx), (int) (y + iconSizePx));
        targetDrawable.draw(canvas);
        canvas.restore();

    }


    /**
     * Draws a filled triangle whose tip sits p beyond the ring at the given bearing. The two back
     * corners lie t from the tip, 30° either side of the line back toward the centre, which gives
     * a 60° point aimed outward.
     */
    private void drawCompassArrow(Canvas canvas, Point center, float r, float angle, Paint paint) {

        // Define the size of the arrow
        float p = Units.dpToPixels(Application.getContext(), 9);
        float t = Units.dpToPixels(Application.getContext(), 12);
        float h = (float) Math.toRadians(60);
        float rd = (float) Math.toRadians(angle - 90);

        // Calculate main X,Y
        float x1 = center.x + (float) Math.cos(rd) * (r + p);
        float y1 = center.y + (float) Math.sin(rd) * (r + p);

        // Calculate the X,Y for the left point of the arrow
        float x2 = x1 + (float) Math.cos(Math.PI + rd + (h / 2)) * t;
        float y2 = y1 + (float) Math.sin(Math.PI + rd + (h / 2)) * t;

        // Calculate the X,Y for the right point of the arrow
        float x3 = x1 + (float) Math.cos(Math.PI + rd - (h / 2)) * t;
        float y3 = y1 + (float) Math.sin(Math.PI + rd - (h / 2)) * t;

        // Use a path to form an arrow
        arrow.reset();
        arrow.moveTo(x1, y1);
        arrow.lineTo(x2, y2);
        arrow.lineTo(x3, y3);
        arrow.lineTo(x1, y1);
        arrow.close();

        canvas.drawPath(arrow, paint);
    }

    /**
     * Builds all 72 ticks into one path and draws them with a single drawPath call.
     */
    private void drawCompassCents(Canvas canvas, Point center, float r) {
        // Ticks start at the inner edge of the stroke, so they do not poke outside the ring.
        r -= circlePaint.getStrokeWidth() / 2;

        double rd = Math.toRadians(0f);

        // Recycle
        compass.reset();


        // Create a path to draw

        for (int i = 0; i < degrees.length; i++) {

            // Get next degree
            double d = degrees[i] + rd;

            // Start of circle point
            float cos = (float) Math.cos(d);
            // Negating the sine undoes the screen's downward y, so tick angles run
            // counter-clockwise from the right.
            float sin  = - (float) Math.sin(d);

            float sx = center.x + cos * r;
            float sy = center.y + sin * r;


            // Bottom of circle point
            float ex = center.x + cos * (r - getCompassLineHeight(i));
            float ey = center.y +  sin * (r - getCompassLineHeight(i));

            compass.moveTo(sx, sy);
            compass.lineTo(ex, ey);
        }
        canvas.drawPath(compass, circlePaint);
    }

    /**
     * Each later call paints over the earlier ones, so the arrow and the icon end up on top of the
     * ring and the labels.
     */
    private void drawCompassCircle(Canvas canvas, Point center,
                                   float r) {
        // Draw a circle
        canvas.drawCircle(center.x, center.y, r, circlePaint);

        // Draw the cents
        drawCompassCents(canvas, center, r);

        // Cardinal directions
        drawCardinalDirections(canvas, center, r);

        // Draw degree
        drawCompassCircleText(canvas,  center, r);

        // Draw azimuth arrow
        drawCompassArrow(canvas, center, r, azimuthAngle, northArrowPaint);

        // If a target is set, draw its icon
        if (drawTarget) {
            drawTargetIcon(canvas,  center, r, headingAngle) ;
        }
    }

    /**
     * Turns the heading icon on or off; like the other setters, it does not trigger a redraw.
     */
    public void setDrawTarget(boolean draw)
    {
        this.drawTarget = draw ;
    }

}
