package com.misanix.hellaspath.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.RecordingActionsMenu;
import com.misanix.hellaspath.dialogs.SaveTrackLogDialog;
import com.misanix.hellaspath.dialogs.WaypointCreateDialog;
import com.misanix.hellaspath.location.RecordingData;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.ui.RecordingInfoPanel;
import com.misanix.hellaspath.utils.PermissionsHelper;

public class RecordingHelper implements RecordingActionsMenu.Listener {

    public static final int BUTTON_STATE_ON = 0;
    public static final int BUTTON_STATE_OFF = 1;

    MapActivity activity;

    private FloatingActionButton recordingActionsBtn;

    protected SharedPreferences prefs;

    Gson gson = new Gson();

    public RecordingHelper(MapActivity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    private BroadcastReceiver recordingServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            if (event == null)
                return;

            if (event.equals("started") || event.equals("resumed") ) {
                updatePanelsVisibility();
                updateRecordingButton();
                // "started" or "resumed" can arrive while the service still reports paused. The
                // toast is shown only when recording is really running.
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
                // "data" events carry a JSON snapshot. A payload that decodes to nothing, or that
                // has no location, is dropped without touching the UI.
                RecordingData rdata = gson.fromJson(data, RecordingData.class);
                if (rdata == null || rdata.location == null)
                    return;

                // The decoded location is stored before its altitude is overwritten. So
                // currentLocation ends up carrying the corrected elevation too, since it is the
                // same object.
                activity.currentLocation = rdata.location; activity. currentStats = rdata.stats;
                // When the service sends a separate elevation, it replaces the altitude that came
                // with the fix.
                if ( rdata.elevation != null ) rdata.location.setAltitude(rdata.elevation);
                activity.locationOverlay.setLocation(rdata.location);
                // The map is redrawn only while recording and not paused.
                if ( isRecordingLocation() )
                    activity.mapView.invalidate();
                activity.updateLocationDisplay(rdata.location);
                activity.updatePanels( rdata.location, rdata.stats, rdata.measurements);
            }
        }
    };

    public boolean isRecordingLocation() {
        return RecordingService.isRecordingActive() && !RecordingService.isRecordingPaused();
    }

    void updatePanelsVisibility() {
        RecordingInfoPanel[] info = activity.getPanels();
            // Both panels are shown only while recording is running and the controls are visible.
            // INVISIBLE keeps their layout space. At least two panels are expected.
            info[0].setVisibility(isRecordingLocation() && activity.controlsVisible ? View.VISIBLE : View.INVISIBLE);
            info[1].setVisibility(isRecordingLocation() && activity.controlsVisible ? View.VISIBLE : View.INVISIBLE);

    }

    private void showRecordingActionsMenu()
    {
        DialogFragment dialog = new RecordingActionsMenu();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public String onRecordingActionTitle()
    {
        String state;
        // The menu title reflects three states: idle, paused or active.
        if ( !RecordingService.isRecordingActive() ) {
            state = activity.getString(R.string.new_recording);
        }
        else if ( RecordingService.isRecordingActive() && RecordingService.isRecordingPaused() )
            state = activity.getString(R.string.recording_is_paused);
        else
            state = activity.getString(R.string.recording_is_active);

        return state;
    }

    public void updateRecordingButton() {
        if ( RecordingService.isRecordingActive() ) {
            recordingActionsBtn.setVisibility(View.VISIBLE);

            if ( !RecordingService.isRecordingPaused() )
                setRecordingButtonState(BUTTON_STATE_ON);
            else
                setRecordingButtonState(BUTTON_STATE_OFF);
        }
        else {
            // With no active session, the button is removed from the layout entirely.
            recordingActionsBtn.setVisibility(View.GONE);
        }
    }

    public void setRecordingButtonState(int state)
    {
        // Any state other than the two constants only re-enables the button and leaves its colours
        // as they were.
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
        Intent serviceIntent = new Intent(activity, RecordingService.class);
        serviceIntent.setAction("resume_recording");
        // Sent as an action to the already running service. The service's broadcast, not this
        // call, updates the UI.
        activity.startService(serviceIntent);
    }

    private void startRecording( boolean resume ) {
        activity.locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                Intent serviceIntent = new Intent(activity, RecordingService.class);
                // Tells the service whether to continue the stored log or begin a new one. This
                // class always passes false.
                serviceIntent.putExtra("resume", resume);

                // From Android O on, a service started in the background must be a foreground
                // service. startForegroundService is used there, and plain startService on older
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(serviceIntent);
                } else
                    activity.startService(serviceIntent);
            }

            @Override
            public void onDenied() {
                Toast.makeText(activity, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void pauseRecording() {
        Intent serviceIntent = new Intent(activity, RecordingService.class);
        serviceIntent.setAction("pause_recording");
        activity.startService(serviceIntent);

    }

    private void stopRecording()
    {
        Intent serviceIntent = new Intent(activity, RecordingService.class);
        serviceIntent.setAction("stop_recording");
        activity.startService(serviceIntent);
    }

    private void queryStopRecording()
    {
        DialogFragment dialog = new SaveTrackLogDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public void cancelRecording()
    {
        stopRecording();
        // Stop first, then delete the active log, so the service does not keep writing to a log
        // that is being removed.
        activity.trackLogDatabase.deleteActive();
        activity.mapView.invalidate();
    }

    private void queryCancelRecording()
    {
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

    @Override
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
                // Does nothing when recording is running and not paused. The enable rules below
                // keep the item disabled in that case.
                if ( ( RecordingService.isRecordingActive() && RecordingService.isRecordingPaused() ) )
                    resumeRecording();
                else if ( !RecordingService.isRecordingActive() )
                    startRecording(false);
                break;

            case R.id.action_recording_stats:
                activity.onShowTrackDetails(-1L);
                break;

            case R.id.action_stop_recording:
                queryStopRecording();
                break;
        }
    }

    @Override
    public boolean onEnableRecordingAction(int id) {
        switch (id) {
            case R.id.action_add_waypoint:

                return RecordingService.isRecordingActive();

            case R.id.action_cancel_recording:
            case R.id.action_stop_recording:
            case R.id.action_recording_stats:
                return RecordingService.isRecordingActive();

            case R.id.action_pause_recording:
                // Pause is allowed only while running. Play is allowed when paused (resume) or
                // idle (new recording).
                return !RecordingService.isRecordingPaused() && RecordingService.isRecordingActive();

            case R.id.action_play_recording:
                return RecordingService.isRecordingPaused() || !RecordingService.isRecordingActive();
        }

        // Ids not listed here stay enabled.
        return true;
    }


    public void onCreate() {
        recordingActionsBtn = activity.findViewById(R.id.nav_recording_fab);
        recordingActionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordingActionsMenu();
            }
        });
    }

    public void onDestroy() {
    }

    public void onStart() {
        // Registered here and unregistered in onStop, so recording events reach the UI only while
        // the activity is started. The two calls must stay paired: unregistering a receiver that
        // is not registered throws. Not exported, so only broadcasts from inside the app arrive.
        ContextCompat.registerReceiver(activity, recordingServiceReceiver, new IntentFilter("recording.broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void onStop() {
        activity.unregisterReceiver(recordingServiceReceiver);

    }

    public void onResume() {
        String data = prefs.getString("recording.data", null);

        if (data != null) {
            RecordingData istate = new Gson().fromJson(data, RecordingData.class);

            // restore state if there is actually an active logging session

            if (RecordingService.isRecordingActive()) {
                // The saved snapshot is applied only while the service reports an active session.
                // A leftover snapshot from a finished session is ignored.
                activity.updatePanels(istate.location, istate.stats, istate.measurements);
            }
        }

        // Needs onCreate to have looked up the button first. Broadcasts can also call this, and
        // they arrive only after onStart, which follows onCreate.
        updateRecordingButton();
        updatePanelsVisibility();

    }

    public void onPause() {

    }

}
