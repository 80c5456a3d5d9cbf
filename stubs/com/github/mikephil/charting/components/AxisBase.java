// Small stand-in for MPAndroidChart's AxisBase: an axis's labels, grid lines and range.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private float gridLineWidth = 1f;
    private boolean drawGridLinesBehindData = true;
    private ValueFormatter formatter = new ValueFormatter() { };
    private boolean granularityEnabled = false;
    private float granularity = 1f;
    private Float axisMinimum = null;
    private Float axisMaximum = null;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Width in dp. */
    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setDrawGridLinesBehindData(boolean enabled) {
        drawGridLinesBehindData = enabled;
    }

    public boolean isDrawGridLinesBehindDataEnabled() {
        return drawGridLinesBehindData;
    }

    /** This stand-in has no limit lines, so there is nothing to place. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** Smallest step between two labels; setting it turns granularity on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    /** The step between labels: a round share of the range, at least the granularity when on. */
    public float labelStep(float range) {
        double raw = range > 0 ? range / 5.0 : 1.0;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
        if (granularityEnabled && step < granularity)
            step = granularity;
        return (float) step;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** null when the range follows the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
