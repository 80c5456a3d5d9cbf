/*
 * Bottom sheet of controls for the active track recording. Button taps are not acted on here: each
 * posts a fragment result under REQUEST_KEY whose EXTRA_ACTION names the action, and the parent
 * does the work. Six dashboard panels and an elevation profile refresh each time the
 * activity-scoped RecordingViewModel emits stats. The profile is rebuilt from the database on a
 * background executor and handed back through a handler. A shared-preferences listener, registered
 * in onCreate and removed in onDestroy, swaps the play and pause buttons when the paused flag
 * changes, and a battery warning appears when the system restricts background work.
 */
package com.misanix.hellaspath.map.controls;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentRecordingActionsMenuBinding;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.location.RecordingViewModel;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.ui.RouteProfileView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class RecordingActionsMenu extends AutoExpandBottomSheetDialogFragment {

    public static final String ACTION_STOP_RECORDING = "stop" ;
    public static final String ACTION_PAUSE_RECORDING = "pause";
    public static final String ACTION_PLAY_RECORDING = "play";
    public static final String ACTION_ADD_PHOTO = "add_photo";
    public static final String ACTION_ADD_AUDIO = "add_audio";
    public static final String ACTION_ADD_WPT = "add_wpt";
    public static final String EXTRA_ACTION = "action";
    public static final String REQUEST_KEY = "recording_actions_request";
    /**
     * Once this flag is true, checkBatteryOptimizations no longer shows the background-restriction
     * warning.
     */
    private static final String KEY_IGNORE_BATTERY_OPTIMIZATIONS = "prefs.recording.ignore_battery_optimizations";

    private FragmentRecordingActionsMenuBinding binding;

    /**
     * Fixed at six entries to match the six recording_N views; every loop below assumes all six
     * are found in the layout.
     */
    private DashboardView [] panels = new DashboardView[6] ;
    private RouteProfileView profileView;

    /**
     * Read when the fragment is constructed, so the listener can be registered in onCreate.
     */
    SharedPreferences prefs = Application.prefs();

    TrackStatistics.ProfileData data;
    RecordingViewModel recordingViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRecordingActionsMenuBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ModalBottomSheetDialogGray);

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

    }

    /**
     * Play is shown only when a recording exists and is paused; in every other case, including no
     * active recording, pause is shown.
     */
    void updateActions() {
        if ( RecordingService.isRecordingActive() && RecordingService.isRecordingPaused()) {
            binding.actionPlayRecording.setVisibility(View.VISIBLE);
            binding.actionPauseRecording.setVisibility(View.GONE);
        }
        else {
            binding.actionPlayRecording.setVisibility(View.GONE);
            binding.actionPauseRecording.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with no looper argument, so it posts to the thread that built the fragment, which is
     * where updateProfile applies its results.
     */
    Handler handler = new Handler() ;
   ArrayList<TrackPoint> pts;

    /**
     * Reads the pts and data pair that updateProfile replaces together; data.dist and data.alt
     * must hold an entry for every index below pts.size().
     */
    RouteProfileView.Adapter adapter = new RouteProfileView.Adapter() {
        @Override
        public GeoPoint getPoint(int index) {
            TrackPoint pt = pts.get(index);
            return new GeoPoint(pt.lat, pt.lon);
        }

        @Override
        public double getDistance(int index) {
            // Scaled by 1000, so a stored 2.5 is reported as 2500.
            return data.dist.get(index) * 1000;
        }

        @Override
        public Double getElevation(int index) {
            return data.alt.get(index);
        }

        @Override
        public int numPoints() {
            return pts.size();
        }
    };

    /**
     * Database access and profile generation run off the calling thread. The new lists are
     * assigned only on the handler thread, so the adapter never mixes points from one load with
     * profile data from another.
     */
    void updateProfile() {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());
                // Every stats update repeats this whole query and profile build.
                final ArrayList<TrackPoint> newPts = db.getTrackPoints(-1);

                final TrackStatistics.ProfileData newData = new TrackStatistics.ProfileData();
                Track.generateProfile(newData, newPts);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pts = newPts;
                        data = newData;
                        profileView.fill(adapter);
                    }
                });
            }
        });
    }


    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the paused key matters here; other preference changes are ignored.
            if ( "recording.paused".equals(key) ) {
                updateActions();
            }
        }
    } ;

    /**
     * The parent fragment manager hands the bundle to whichever listener is registered for
     * REQUEST_KEY; the action string is its only entry.
     */
    private void sendResult(String action) {
        Bundle result = new Bundle();
        result.putString(EXTRA_ACTION, action);
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.actionStopRecording.setOnClickListener(v -> {
            dismiss();
            sendResult(ACTION_STOP_RECORDING);
        });

        binding. actionPauseRecording.setOnClickListener(v -> {
            dismiss();
            sendResult(ACTION_PAUSE_RECORDING);
        });

        binding. actionPlayRecording.setOnClickListener(v -> {
            dismiss();
            sendResult(ACTION_PLAY_RECORDING);
        });

        binding.actionAddWpt.setOnClickListener(v -> {
            sendResult(ACTION_ADD_WPT);
            dismiss();
        });

        binding.actionAddExtra.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(getContext(), v);
            popup.getMenuInflater().inflate(R.menu.menu_recording_extras, popup.getMenu());

            // force the popup menu to show item icons
            try {
                // Reaches the menu's private popup helper by reflection and turns item icons on.
                // Any failure is caught and logged, and the menu then shows without forced icons.
                Field mPopup = popup.getClass().getDeclaredField("mPopup");
                mPopup.setAccessible(true);
                Object menuPopupHelper = mPopup.get(popup);
                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Unmatched items return false so that default menu handling still runs.
            popup.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.action_add_photo) {
                    sendResult(ACTION_ADD_PHOTO);
                    dismiss();
                    return true;
                }
                if (itemId == R.id.action_add_audio) {
                    sendResult(ACTION_ADD_AUDIO);
                    dismiss();
                    return true;
                }
                return false;
            });

            popup.show();

        });


        binding.batterySettingsBtn.setOnClickListener(v -> openBatterySettings());
        binding.batteryIgnoreBtn.setOnClickListener(v -> {
            // Persisting the choice keeps the warning hidden on later openings, not only this one.
            prefs.edit().putBoolean(KEY_IGNORE_BATTERY_OPTIMIZATIONS, true).apply();
            binding.batteryWarning.setVisibility(View.GONE);
        });


        // Activity scope gives this sheet the same model instance the host uses, so stats arrive
        // without being reloaded.
        recordingViewModel = new ViewModelProvider(requireActivity()).get(RecordingViewModel.class);

        profileView = view.findViewById(R.id.profile);

        panels[0] = view.findViewById(R.id.recording_1);
        panels[1] = view.findViewById(R.id.recording_2);
        panels[2] = view.findViewById(R.id.recording_3);
        panels[3] = view.findViewById(R.id.recording_4);
        panels[4] = view.findViewById(R.id.recording_5);
        panels[5] = view.findViewById(R.id.recording_6);

        for(int i=0;i<6; i++) {
            // Copied into a final local so that each listener captures its own index rather than
            // the loop variable.
            final int panelId = i;
            panels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.newInstance(panelId, false).show(getParentFragmentManager(), null);
                }
            });
        }

        // DashboardDialog answers with the panel index and the chosen display mode; the index must
        // be 0 to 5, or the array access throws.
        getParentFragmentManager().setFragmentResultListener("dashboard_dialog_request", this, (requestKey, result) -> {
            int panel = result.getInt("panel");
            int mode = result.getInt("mode");
            this.panels[panel].setPanelDisplay(mode);
        });

        // Tied to the view lifecycle so that updates stop when the sheet's view is destroyed; null
        // stats are skipped, leaving the panels and profile unchanged.
        recordingViewModel.getStats().observe(getViewLifecycleOwner(), stats -> {
            if ( stats != null ) {
                updatePanels(stats);
                updateProfile();
            }

        });

        // Sets the initial button and warning state, since the listeners react only to later
        // changes.
        updateActions();
        checkBatteryOptimizations();


    }

    void checkBatteryOptimizations() {
        boolean ignoreWarning = prefs.getBoolean(KEY_IGNORE_BATTERY_OPTIMIZATIONS, false);
        // isBackgroundRestricted exists only from API 28, so on older devices the warning is never
        // evaluated here.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !ignoreWarning ) {
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            boolean bgRestricted = activityManager.isBackgroundRestricted();
            binding.batteryWarning.setVisibility(bgRestricted ? View.VISIBLE: View.GONE);
        }
    }

    private void openBatterySettings() {
        Intent intent  = new Intent();
        // Opens the system list of battery optimization exemptions rather than a page for this app
        // alone.
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        getContext().startActivity(intent);
    }


    void updatePanels(TrackLogFilter.Stats stats) {
        for(int i=0;i<6; i++) {
            panels[i].update(stats);
        }
    }


}
