/*
 * Bar display of recent audio amplitudes. addAmplitude keeps the newest nine values and triggers a
 * redraw. onDraw then draws one centered vertical bar per value, with its height scaled so that
 * 500 fills the view. With no values it draws a fixed gray placeholder. Bar positions use the
 * width recorded in onSizeChanged, which spreads nine bars evenly across the view.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AudioRecordingPreview extends View {

    private static final int MAX_AMPLITUDE = 500;
    private static final int LINE_SPACING = 48;
    private static final int NUM_LINES = 9;

    private float lineWidth = 40.0f ;
    private float lineSpacing  ;

    private List<Float> amplitudes ;

    private Paint linePaint;
    private Paint grayLinePaint;

    private int width, height;

    public AudioRecordingPreview(Context context) {
        super(context);
        setup();
    }

    public AudioRecordingPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AudioRecordingPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public AudioRecordingPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        linePaint = new Paint() ;
        linePaint.setColor(Color.rgb(200, 0, 100));
        grayLinePaint = new Paint() ;
        grayLinePaint.setColor(Color.LTGRAY);

        amplitudes = new ArrayList<>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        // Spaces nine bars so the outer ones touch the edges: a width of 360 with 40-pixel bars
        // gives (360 - 40) / 8 = 40 between centers.
        lineSpacing = (w - lineWidth) / (NUM_LINES - 1);

        linePaint.setStrokeWidth(lineWidth);
        grayLinePaint.setStrokeWidth(lineWidth);
    }

    public void clear() {
        amplitudes.clear();
    }


    public void addAmplitude(float value) {
        amplitudes.add(value) ;
        // Drops the oldest value once more than nine are held, so when full the newest value is
        // always the rightmost bar.
        if ( amplitudes.size() > NUM_LINES )
            amplitudes.remove(0);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int hHalf = height / 2;

        float x = lineWidth/2.0f ;

        if ( amplitudes.isEmpty() ) {
            // idle placeholder: gray bars shaped by a cosine curve
            for (int i = -(NUM_LINES - 1) / 2; i <= (NUM_LINES - 1) / 2; i++, x += lineSpacing) {
                // The middle bar (i = 0) gets cos 0 = 1, which is full height. The outer bars at i
                // = ±4 get cos(4π/9), about 0.17.
                float h = (float) (Math.cos((i * Math.PI) / NUM_LINES) * (height - 1));
                canvas.drawLine(x, hHalf + h / 2, x, hHalf - h / 2, grayLinePaint);
            }
        } else {
            for ( Float f : amplitudes ) {

                // An amplitude of 500 fills the height, and larger values extend past the view.
                float h = (f / MAX_AMPLITUDE) * (height - 1);

                canvas.drawLine(x, hHalf + h / 2, x, hHalf - h / 2, linePaint);

            x += lineSpacing;
            }
        }
    }
}
