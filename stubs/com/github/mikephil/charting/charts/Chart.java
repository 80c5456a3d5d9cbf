// Small stand-in for MPAndroidChart's Chart: the view that scales the data to its area, draws the
// axes with their formatted labels, handles touch selection and draws the marker. LineChart and
// BarChart draw the data themselves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class Chart<T> extends View {

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private boolean drawMarkers = true;
    private boolean drawGridBackground = false;
    private boolean touchEnabled = true;
    private float extraTopOffset = 0f;
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener listener;
    protected Highlight highlight;
    private Entry highlightEntry;

    /** Value range and data area (pixels) of the last draw. */
    protected float xMin, xMax, yMin, yMax;
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(dp(10));
    }

    protected abstract int dataSetCount();

    protected abstract int entryCount(int set);

    protected abstract Entry entry(int set, int index);

    /** Draws the data inside {@link #content}. */
    protected abstract void drawData(Canvas c);

    /** Widens the data range before the axis limits apply (bars need room and a base at 0). */
    protected void adjustRange() {
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlightEntry = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void clear() {
        setData(null);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Extra space above the data, in dp. */
    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Highlights the entry of the data set nearest to x and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        int i = data != null && dataSetIndex >= 0 && dataSetIndex < dataSetCount() ? nearest(dataSetIndex, x) : -1;
        select(i < 0 ? null : entry(dataSetIndex, i), dataSetIndex);
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected float toPx(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float toPy(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private int nearest(int set, float x) {
        int best = -1;
        for (int i = 0; i < entryCount(set); i++)
            if (best < 0 || Math.abs(entry(set, i).getX() - x) < Math.abs(entry(set, best).getX() - x))
                best = i;
        return best;
    }

    private void select(Entry e, int set) {
        highlightEntry = e;
        highlight = e == null ? null : new Highlight(e.getX(), e.getY(), set);
        if (listener != null) {
            if (e == null) listener.onNothingSelected();
            else listener.onValueSelected(e, highlight);
        }
        invalidate();
    }

    private boolean hasEntries() {
        if (data == null) return false;
        for (int s = 0; s < dataSetCount(); s++)
            if (entryCount(s) > 0) return true;
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(200);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** A touch selects the entry nearest to it; touching the selected entry again clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches only select entries in this stub; MPAndroidChart's line and bar charts also drag
        // and zoom on touch by default.
        if (!touchEnabled || !hasEntries() || content.width() <= 0)
            return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
            return true;
        if (action == MotionEvent.ACTION_DOWN && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        float x = xMin + (ev.getX() - content.left) / content.width() * (xMax - xMin);
        int bestSet = -1, best = -1;
        for (int s = 0; s < dataSetCount(); s++) {
            int i = nearest(s, x);
            if (i >= 0 && (best < 0 || Math.abs(entry(s, i).getX() - x) < Math.abs(entry(bestSet, best).getX() - x))) {
                bestSet = s;
                best = i;
            }
        }
        Entry e = entry(bestSet, best);
        if (action == MotionEvent.ACTION_DOWN && e == highlightEntry) select(null, 0);
        else if (e != highlightEntry) select(e, bestSet);
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!hasEntries()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        computeRange();
        float[] xs = labelValues(xMin, xMax, xAxis.labelStep(xMax - xMin));
        float[] ys = labelValues(yMin, yMax, axisLeft.labelStep(yMax - yMin));
        float pad = dp(5);
        float labelWidth = 0;
        for (float v : ys)
            labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(v)));
        float textHeight = textPaint.getTextSize();
        content.set(pad + (axisLeft.isEnabled() ? labelWidth + pad : 0),
                pad + dp(extraTopOffset) + textHeight / 2,
                getWidth() - pad - (axisRight.isEnabled() ? labelWidth + pad : 0),
                getHeight() - pad - (xAxis.isEnabled() ? textHeight + pad : textHeight / 2));
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(content, paint);
        }
        drawGrid(c, true, xs, ys);
        drawData(c);
        drawGrid(c, false, xs, ys);
        // Neither the description nor the legend is drawn in this stub, while MPAndroidChart draws
        // both when enabled, as they are by default.
        drawLabels(c, xs, ys, pad);

        if (drawMarkers && marker != null && highlightEntry != null) {
            marker.refreshContent(highlightEntry, highlight);
            MPPointF off = marker.getOffset();
            float px = Math.max(0, Math.min(toPx(highlightEntry.getX()) + off.x, getWidth() - marker.getWidth()));
            float py = Math.max(0, Math.min(toPy(highlightEntry.getY()) + off.y, getHeight() - marker.getHeight()));
            c.save();
            c.translate(px, py);
            marker.draw(c);
            c.restore();
        }
    }

    private void computeRange() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (int s = 0; s < dataSetCount(); s++)
            for (int i = 0; i < entryCount(s); i++) {
                Entry e = entry(s, i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        adjustRange();
        if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        if (axisLeft.getAxisMaximum() != null) yMax = axisLeft.getAxisMaximum();
        if (xAxis.getAxisMinimum() != null) xMin = xAxis.getAxisMinimum();
        if (xAxis.getAxisMaximum() != null) xMax = xAxis.getAxisMaximum();
        if (xMax <= xMin) { xMin -= 0.5f; xMax = xMin + 1; }
        if (yMax <= yMin) { yMin -= 0.5f; yMax = yMin + 1; }
    }

    /** The multiples of step from min to max, at most 50 of them. */
    private static float[] labelValues(float min, float max, float step) {
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.min(50, Math.max(0, Math.floor((max - first) / step + 1e-3) + 1));
        float[] values = new float[n];
        for (int k = 0; k < n; k++)
            values[k] = (float) (first + k * step);
        return values;
    }

    private void drawGrid(Canvas c, boolean behind, float[] xs, float[] ys) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        if (isGridDrawn(xAxis, behind)) {
            paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
            for (float v : xs)
                c.drawLine(toPx(v), content.top, toPx(v), content.bottom, paint);
        }
        if (isGridDrawn(axisLeft, behind)) {
            paint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
            for (float v : ys)
                c.drawLine(content.left, toPy(v), content.right, toPy(v), paint);
        }
    }

    private static boolean isGridDrawn(AxisBase axis, boolean behind) {
        return axis.isEnabled() && axis.isDrawGridLinesEnabled() && axis.isDrawGridLinesBehindDataEnabled() == behind;
    }

    private void drawLabels(Canvas c, float[] xs, float[] ys, float pad) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        float half = textPaint.getTextSize() / 2;
        // X labels always go below the data here; MPAndroidChart puts the x axis at the top unless
        // its position is changed.
        if (xAxis.isEnabled()) {
            c.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float v : xs)
                c.drawText(xAxis.getValueFormatter().getFormattedValue(v), toPx(v), content.bottom + pad + 2 * half, textPaint);
        }
        YAxis[] axes = { axisLeft, axisRight };
        // Both Y axes use the left axis's range and label values in this stub, while in
        // MPAndroidChart each Y axis has its own range from the data sets tied to it.
        for (YAxis axis : axes) {
            if (!axis.isEnabled()) continue;
            boolean left = axis == axisLeft;
            float x = left ? content.left : content.right;
            c.drawLine(x, content.top, x, content.bottom, paint);
            textPaint.setColor(axis.getTextColor());
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (float v : ys)
                c.drawText(axis.getValueFormatter().getFormattedValue(v), left ? x - pad : x + pad, toPy(v) + half * 0.7f, textPaint);
        }
    }
}
