// Small stand-in for MPAndroidChart's BarChart: one bar per entry, from 0 to its value, in the
// entry's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int dataSetCount() {
        // Only one data set is drawn in this stub, while MPAndroidChart's BarChart draws every
        // data set of its BarData.
        return 1;
    }

    @Override
    protected int entryCount(int set) {
        return data.getDataSet().getEntryCount();
    }

    @Override
    protected Entry entry(int set, int index) {
        return data.getDataSet().getEntryForIndex(index);
    }

    /** Half a bar of room at each end, and the bars' base (0) inside the range. */
    @Override
    protected void adjustRange() {
        xMin -= data.getBarWidth() / 2;
        xMax += data.getBarWidth() / 2;
        yMin = Math.min(yMin, 0);
        yMax = Math.max(yMax, 0);
    }

    @Override
    protected void drawData(Canvas c) {
        BarDataSet set = data.getDataSet();
        float half = data.getBarWidth() / 2;
        float base = toPy(Math.max(yMin, Math.min(0, yMax)));
        c.save();
        c.clipRect(content);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float top = toPy(e.getY());
            paint.setColor(set.getColor(i));
            c.drawRect(toPx(e.getX() - half), Math.min(top, base), toPx(e.getX() + half), Math.max(top, base), paint);
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getColor(i));
                // Value labels use the left axis formatter and the bar colour here; MPAndroidChart
                // formats them with the data set's own formatter and value text colour.
                c.drawText(getAxisLeft().getValueFormatter().getFormattedValue(e.getY()), toPx(e.getX()), top - dp(3), textPaint);
            }
        }
        c.restore();
    }
}
