/*
 * Shows summary statistics for one stored track in a bottom-sheet dialog. newInstance stores the
 * track id in the argument bundle. onCreate gets the default preferences and a view model scoped
 * to this fragment, and onCreateView inflates the layout. onViewCreated then observes the model's
 * statistics and asks it to compute them for the id. Each non-null statistic is formatted and
 * written into its own text view, and a null statistic leaves that view as the layout defines it.
 */
package com.misanix.hellaspath.map.features;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.Format;

public class TrackStatisticsFragment extends BottomSheetDialogFragment {

    TrackLogDatabase db;
    SharedPreferences prefs;

    TrackStatsViewModel statsModel;

    private static final String TAG = "TrackStatisticsFragment";
    private static final String KEY_ARGS_ID = "id";

    /**
     * Keeping the id in the arguments rather than a field lets it survive when the framework
     * re-creates the fragment through the empty constructor.
     */
    public static TrackStatisticsFragment newInstance(long id) {
        TrackStatisticsFragment fragment = new TrackStatisticsFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-create the fragment; all input
     * comes from the argument bundle.
     */
    public TrackStatisticsFragment() {
    }


    private LineChart chart;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        // Scoping the model to this fragment keeps it across configuration changes, so a repeated
        // compute for the same id can reuse the value already held.
        statsModel = new ViewModelProvider(this).get(TrackStatsViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_stats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = TrackLogDatabase.getInstance(getContext());

        // This expects the fragment to have been made through newInstance; an absent key yields id
        // 0.
        final long id = getArguments().getLong(KEY_ARGS_ID, 0);

        // The observer is tied to the view lifecycle, so it stops receiving values once this view
        // is destroyed and never writes into stale views.
        statsModel.getData().observe(getViewLifecycleOwner(), new Observer<TrackStatistics>() {
            @Override
            public void onChanged(TrackStatistics stats)
            {
                // A null value has nothing to show, so every field keeps its current text.
                if ( stats == null )
                    return;

                // Each field is optional; for example, a null duration leaves the duration view
                // untouched while the other fields are still filled.
                if ( stats.duration != null ) {
                    String durationStr = Format.duration(getContext(), stats.duration.longValue());
                    TextView txt = view.findViewById(R.id.track_summary_duration_value);
                    txt.setText(durationStr);

                }

                if ( stats.length != null ) {
                    TextView txt = view.findViewById(R.id.track_summary_length_value);
                    CharSequence lengthStr = Format.distance(getContext(), stats.length.floatValue());
                    txt.setText(lengthStr);

                }

                    // Summary: Date, Start, Stop
                if ( stats.startDate != null ) {
                    // startDate feeds two views: the date here and the start time just below.
                    String dateStr = Track.getDateAsString(stats.startDate);
                    TextView txt = (TextView) view.findViewById(R.id.track_summary_date_value);
                    txt.setText(dateStr);
                }

                if ( stats.startDate != null ) {
                    String timeStr = Track.getTimeAsString(stats.startDate);

                    TextView txt = view.findViewById(R.id.track_summary_start_value);
                    txt.setText(timeStr);
                }

                // stopDate is only set when the track's last point carries a time, so this view
                // can stay empty while the start is shown.
                if ( stats.stopDate != null ) {
                    String timeStr = Track.getTimeAsString(stats.stopDate);

                    TextView txt = view.findViewById(R.id.track_summary_stop_value);
                    txt.setText(timeStr);
                }


                // Ascent, descent and both elevation extremes all go through Format.altitude, so
                // they share the same altitude formatting.
                if ( stats.ascend != null ) {
                    CharSequence ascendStr = Format.altitude(getContext(), stats.ascend.floatValue());
                    TextView txt = view.findViewById(R.id.track_summary_total_ascend_value);
                    txt.setText(ascendStr);
                }

                if ( stats.descend != null ) {
                    CharSequence ascendStr = Format.altitude(getContext(), stats.descend.floatValue());
                    TextView txt = view.findViewById(R.id.track_summary_total_descend_value);
                    txt.setText(ascendStr);
                }

                if ( stats.minAlt != null ) {
                    CharSequence minStr = Format.altitude(getContext(), stats.minAlt.floatValue());
                    TextView txt = view.findViewById(R.id.track_summary_min_elevation_value);
                    txt.setText(minStr);
                }

                if ( stats.maxAlt != null ) {
                    CharSequence maxStr = Format.altitude(getContext(), stats.maxAlt.floatValue());
                    TextView txt = view.findViewById(R.id.track_summary_max_elevation_value);
                    txt.setText(maxStr);
                }


            }
        });

        // This is called after the observer is registered, and the result arrives later through it
        // on the main thread.
        statsModel.compute(id);




    }





}
