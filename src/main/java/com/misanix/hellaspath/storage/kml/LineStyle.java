/*
 * Line color and stroke width, turned into an Android stroke Paint for drawing outlines.
 */
package com.misanix.hellaspath.storage.kml;

import android.graphics.Paint;

public class LineStyle extends com.misanix.hellaspath.storage.kml.ColorStyle {

    public LineStyle() {
        // The default is color 0 with a stroke 1 pixel wide.
        this(0, 1);

    }

    public LineStyle(int color, float width) {
        super(color);
        this.width = width;
    }

    public float width ;

    public Paint getOutlinePaint() {
        // Each call builds a new Paint, so a caller can change it without affecting other callers.
        Paint paint = new Paint();
        paint.setColor(getFinalColor());
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
}
