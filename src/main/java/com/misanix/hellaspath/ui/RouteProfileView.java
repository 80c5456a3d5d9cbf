/*
 * Elevation-profile widget: fill pulls distance, elevation and position for each route point from
 * an Adapter and plots them as a filled MPAndroidChart line chart, with distance along the x axis.
 * Each entry carries its GeoPoint, so tapping the chart hands that point and its coordinates to
 * the Listener. A marker bubble shows the altitude above the highlighted point. fill must run
 * after construction, since init only inflates the layout and installs the marker.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/** Route elevation profile */

public class RouteProfileView extends LinearLayout {

    private LineChart chart ;
    private LineDataSet dataset ;
    private Listener listener = null ;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Supplies route points by index from 0 to numPoints()-1. getElevation may return null for
     * points without height data, and fill drops those points.
     */
    public interface Adapter {
        int numPoints();
        double getDistance(int index);
        Double getElevation(int index);
        GeoPoint getPoint(int index) ;
    }

    public RouteProfileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public RouteProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RouteProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RouteProfileView(Context context) {
        super(context);

        init(context, null);
    }

    /**
     * Inflates route_profile_view into this layout and looks up its line_chart, which fill later
     * populates.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.route_profile_view, this, true);

        chart = (LineChart) findViewById(R.id.line_chart);


        CustomMarkerView mv = new CustomMarkerView(context, R.layout.custom_elevation_profile_marker );
        chart.setMarker(mv);

    }

    private class CustomAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            // Axis values are the distances passed in fill, formatted by Format.distanceShort.
            return Format.distanceShort(getContext(), value) ;
        }
    }

    public class CustomMarkerView extends MarkerView {



        private TextView tvContent;

        /**
         * Computed lazily on first use and then reused, so it reflects the marker's size at that
         * moment.
         */
        private MPPointF mOffset = null ;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

            tvContent = (TextView) findViewById(R.id.tv) ;

        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The entry's y value is the elevation, so the bubble shows an altitude string for the
            // highlighted point.
            tvContent.setText(Format.altitude(getContext(), e.getY()));
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {

            if ( mOffset == null ) {
                // center the marker horizontally, above the selected point
                mOffset = new MPPointF( -(getWidth() / 2), -getHeight() );
            }

            return mOffset;
        }
    }

    public void fill(Adapter dataSource) {

        List<ILineDataSet> datasets =  new ArrayList<>() ;

        List<Entry> values = new ArrayList<>();

        // Points with null elevation are skipped, so the x values may have gaps but stay in
        // adapter order.
        for ( int i = 0 ; i<dataSource.numPoints() ; i++ ) {
            Double ele = dataSource.getElevation(i) ;
            if ( ele == null ) continue ;

            // The GeoPoint is stored as entry data and cast back in onValueSelected.
            values.add(new Entry((float)dataSource.getDistance(i), ele.floatValue(), dataSource.getPoint(i)) );
        }

        // A new dataset replaces any previous one on every call.
        dataset = new LineDataSet(values, null) ;

        dataset.setLineWidth(Units.dpToPixels(getContext(), 2));
        dataset.setDrawFilled(true);
        dataset.setDrawCircles(false) ;


        dataset.setHighLightColor(Color.RED ) ;
        dataset.setHighlightLineWidth(1);
        dataset.setDrawHorizontalHighlightIndicator(false);
        dataset.setDrawValues(false);


        datasets.add(dataset) ;

        LineData data = new LineData(datasets);

        chart.setData(data);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        chart.setExtraTopOffset(0f);

        XAxis xAxis = chart.getXAxis() ;

        xAxis.setEnabled(true) ;

        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0);
        xAxis.setDrawGridLinesBehindData(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setValueFormatter(new CustomAxisFormatter());
        xAxis.setGranularityEnabled(true);

        YAxis left = chart.getAxisLeft() ;
        left.setDrawGridLines(false) ;
        left.setGranularityEnabled(true);
        // Left-axis labels are spaced at least 500 elevation units apart.
        left.setGranularity(500f);



        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                double y = e.getY() ;

                // Passes the tapped point along with its distance (x) and elevation (y).
                if ( listener != null ) listener.onChartClicked((GeoPoint) e.getData(), e.getX(), e.getY()) ;
            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection reports a null point with zero coordinates.
                if ( listener != null ) listener.onChartClicked(null, 0, 0) ;
            }
        });

        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawMarkers(true);
        chart.invalidate(); // refresh

    }

    public interface Listener {
        void onChartClicked(GeoPoint pt, float x, float y) ;
    }

}
