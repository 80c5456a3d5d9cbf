/*
 * Line color and width, turned into a stroke Paint for drawing outlines.
 */
package com.misanix.hellaspath.model.kml;

import android.graphics.Paint;

public class LineStyle extends ColorStyle {

    /**
     * Constructor
     */
    public LineStyle() {
        // Defaults to color 0 and width 1.0.
        this(0, 1.0f);
    }

    /**
     * Constructor
     *
     * @param color   the line color.
     * @param width   the line width.
     */
    public LineStyle(int color, float width) {
        super(color);
        this.width = width;
    }

    /**
     * Builds a new Paint on each call, stroking with the getFinalColor result and this width.
     */
    public Paint getOutlinePaint() {
        Paint paint = new Paint() ;
        paint.setColor(getFinalColor());
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE) ;

        return paint ;
    }

    public float width ;

}
