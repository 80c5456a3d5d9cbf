package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.misanix.hellaspath.map.overlays.TrackPainter;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.utils.Units;

/**
 * Previews a line style on a zig-zag sample track: the back line, the front line over it, and
 * the direction arrows at the style's spacing, as the map draws a track. Also makes the small
 * track icons of feature lists.
 */
public class TrackLinePreview extends View {

    private LineStyle style = null;

    public TrackLinePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(LineStyle style) {
        this.style = style;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to draw until the dialog hands over a style.
        if ( style != null )
            draw(getContext(), canvas, getWidth(), getHeight(), style);
    }

    /**
     * A width by height dp bitmap with the sample track drawn in the style, on a transparent
     * background.
     */
    public static Bitmap makeIcon(Context context, int width, int height, LineStyle style) {
        int w = Math.round(Units.dpToPixels(context, width));
        int h = Math.round(Units.dpToPixels(context, height));

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(context, new Canvas(bitmap), w, h, style);
        return bitmap;
    }

    private static void draw(Context context, Canvas canvas, int w, int h, LineStyle style) {

        // The inset keeps the widest stroke inside the canvas.
        float inset = style.lineFront.getWidthPx(context);
        if ( style.lineBack != null )
            inset = Math.max(inset, style.lineBack.getWidthPx(context));

        float[] xs = { inset, 0.35f * w, 0.65f * w, w - inset };
        float[] ys = { h - inset, inset, h - inset, inset };

        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for ( int i = 1; i < xs.length; i++ )
            path.lineTo(xs[i], ys[i]);

        // The lines and the arrows are painted as the map's track painter paints them.
        TrackPainter painter = new TrackPainter(context);

        if ( style.lineBack != null )
            canvas.drawPath(path, painter.makeLinePaint(style.lineBack));

        canvas.drawPath(path, painter.makeLinePaint(style.lineFront));

        if ( style.arrow == null ) return;

        Paint arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(Units.dpToPixels(context, 2f));
        arrowPaint.setColor(style.arrow.color.clr);

        float interval = style.arrow.getOffsetPx(context);
        float size = style.arrow.getWidthPx(context);

        // An arrow every interval along the path, the first one interval from the start.
        float next = interval;
        float travelled = 0;
        for ( int i = 1; i < xs.length; i++ ) {
            float dx = xs[i] - xs[i - 1], dy = ys[i] - ys[i - 1];
            float len = (float) Math.sqrt(dx * dx + dy * dy);

            while ( next <= travelled + len ) {
                float u = (next - travelled) / len;
                PointF tip = new PointF(xs[i - 1] + u * dx, ys[i - 1] + u * dy);
                painter.drawArrow(canvas, size, arrowPaint, tip, new PointF(tip.x - dx / len, tip.y - dy / len));
                next += interval;
            }
            travelled += len;
        }
    }
}
