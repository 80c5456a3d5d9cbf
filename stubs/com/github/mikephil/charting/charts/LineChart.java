// Small stand-in for MPAndroidChart's LineChart: draws each line series (with its fill when asked)
// and the highlight lines at the selected entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int dataSetCount() {
        return data.getDataSets().size();
    }

    @Override
    protected int entryCount(int set) {
        return data.getDataSets().get(set).getEntryCount();
    }

    @Override
    protected Entry entry(int set, int index) {
        return data.getDataSets().get(set).getEntryForIndex(index);
    }

    @Override
    protected void drawData(Canvas c) {
        c.save();
        c.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) line.moveTo(toPx(e.getX()), toPy(e.getY()));
                else line.lineTo(toPx(e.getX()), toPy(e.getY()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(toPx(set.getEntryForIndex(n - 1).getX()), content.bottom);
                fill.lineTo(toPx(set.getEntryForIndex(0).getX()), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            c.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(set.getColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                // The radius is fixed at 4 dp and the colour is the line's, unlike MPAndroidChart,
                // where the data set sets both.
                if (set.isDrawCirclesEnabled())
                    c.drawCircle(toPx(e.getX()), toPy(e.getY()), dp(4), paint);
                // Values go through the left axis's formatter here, whereas MPAndroidChart uses
                // the data set's own value formatter.
                if (set.isDrawValuesEnabled())
                    c.drawText(getAxisLeft().getValueFormatter().getFormattedValue(e.getY()), toPx(e.getX()), toPy(e.getY()) - dp(5), textPaint);
            }
        }
        c.restore();

        if (highlight != null) {
            ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
            float x = toPx(highlight.getX()), y = toPy(highlight.getY());
            // Always drawn here, whereas MPAndroidChart lets the data set turn the vertical line
            // off.
            c.drawLine(x, content.top, x, content.bottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled())
                c.drawLine(content.left, y, content.right, y, paint);
        }
    }
}
