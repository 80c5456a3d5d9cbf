/*
 * Shows a bottom sheet with progress while a track is being followed. It reads the followed
 * track's type and id from shared preferences to set the title. It then listens for changes to the
 * "ft_track_stats" preference, parses that JSON into Navigator.Measurements, and refreshes the
 * remaining time, the remaining distance and a single alert line. The host, which is the parent
 * fragment or else the activity, must implement Listener; the stop button calls it and then
 * dismisses the sheet.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.utils.TrackFollower;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;

public class FollowTrackMenu extends BottomSheetDialogFragment {


    /**
     * One Gson instance shared by every instance of the menu; it is used only to parse the stats
     * JSON.
     */
    static Gson gson = new Gson();

    Listener listener;

    TextView timeToDestination;
    TextView distanceToDestination;

    LinearLayout alertBox;
    TextView alarmMsg;

    /**
     * Assigned in onViewCreated, and updateStats reads from it, so stats can only be refreshed
     * after the view exists.
     */
    SharedPreferences prefs;

    public interface Listener {

        void onStopFollowTrack();

    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog)  super.onCreateDialog(savedInstanceState);

        // Expanding the sheet when it is shown makes it open at full height instead of the bottom
        // sheet's default collapsed height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog)dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        return  dialog;
    }


     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_follow_track_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       TextView title = view.findViewById(R.id.title);

        prefs = Application.prefs();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // A track type of 1 is looked up as a recorded track log. Any other value, including the
        // -1 default, is looked up as a route in RouteDatabase with the same id.
        int trackType = prefs.getInt("ft_track_type", -1);
        long trackId = prefs.getLong("ft_track_id", -1L);

        if ( trackType == 1 ) {
            TrackLogDatabase tdb = TrackLogDatabase.getInstance(getContext());
            title.setText(tdb.getTrackName(trackId)) ;
        }
        else {
            RouteDatabase rdb = RouteDatabase.getInstance(getContext()) ;
            title.setText(rdb.getRouteInfo(trackId).name) ;
        }

        timeToDestination = view.findViewById(R.id.time_to_destination);
        distanceToDestination = view.findViewById(R.id.distance_to_destination);

        alertBox = view.findViewById(R.id.alert_box);
        alarmMsg = view.findViewById(R.id.msg);

        MaterialButton stopBtn = view.findViewById(R.id.stop_following_btn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is told to stop following before dismiss, while this fragment is still
                // attached and listener is still set.
                listener.onStopFollowTrack();
                dismiss();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes priority over the hosting context. Whichever one is chosen must
        // implement Listener, or the cast throws ClassCastException.
        Fragment parent = getParentFragment();
        if (parent != null)
            this.listener = (Listener) parent;
        else
            this.listener = (Listener) context;

    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment no longer refers to its host.
        this.listener = null;
        super.onDetach();
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Only a
     * change to the stats key triggers a refresh.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ( key.equals("ft_track_stats") )
                updateStats();
        }
    }   ;

    void updateStats() {
        // Skips the refresh when the fragment is not attached, because getString below needs a
        // context.
        if (getContext() == null ) return ;

        String j = prefs.getString("ft_track_stats", null) ;

        // With no stored stats the JSON is null, and Gson returns null for it, so the views are
        // left unchanged.
        Navigator.Measurements track = gson.fromJson(j, Navigator.Measurements.class) ;
        if ( track != null ) {

            // Average speed falls back to 4000 when the preference was never set.
            float avSpeed = prefs.getFloat("prefs.navigation.average_speed", 4000.0F);

            double dist = track.distanceToTarget ;
            // Each unit of elevation gain is weighted as 8 units of distance, divided by the speed
            // and scaled by 3600. For example, dist 2000, gain 100 and speed 4000 give (2000 +
            // 800) * 3600 / 4000 = 2520.
            double tm = (dist + 8 * track.elevationGain) * 3600. / avSpeed;

            timeToDestination.setText(Format.duration(Application.getContext(), (long) tm));
            distanceToDestination.setText(Format.distance(Application.getContext(), (float) dist));

            double waypointNotificationDistanceThreshold = TrackFollower.getWaypointNotificationDistanceThreshold();
            double divergenceNotificationDistanceThreshold = TrackFollower.getDivergenceNotificationDistanceThreshold();

            String alarmMessage = null ;

            // Only one alert is shown, in priority order: track lost, then near the target (under
            // 50), then near a waypoint.
            if ( track.distanceToTrack > divergenceNotificationDistanceThreshold )
                alarmMessage = getString(R.string.track_lost) ;
            else if ( track.distanceToTarget < 50.0 )
                alarmMessage = getString(R.string.approaching_target) ;
            else if ( track.trackWpt != null && track.distanceToWpt < waypointNotificationDistanceThreshold )
                alarmMessage = getString(R.string.approaching_wpt, track.trackWpt.name, Format.distance(Application.getContext(), (float) track.distanceToWpt)) ;

            // Hiding the box when no condition holds clears an alert shown by an earlier update.
            if ( alarmMessage == null )
              alertBox.setVisibility(View.GONE);
            else {
                alertBox.setVisibility(View.VISIBLE);
                alarmMsg.setText(alarmMessage);
            }
        }
    }

}
