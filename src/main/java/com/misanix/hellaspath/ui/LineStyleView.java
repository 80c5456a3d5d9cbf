/*
 * Preview view that draws one horizontal line across its vertical middle in the dash pattern set
 * with setDashPattern. setDashPattern builds a LineStyle.Line only to convert the pattern to
 * pixels, replaces the paint and requests a redraw. onDraw then rebuilds the reused path on every
 * frame. Until a pattern is set, the field's plain new Paint is used.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.misanix.hellaspath.model.LineStyle;

public class LineStyleView extends View {

    Paint paint = new Paint();

    public LineStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is reused, so rewind drops the previous frame's segment first.
        path.rewind();
        path.moveTo(0, canvas.getHeight()/2.0f);
        path.lineTo(canvas.getWidth(), canvas.getHeight()/2.0f);
        canvas.drawPath(path, paint);

    }

    public void setDashPattern( int dashPattern) {
        LineStyle.Line line = new LineStyle.Line() ;
        line.dashPattern = dashPattern ;

        // A null pixel pattern gives a solid line, because makeLinePaint then sets no path effect.
        paint = makeLinePaint(line.getDashPatternPx(getContext())) ;
        invalidate();
    }

    Path path = new Path() ;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wspec = MeasureSpec.getMode(widthMeasureSpec) ;
        int wval = MeasureSpec.getSize(widthMeasureSpec) ;

        int hspec = MeasureSpec.getMode(heightMeasureSpec) ;
        int hval = MeasureSpec.getSize(heightMeasureSpec) ;

        // Preferred size in raw pixels; UNSPECIFIED keeps it and AT_MOST caps it, e.g. AT_MOST 80
        // for both gives 80 x 32.
        int width = 100, height = 32 ;

        if ( wspec == MeasureSpec.EXACTLY ) {
            width = wval ;
        } else if ( wspec == MeasureSpec.AT_MOST) {
            width = Math.min(width, wval) ;
        }

        if ( hspec == MeasureSpec.EXACTLY ) {
            height = hval ;
        } else if ( hspec == MeasureSpec.AT_MOST) {
            height = Math.min(height, hval) ;
        }

        setMeasuredDimension(width, height);
    }

    private Paint makeLinePaint(float[] pattern) {

        Paint p = new Paint() ;
        p.setAntiAlias(true);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStyle(Paint.Style.STROKE);
        // The 4 px stroke is not scaled by screen density.
        p.setStrokeWidth(4.0f);
        p.setColor(Color.BLACK);
        if ( pattern != null ) p.setPathEffect(new DashPathEffect(pattern, 0)) ;

        return p ;
    }


}
