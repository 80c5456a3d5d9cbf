/*
 * Bar chart of satellite signal strengths. updateSatellites draws one bar per SatelliteInfo at
 * list index i, with height sat.signal, and labels each bar with the satellite's svid. Bar colour
 * depends on whether the satellite is used in the fix and, if so, on its constellation. The chart
 * is built once in init, takes no touch input, and has a fixed 0–50 y range.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.GnssStatus;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.SatelliteInfo;

import java.util.ArrayList;
import java.util.List;

public class SatelliteStatusView extends FrameLayout {

    private BarChart chart ;

    public SatelliteStatusView(Context context) {
        super(context);
        init();
    }

    public SatelliteStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // The chart is created in code rather than inflated, and is this FrameLayout's only child.
        chart = new BarChart(getContext());
        addView(chart);

        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole indices, matching the integer bar positions.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.GRAY);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        // Fixed ceiling: the axis does not rescale for signals above 50.
        leftAxis.setAxisMaximum(50f);
        leftAxis.setDrawGridLines(true);

        chart.getAxisRight().setEnabled(false);

        chart.setNoDataText(getResources().getString(R.string.no_satellites));

    }

    public void updateSatellites(List<SatelliteInfo> satellites) {

        // Null or empty input clears the data, which makes the chart show the no_satellites text.
        if (satellites == null || satellites.isEmpty()) {
            chart.clear();
            return;
        }

        List<BarEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // Bar positions are list indices, not svids, so the label formatter maps each index back
        // to the list.
        for (int i = 0; i < satellites.size(); i++) {
            SatelliteInfo sat = satellites.get(i);
            entries.add(new BarEntry(i, sat.signal));

            if (!sat.usedInFix) {
                // Satellites not used in the fix share one colour regardless of constellation.
                colors.add(0xFFCCCCCC);
            } else {
                switch (sat.constellation) {
                    case GnssStatus.CONSTELLATION_GPS: colors.add(0xFF4CAF50); break;
                    case GnssStatus.CONSTELLATION_GLONASS: colors.add(0xFF2196F3); break;
                    case GnssStatus.CONSTELLATION_GALILEO: colors.add(0xFFFFC107); break;
                    // Constellations other than GPS, GLONASS and Galileo share one fallback
                    // colour.
                    default: colors.add(0xFF9C27B0); break;
                }
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "Signal Strength");
        // colors runs parallel to entries, one colour per bar in the same order.
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.8f);
        chart.setData(barData);

        // The formatter captures this call's list, so labels stay tied to the satellites just
        // drawn; indices outside the list get an empty label.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int) value;
                if (index >= 0 && index < satellites.size()) {
                    return String.valueOf(satellites.get(index).svid);
                }
                return "";
            }
        });

        chart.invalidate();
    }
}
