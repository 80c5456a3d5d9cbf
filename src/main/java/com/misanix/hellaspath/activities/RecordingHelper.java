/*
 * Ties the map screen's recording controls to the static state of RecordingService. It starts,
 * pauses, resumes, stops or cancels a recording from menu actions and confirmation dialogs. It
 * listens for the service's "recording.broadcast" intents to refresh the floating button, the two
 * dashboard panels, the location overlay and the stats. The activity must call onCreate first,
 * which sets the button every UI update uses. onStart and onStop register and unregister the
 * receiver as a pair, and onResume restores saved stats from shared preferences.
 */
package com.misanix.hellaspath.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.RecordingData;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.map.controls.DashboardWidget;
import com.misanix.hellaspath.map.controls.RecordingActionsMenu;
import com.misanix.hellaspath.map.controls.SaveTrackLogDialog;
import com.misanix.hellaspath.map.features.WaypointCreateDialog;
import com.misanix.hellaspath.utils.PermissionsHelper;

public class RecordingHelper {

    /**
     * Values accepted by setRecordingButtonState: ON means recording is running, OFF means it is
     * paused.
     */
    public static final int BUTTON_STATE_ON = 0;
    public static final int BUTTON_STATE_OFF = 1;

    MapActivity activity;

    private FloatingActionButton recordingActionsBtn;

    protected SharedPreferences prefs;

    /**
     * Shared parser for the JSON "data" extra of each broadcast.
     */
    Gson gson = new Gson();

    public RecordingHelper(MapActivity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    /**
     * Dispatches on the "event" extra; an intent without one is ignored.
     */
    private BroadcastReceiver recordingServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            if (event == null)
                return;

            // Both events refresh the panels and the button, but the toast appears only if the
            // service is not paused at that moment.
            if (event.equals("started") || event.equals("resumed") ) {
                updatePanelsVisibility();
                updateRecordingButton();
                if ( !RecordingService.isRecordingPaused() )
                    Toast.makeText(activity, R.string.recording_is_active, Toast.LENGTH_SHORT).show();
            } else if (event.equals("stopped")) {
                updatePanelsVisibility();
                updateRecordingButton();
            } else if (event.equals("paused")) {
                updateRecordingButton();
                updatePanelsVisibility();
            } else if (event.equals("data")) {
                String data = intent.getStringExtra("data");
                // Gson returns null for a null string, so a "data" broadcast without a payload or
                // without a location stops here.
                RecordingData rdata = gson.fromJson(data, RecordingData.class);
                if (rdata == null || rdata.location == null)
                    return;

                // Stats are stored on the activity before redrawing, so updateRecordingStats below
                // reads the new values.
                activity. currentStats = rdata.stats;
                if ( rdata.elevation != null ) rdata.location.setAltitude(rdata.elevation);
                // The overlay and the panels take a Location, built from the recorded point.
                Location location = new Location("recording");
                // Copies latitude, longitude, altitude (already replaced by the elevation if one
                // was sent) and the sample time into a fresh Location with provider "recording".
                location.setLatitude(rdata.location.getLatitude()); location.setLongitude(rdata.location.getLongitude());
                location.setAltitude(rdata.location.getAltitude()); location.setTime(rdata.time);
                activity.mapView.locationOverlay.setLocation(location);
                // The map is redrawn only while recording is running; while paused only the
                // location display and stats change.
                if ( isRecordingLocation() )
                    activity.mapView.invalidate();
                activity.updateLocationDisplay(location);
                activity.updateRecordingStats();
            }
        }
    };

    /**
     * True only when a session exists and is not paused; a paused session counts as not recording.
     */
    public boolean isRecordingLocation() {
        return RecordingService.isRecordingActive() && !RecordingService.isRecordingPaused();
    }

    void updatePanelsVisibility() {
        // Both panels share one rule: visible only while recording runs and the activity's
        // controls are shown. INVISIBLE keeps their layout space.
        DashboardWidget[] info = { activity.findViewById(R.id.panel_1), activity.findViewById(R.id.panel_2) };
            info[0].setVisibility(isRecordingLocation() && activity.controlsVisible ? View.VISIBLE : View.INVISIBLE);
            info[1].setVisibility(isRecordingLocation() && activity.controlsVisible ? View.VISIBLE : View.INVISIBLE);

    }

    private void showRecordingActionsMenu()
    {
        DialogFragment dialog = new RecordingActionsMenu();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Maps the three service states to a title: no session gives "new recording", active and
     * paused gives "paused", otherwise "active".
     */
    public String onRecordingActionTitle()
    {
        String state;
        if ( !RecordingService.isRecordingActive() ) {
            state = activity.getString(R.string.new_recording);
        }
        else if ( RecordingService.isRecordingActive() && RecordingService.isRecordingPaused() )
            state = activity.getString(R.string.recording_is_paused);
        else
            state = activity.getString(R.string.recording_is_active);

        return state;
    }

    /**
     * Needs onCreate to have run, since recordingActionsBtn is null before. With no session the
     * button is GONE; otherwise its colours follow the paused flag.
     */
    public void updateRecordingButton() {
        if ( RecordingService.isRecordingActive() ) {
            recordingActionsBtn.setVisibility(View.VISIBLE);

            if ( !RecordingService.isRecordingPaused() )
                setRecordingButtonState(BUTTON_STATE_ON);
            else
                setRecordingButtonState(BUTTON_STATE_OFF);
        }
        else {
            recordingActionsBtn.setVisibility(View.GONE);
        }
    }

    public void setRecordingButtonState(int state)
    {
        // The button is re-enabled on every call. A state other than the two constants leaves its
        // colours as they were.
        recordingActionsBtn.setEnabled(true);

        switch ( state ) {
            case BUTTON_STATE_ON:
                recordingActionsBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_active)));
                recordingActionsBtn.setColorFilter(Color.WHITE);
                break;
            case BUTTON_STATE_OFF:
                recordingActionsBtn.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                recordingActionsBtn.setColorFilter(Color.BLACK);
                break;
        }
    }

    /*
        recording
    */

    private void resumeRecording()
    {
        // The service's broadcast, not this call, updates the UI.
        RecordingService.resume(activity);
    }

    private void startRecording() {
        // The service starts only after location permission is granted; on denial a toast is the
        // only result.
        activity.locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                RecordingService.start(activity.getApplicationContext());
            }

            @Override
            public void onDenied() {
                Toast.makeText(activity, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void pauseRecording() {
        RecordingService.pause(activity.getApplicationContext());

    }

    private void stopRecording()
    {
        RecordingService.stop(activity.getApplicationContext());
    }

    private void queryStopRecording()
    {
        // Stopping goes through the save dialog rather than calling stopRecording directly.
        DialogFragment dialog = new SaveTrackLogDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public void cancelRecording()
    {
        // Stops the service first, then deletes the active track log from the database and redraws
        // the map.
        stopRecording();
        activity.trackLogDatabase.deleteActive();
        activity.mapView.invalidate();
    }

    private void queryCancelRecording()
    {
        // Yes cancels and deletes the active log; No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.active_log_delete_msg);

        builder.setPositiveButton(R.string.yes_button, (d, which) -> {
            cancelRecording();
            d.dismiss();
        });

        builder.setNegativeButton(R.string.no_button, (d, which) -> {
            d.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Receives the chosen menu item id, either directly or translated from the menu's fragment
     * result in onCreate; ids not listed do nothing.
     */
    public void onRecordingAction(int id) {
        switch (id) {
            case R.id.action_add_waypoint:

                DialogFragment dialog = new WaypointCreateDialog();
                dialog.show(activity.getSupportFragmentManager(), null);
                break;

            case R.id.action_cancel_recording:
                queryCancelRecording();
                break;

            case R.id.action_pause_recording:
                pauseRecording();
                break;

            case R.id.action_play_recording:
                // Play resumes a paused session or starts a new one; with a running, unpaused
                // session it does nothing.
                if ( ( RecordingService.isRecordingActive() && RecordingService.isRecordingPaused() ) )
                    resumeRecording();
                else if ( !RecordingService.isRecordingActive() )
                    startRecording();
                break;

            case R.id.action_recording_stats:
                activity.showTrackDetails(-1L);
                break;

            case R.id.action_stop_recording:
                queryStopRecording();
                break;
        }
    }

    /**
     * Example: active and paused enables add, cancel, stop, stats and play but disables pause.
     * With no session, only play is enabled.
     */
    public boolean onEnableRecordingAction(int id) {
        switch (id) {
            case R.id.action_add_waypoint:

                return RecordingService.isRecordingActive();

            case R.id.action_cancel_recording:
            case R.id.action_stop_recording:
            case R.id.action_recording_stats:
                return RecordingService.isRecordingActive();

            case R.id.action_pause_recording:
                return !RecordingService.isRecordingPaused() && RecordingService.isRecordingActive();

            case R.id.action_play_recording:
                return RecordingService.isRecordingPaused() || !RecordingService.isRecordingActive();
        }

        // Any id not listed above stays enabled.
        return true;
    }


    public void onCreate() {
        // The button only opens the actions menu; its colours and visibility come from
        // updateRecordingButton.
        recordingActionsBtn = activity.findViewById(R.id.nav_recording_fab);
        recordingActionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordingActionsMenu();
            }
        });

        // The menu returns the chosen action by FragmentResult, passed on as its view id.
        activity.getSupportFragmentManager().setFragmentResultListener(RecordingActionsMenu.REQUEST_KEY, activity, (key, result) -> {
            String action = result.getString(RecordingActionsMenu.EXTRA_ACTION);
            // Only stop, pause, play and add-waypoint arrive this way; an unknown or null action
            // matches no constant and is ignored.
            if ( RecordingActionsMenu.ACTION_STOP_RECORDING.equals(action) ) onRecordingAction(R.id.action_stop_recording);
            else if ( RecordingActionsMenu.ACTION_PAUSE_RECORDING.equals(action) ) onRecordingAction(R.id.action_pause_recording);
            else if ( RecordingActionsMenu.ACTION_PLAY_RECORDING.equals(action) ) onRecordingAction(R.id.action_play_recording);
            else if ( RecordingActionsMenu.ACTION_ADD_WPT.equals(action) ) onRecordingAction(R.id.action_add_waypoint);
        });
    }

    public void onDestroy() {
    }

    public void onStart() {
        // Not exported, so the receiver is not open to broadcasts from other apps. It must be
        // paired with onStop, because unregistering a receiver that was never registered throws.
        ContextCompat.registerReceiver(activity, recordingServiceReceiver, new IntentFilter("recording.broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void onStop() {
        activity.unregisterReceiver(recordingServiceReceiver);

    }

    public void onResume() {
        // The "recording.data" preference holds a JSON RecordingData snapshot.
        String data = prefs.getString("recording.data", null);

        if (data != null) {
            RecordingData istate = new Gson().fromJson(data, RecordingData.class);

            // restore state if there is actually an active logging session

            if (RecordingService.isRecordingActive()) {
                activity.currentStats = istate.stats;
                activity.updateRecordingStats();
            }
        }

        // Runs even without saved data, so the button and panels always match the current service
        // state after resuming.
        updateRecordingButton();
        updatePanelsVisibility();

    }

    public void onPause() {

    }

}
