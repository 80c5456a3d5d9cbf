/*
 * Shows a track on a small map above an elevation profile, with a slider that moves a marker along
 * both. onViewCreated loads the track's points, adds track, waypoint and circle overlays to a
 * DroidMapView, and centres the map on the stored extents or, when none exist, on the bounds of
 * points and waypoints. generateLineData turns the same point list into chart entries of
 * cumulative distance in kilometres against elevation, and the axis formatter turns those
 * kilometres back into metres for display. Moving the SeekBar highlights the matching chart entry
 * and moves the circle to that point, relying on pts and entries sharing an index. A button hides
 * the chart so the map can take the full height.
 */
package com.misanix.hellaspath.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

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
import com.github.mikephil.charting.utils.MPPointF;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.overlays.SelectedTrackDataSource;
import com.misanix.hellaspath.map.overlays.SelectedTrackWaypointSource;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.map.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.map.overlays.TrackOverlay;
import com.misanix.hellaspath.map.overlays.WaypointsOverlay;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class TrackPreviewFragment extends Fragment {

    private static final String TAG = "TrackPreviewFragment" ;
    private static final String KEY_ARGS_ID = "id" ;
    private LineChart chart;
    TrackLogDatabase db ;

    /**
     * Track points in recording order; the SeekBar, the chart entries and the circle marker all
     * index into this list.
     */
    ArrayList<TrackPoint> pts ;

    DroidMapView mapViewer ;

    FixedCircleOverlay circleOverlay ;
    LineDataSet dataset ;
    /**
     * One entry per point in the same order as pts, so a SeekBar progress value is both a point
     * index and an entry index.
     */
    List<Entry> entries ;
    SharedPreferences prefs ;

    /**
     * Builds the elevation profile. Each point's x is the running sum of straight-line distances
     * between consecutive points, divided by 1000: points 500 m and then 700 m apart give x values
     * 0, 0.5 and 1.2. Returns null when there are no points, but entries is reset first, so it is
     * then an empty list.
     */
    protected LineData generateLineData(long id) {

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        entries = new ArrayList<>() ;

        if ( pts == null || pts.isEmpty()) return null ;

        GeoPoint prevPos = null ;
        float length = 0 ;
        for( TrackPoint pt: pts ) {
            GeoPoint pos = pt.getPosition();

            if ( prevPos != null ) length += prevPos.distanceToAsDouble(pos) ;
            // The first point sits at x = 0, since prevPos is still null when it is reached.
            entries.add(new Entry( length / 1000, (float)pt.getElevation(0)));
            prevPos = pos ;

        }

        dataset = new LineDataSet(entries, getResources().getString(R.string.altitude));

        dataset.setLineWidth(2f);
        dataset.setDrawFilled(true);
        dataset.setDrawCircles(false) ;


        dataset.setColor(Color.DKGRAY);  // line color
        dataset.setFillColor(Color.LTGRAY);
        dataset.setFillAlpha(255);

        // The highlighted point is marked by a red vertical line only; the horizontal indicator
        // and per-point value labels are turned off.
        dataset.setHighLightColor(Color.RED);
        dataset.setHighlightLineWidth(1f);
        dataset.setDrawHorizontalHighlightIndicator(false);
        dataset.setDrawValues(false);



        dataSets.add(dataset);

        return new LineData(dataSets);
    }

    /**
     * Passes the track id through the arguments Bundle, so it is still there when the system
     * recreates the fragment; onViewCreated reads it back with default 0.
     */
    public static TrackPreviewFragment newInstance(long id) {

        TrackPreviewFragment fragment = new TrackPreviewFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id) ;
        fragment.setArguments(args);

        return fragment;
    }
    public TrackPreviewFragment() {
        // Required empty public constructor
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_track_preview, container, false);


        return root ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final long id = getArguments().getLong(KEY_ARGS_ID, 0);

        db = TrackLogDatabase.getInstance(getContext()) ;
        pts = db.getTrackPoints(id) ;

        mapViewer = (DroidMapView) getView().findViewById(R.id.mapViewer);
        mapViewer.createMapLayers();

        Context context = getContext() ;
        TrackOverlay trackOverlay =  new TrackOverlay(context);
        // The track overlay is not drawn below zoom level 6.
        trackOverlay.setMinZoomLevel((byte) 6);
        trackOverlay.addDataSource(new SelectedTrackDataSource(getContext(), id));

        mapViewer.getOverlays().add(trackOverlay) ;

        // waypoints

        WaypointsOverlay wptOverlay = new WaypointsOverlay(context);
        wptOverlay.addDataSource(new SelectedTrackWaypointSource(getContext(), id));

        mapViewer.getOverlays().add(wptOverlay) ;

        // circle marking the current point of the track

        Paint circle = new Paint(); // inner circle
        circle.setColor(ResourcesCompat.getColor(getResources(), R.color.primaryColor, null));
        circle.setStyle(Paint.Style.FILL);

        Paint circleOutline = new Paint(); // outer circle
        circleOutline.setColor(ResourcesCompat.getColor(getResources(), R.color.secondaryDarkColor, null));
        circleOutline.setStrokeWidth(2);
        circleOutline.setStyle(Paint.Style.STROKE);

        // The first argument is null; the SeekBar listener later gives the circle its point
        // through setLatLong. Its size is 6 dp converted to pixels.
        this.circleOverlay = new FixedCircleOverlay(null, Units.dpToPixels(getContext(), 6), circle, circleOutline);
        mapViewer.getOverlays().add(circleOverlay);

        pts = db.getTrackPoints(id) ;

        // Stored extents take priority. Otherwise the box comes from points and waypoints: either
        // one alone when the other is null, both joined when both exist, and no centring at all
        // when neither exists.
        BoundingBox bb = db.getTrackExtents(id) ;

        if ( bb != null )
            mapViewer.centerMapOnBoundingBox(bb, false);
        else {
            ArrayList<WayPoint> wpts = db.getWaypoints(id);
            BoundingBox trackBB = Track.computeBoundingBox(pts);
            BoundingBox wptBB = Track.computeBoundingBoxOfWaypoints(wpts);

            BoundingBox box = null;
            if (trackBB == null && wptBB != null) box = wptBB;
            else if (wptBB == null && trackBB != null) box = trackBB;
            else if (wptBB != null) {
                box = wptBB.concat(trackBB);
            }

            if (box != null)
                mapViewer.centerMapOnBoundingBox(box, false);

        }

        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        // The maximum equals the point count, so progress can reach one past the last index. Both
        // setCurrentPoint and the map update check the bound and do nothing at that end.
        seekBar.setMax(pts.size());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setCurrentPoint(progress);

                if ( progress < pts.size() ) {
                    TrackPoint pt = pts.get(progress) ;
                    circleOverlay.setLatLong(pt.getPosition());
                    mapViewer.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        ImageButton fsButton = (ImageButton)view.findViewById(R.id.fs_button);

        fsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the chart gives the map zero height with weight 1, so it fills the freed
                // space. Showing the chart again fixes the map at 300 dp with no weight, and the
                // chart gets the rest. The chart field is assigned below, before any click can
                // arrive.
                if ( chart.getVisibility() != View.GONE ) { // toggle chart visibility
                    fsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit));
                    chart.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , 0, 1.0f );
                    mapViewer.setLayoutParams(layoutParams);
                }
                else {
                    chart.setVisibility(View.VISIBLE);
                    fsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen));

                    float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()) ;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , (int)h, 0.0f );
                    mapViewer.setLayoutParams(layoutParams);
                }
            }
        });

        chart = view.findViewById(R.id.chart);

        chart.setDrawGridBackground(false) ;

        LineData data = generateLineData(id) ;

        // With no points the chart gets no data, and the axis setup below is skipped.
        if ( data == null ) return ;


        chart.setData(data) ;
        // no description text
        chart.setDescription(null);



        chart.getLegend().setEnabled(false) ;

        chart.setDrawMarkers(false);

        // Only the right Y axis is disabled; the left one keeps the library defaults.
        YAxis leftAxis = chart.getAxisRight();
        leftAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new CustomAxisFormatter());
    }

    /**
     * Highlights, in data set 0, the entry at index i by its x value; indexes past the last entry
     * are ignored.
     */
    public void setCurrentPoint(int i) {
        if ( i < entries.size() ) {
            chart.highlightValue( entries.get(i).getX(), 0 ) ;
        }
    }


    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // The map view follows the fragment's lifecycle: it resumes after the fragment, pauses
        // after it, and is destroyed before super.onDestroy.
        mapViewer.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewer.onPause();
    }

    @Override
    public void onDestroy() {
        mapViewer.onDestroy();
        super.onDestroy();
    }

    /**
     * Marker that shows the formatted altitude of the highlighted entry's y value, drawn with a
     * zero offset from the point it marks.
     */
    public class CustomMarkerView extends MarkerView {

        public CustomMarkerView (Context context, int layoutResource) {
            super(context, layoutResource);
            // this markerview only displays a textview
            tvContent = (TextView) findViewById(R.id.content);
        }

        private TextView tvContent;

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            tvContent.setText(Format.altitude(getContext(), e.getY()));
            super.refreshContent(e, highlight);

        }

        private MPPointF mOffset;

        @Override
        public MPPointF getOffset() {

            // The offset is created once on first request and reused for every later draw.
            if(mOffset == null) {
                mOffset = new MPPointF(0, 0);
            }

            return mOffset;
        }
    }

    /**
     * Converts axis values from kilometres back to metres, so 1.2 on the axis is passed to
     * Format.distance as 1200.
     */
    private class CustomAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float val) {
            return Format.distance(getContext(), val * 1000).toString() ;
        }
    }

}
