/*
 * Text span that draws its characters in the resource color named black over a rounded rectangle
 * in the color named yellow. getSize reports the measured text width so the layout reserves that
 * room. draw fills a rectangle of that same width from the line's top to its bottom, then draws
 * the text on the baseline.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.misanix.hellaspath.R;

public class BackgroundSpan extends ReplacementSpan {

    private static int CORNER_RADIUS = 8;

    public BackgroundSpan(Context context) {
        super();

        backgroundColor = context.getResources().getColor(R.color.yellow) ;
        textColor = context.getResources().getColor(R.color.black);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), bottom);

        // One Paint draws both the box and the text, so its color must be set again before each
        // drawing call.
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        // Rounded to whole pixels. fm is left unchanged, so the line height stays the same as for
        // plain text.
        return Math.round(paint.measureText(text, start, end));
    }

    private float measureText(Paint paint,
                              CharSequence text,
                              int start, int end) {
        return paint.measureText(text, start, end);
    }

    private int backgroundColor = 0;
    private int textColor = 0;
}
