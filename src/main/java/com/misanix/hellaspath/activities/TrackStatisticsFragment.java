/*
 * Shows a bottom-sheet summary of one track's statistics. newInstance stores the track id in the
 * arguments bundle, and onCreate obtains a TrackStatsViewModel scoped to this fragment.
 * onViewCreated subscribes to the model's data and then asks it to compute the statistics for that
 * id. Each time a TrackStatistics value arrives, every non-null field is formatted and written
 * into its own TextView, so a field that is null leaves its view showing the layout's text.
 */
package com.misanix.hellaspath.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.model.TrackStatsViewModel;
import com.misanix.hellaspath.utils.Format;

public class TrackStatisticsFragment extends BottomSheetDialogFragment {

    SharedPreferences prefs;

    private static final String TAG = "TrackStatisticsFragment" ;

    TrackLogDatabase db ;

    private LineChart chart;
    /**
     * Bundle key under which newInstance stores the track id and onViewCreated reads it back.
     */
    private static final String KEY_ARGS_ID = "id" ;


    TrackStatsViewModel statsModel ;


    /**
     * Passes the track id through the arguments rather than a constructor, so the framework can
     * recreate the fragment with the same id.
     */
    public static TrackStatisticsFragment newInstance(long id) {
        TrackStatisticsFragment fragment = new TrackStatisticsFragment();
        Bundle args = new Bundle();

        args.putLong( KEY_ARGS_ID, id );

        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() ) ;

        // ViewModelProviders.of(this) scopes the model to this fragment, so the same model
        // instance is returned across configuration changes.
        statsModel = ViewModelProviders.of(this).get(TrackStatsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_stats, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {


        db = TrackLogDatabase.getInstance(getContext());

        // A missing id argument falls back to 0.
        long id = getArguments().getLong( KEY_ARGS_ID, 0 ) ;

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the captured view is not written after that.
        statsModel.getData().observe(getViewLifecycleOwner(), new Observer<TrackStatistics>() {
            @Override
            public void onChanged(TrackStatistics trackStatistics) {
                // A null value means no statistics are available yet, and the views keep their
                // current text.
                if ( trackStatistics == null ) return ;

                Double duration = trackStatistics.duration ;
                // The duration is truncated to a long before formatting, e.g. 3599.9 becomes 3599.
                if ( duration != null )
                    ((TextView)view.findViewById(R.id.track_summary_duration_value)).setText(Format.duration( getContext(), duration.longValue() )) ;

                Double length = trackStatistics.length ;
                if ( length != null )
                    ((TextView)view.findViewById(R.id.track_summary_length_value)).setText(Format.distance(getContext(), length.floatValue()));

                Long startDate = trackStatistics.startDate;
                if ( startDate != null ) {
                    // The start timestamp fills two views: the calendar date here and the time of
                    // day just below.
                    String date = Track.getDateAsString(startDate);
                    ((TextView) view.findViewById(R.id.track_summary_date_value)).setText(date);
                }

                Long start = trackStatistics.startDate;
                if (startDate != null ) {
                    String str = Track.getTimeAsString(start );
                    ((TextView)view.findViewById(R.id.track_summary_start_value)).setText(str);
                }

                Long stop = trackStatistics.stopDate;
                if ( stop != null ) {
                    String str = Track.getTimeAsString(stop );
                    ((TextView)view.findViewById(R.id.track_summary_stop_value)).setText(str);
                }

                Double ascend = trackStatistics.ascend;
                if ( ascend != null )
                    ((TextView)view.findViewById(R.id.track_summary_total_ascend_value)).setText(Format.altitude(getContext(), ascend.floatValue()));

                Double descend = trackStatistics.descend;
                if ( descend != null )
                    ((TextView)view.findViewById(R.id.track_summary_total_descend_value)).setText(Format.altitude(getContext(), descend.floatValue()));

                Double minAlt = trackStatistics.minAlt;
                if ( minAlt != null )
                    ((TextView)view.findViewById(R.id.track_summary_min_elevation_value)).setText(Format.altitude(getContext(), minAlt.floatValue()));

                Double maxAlt = trackStatistics.maxAlt;
                if ( maxAlt != null )
                    ((TextView)view.findViewById(R.id.track_summary_max_elevation_value)).setText(Format.altitude(getContext(), maxAlt.floatValue()));
            }
        });

        // Called after observe, so the result reaches an observer that is already registered.
        statsModel.compute(id);

    }


}
