/*
 * Draws a circular color swatch: a border circle, then an inner circle filled with the color,
 * drawn over a tiled checkerboard when the color is translucent, and a check mark when checked.
 * The setters only store state and call invalidate, so every change is painted by the next onDraw.
 * onMeasure forces the view to be square, based on its width, so the circles fit.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Resources;

public class ColorButton extends View {

    /**
     * Fixed at 4 pixels; the inner circle's radius is half the width minus this.
     */
    private int borderWidthPx = 4;
    private int borderColor = Color.BLACK;
    private Drawable checkMark;
    private int color = Color.BLACK;
    private Paint alphaPaint, colorPaint, borderPaint;
    private boolean checked = false;
    Listener listener = null;

    int selected = -1;

    public ColorButton(Context context) {
        super(context);
        init(context, null);
    }

    public ColorButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() { return checked; }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the first ColorButton styleable attribute as the border color, defaulting to black,
     * and recycles the TypedArray right away.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ColorButton);

        borderColor = a.getColor(0, Color.BLACK);
        a.recycle();

        borderPaint = new Paint();
        borderPaint.setAntiAlias( true );

        colorPaint = new Paint();
        colorPaint.setAntiAlias( true );

        checkMark = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check, null);

        // The checkerboard bitmap is tiled by a repeating shader, so transparent parts of the
        // color show a pattern rather than the background.
        Bitmap bmp = Resources.getBitmap(getContext(), R.drawable.checkers_alpha);

        alphaPaint = new Paint();
        alphaPaint.setAntiAlias( true );
        BitmapShader sh = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        alphaPaint.setShader(sh);

    }

    @Override
    protected void onDraw(Canvas canvas) {

                                                            // set border color
        borderPaint.setColor( borderColor );

                                                            // set color
        colorPaint.setColor( color );

        // A contrast ratio below 2:1 against white means a light color; for example, white (ratio
        // 1.0) gets the check mark multiplied toward black, while black (ratio 21.0) clears the
        // filter and draws it unchanged.
        if (ColorUtils.calculateContrast(color, Color.WHITE) < 2.0) {
            checkMark.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        } else {
            checkMark.clearColorFilter();
        }

        // The radius comes from the width alone; onMeasure keeps height equal to width.
        int outerRadius = getMeasuredWidth()/2;
        int cx = getMeasuredWidth()/2;
        int cy = getMeasuredHeight()/2;

                                                            // draw border
        if ( borderWidthPx > 0 ) {
            canvas.drawCircle( cx , cy, outerRadius, borderPaint );
        }

        // Only colors with alpha below 255 need the checkerboard behind them.
        if(Color.alpha(color) < 255) {
            canvas.drawCircle( cx , cy, outerRadius - borderWidthPx, alphaPaint );
        }

                                                            // draw inner color
        canvas.drawCircle( cx, cy, outerRadius - borderWidthPx, colorPaint );

        if(checked) {
            int mr = outerRadius - borderWidthPx;
            // The check mark fills the square around the inner circle; with width 48, outer radius
            // is 24, mr is 20, and the bounds run from 4 to 44.
            checkMark.setBounds(cx - mr, cy - mr, cx + mr, cy + mr );
            checkMark.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions use the width spec, then the height is overwritten with the measured
        // width, so the view is always square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth(); // get the measured width
        setMeasuredDimension(width, width); // make the height same as width
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getColor() { return color; }

    public interface Listener {

        void onClicked(int color);
    }
}
