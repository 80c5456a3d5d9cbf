/*
 * Bottom-sheet panel shown while a track is followed: it reads a JSON measurement snapshot stored
 * in shared preferences under "ft_track_stats" and turns it into an estimated time and distance to
 * the target, plus an alert line. onViewCreated binds the views and registers a preference
 * listener, so each later write of that key redraws the panel through updateStats, which needs
 * those views and prefs to be set first. The stop button calls the Listener picked in onAttach
 * (parent fragment, else host activity) and then dismisses the sheet.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.TrackFollower;

public class FollowTrackMenu extends AutoExpandBottomSheetDialogFragment {

    /**
     * Host contract; onAttach casts the parent fragment or the context to it, so a host that
     * doesn't implement it fails with a ClassCastException on attach.
     */
    public interface Listener {
        void onStopFollowTrack();
    }

    TextView timeToDestination, distanceToDestination, alarmMsg;
    SharedPreferences prefs;

    Listener listener;
    LinearLayout alertBox;
    static Gson gson = new Gson();

    /**
     * Called for every preference write; only the stats key leads to a redraw. It is kept in a
     * field because SharedPreferences does not hold a strong reference to registered listeners.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ( "ft_track_stats".equals(key))
                updateStats();
        }
    };


    void updateStats() {
        // Skips updates that arrive after the fragment has left its context, where getString would
        // throw.
        if ( getContext() == null )
            return;

        String statsJs = prefs.getString("ft_track_stats", null);
        // Gson returns null for a null string, so a missing key ends here through the null check
        // below.
        TrackFollower.Measurements stats = gson.fromJson(statsJs, TrackFollower.Measurements.class);

        if ( stats == null ) return ;

        // With no stored speed, 4000 is used; seconds = distance × 3600 / speed, so the speed is
        // in distance units per hour.
        float avSpeed = prefs.getFloat("prefs.navigation.average_speed", 4000f);

        // Despite the name, this is extra distance: each unit of climb counts as 8 units of flat
        // travel. Example: distance 2000, gain 100 → 2000 + 800 = 2800, × 3600 / 4000 = 2520 s.
        double elevationGainSeconds = stats.elevationGainToTarget * 8.0;

        double seconds =  (stats.distanceToTarget + elevationGainSeconds) * 3600.0;

        seconds /= avSpeed;

        double distanceToTarget = stats.distanceToTarget;


        timeToDestination.setText(Format.duration(Application.getContext(), (long)seconds ));
        distanceToDestination.setText(Format.distance(Application.getContext(), (float)distanceToTarget));

        double divergenceDistance = TrackFollower.getDivergenceNotificationDistanceThreshold();
        double wptNotificationThreshold = TrackFollower.getWaypointNotificationDistanceThreshold();

        String alarmText = null;

        // Alerts are ranked: off track first, then within 50 of the target, then near the next
        // waypoint. Only the first match is shown. The divergence threshold is squared before it
        // is compared with distanceToTrack.
        if ( stats.distanceToTrack > divergenceDistance * divergenceDistance )
            alarmText = getString(R.string.track_lost);
        else if ( stats.distanceToTarget < 50 )
            alarmText = getString(R.string.approaching_target);
        else if ( stats.wpt != null && stats.wptDist < wptNotificationThreshold )
            alarmText = getString(R.string.approaching_wpt, stats.wpt.name, Format.distance(Application.getContext(), (float)stats.wptDist));

        // With no alert, the box is removed from layout rather than left empty.
        if ( alarmText == null )
            alertBox.setVisibility(View.GONE);
        else {
            alertBox.setVisibility(View.VISIBLE);
            alarmMsg.setText(alarmText);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_track_menu, container, false);
    }



    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title) ;

        prefs = Application.prefs();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);


        // Type 1 takes the name from the track log database; any other value, including the -1
        // default, treats the id as a route id.
        int trackType = prefs.getInt("ft_track_type", -1);
        long id = prefs.getLong("ft_track_id", -1);

        if ( trackType == 1 )
            title.setText(TrackLogDatabase.getInstance(getContext()).getTrackName(id));
        else
            title.setText(RouteDatabase.getInstance(getContext()).getRouteInfo(id).name);


        timeToDestination = view.findViewById(R.id.time_to_destination);
        distanceToDestination = view.findViewById(R.id.distance_to_destination);
        alertBox = view.findViewById(R.id.alert_box);
        alarmMsg = view.findViewById(R.id.msg);

        MaterialButton stopFollowTrack = view.findViewById(R.id.stop_following_btn);
        stopFollowTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStopFollowTrack();
                dismiss();
            }
        });

    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A sheet opened from a fragment reports to that fragment; one opened directly from an
        // activity reports to the activity.
        Fragment fragment = getParentFragment();
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {

        // Drops the host reference so the detached fragment no longer holds it.
        listener = null;
        super.onDetach();
    }

}
