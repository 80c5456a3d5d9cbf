// Small stand-in for MPAndroidChart's LineDataSet: a line series with its line, fill and
// highlight style. Widths are in dp.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Defaults to 1 dp, whereas MPAndroidChart's line width defaults to a wider value.
     */
    private float lineWidth = 1f;
    private boolean drawFilled = false;
    private Integer fillColor = null;
    private int fillAlpha = 85;
    private boolean drawCircles = true;
    private int highlightColor = 0xFFFF8C00;
    private float highlightLineWidth = 0.5f;
    private boolean drawHorizontalHighlight = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    /** The line colour until a fill colour is set. */
    @Override
    public int getFillColor() {
        // MPAndroidChart instead starts with a fixed default fill colour of its own, not the line
        // colour.
        return fillColor != null ? fillColor : getColor();
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return highlightColor;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    @Override
    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlight;
    }
}
