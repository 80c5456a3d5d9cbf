/*
 * Shows a bottom sheet with recording actions and three dashboard panels of recording statistics.
 * When the view is created, each action row is wired to the host listener, and the listener
 * decides which rows are visible. The panels are filled from Gson-encoded stats kept in shared
 * preferences. A preference listener keeps both current: a stats change refreshes the panels, and
 * a pause-state change rechecks which rows are visible. Tapping a panel opens a DashboardDialog
 * with this menu as its target, and a display mode for a panel is applied through
 * onDashboardDisplayModeChanged.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogFilter;
import com.misanix.hellaspath.ui.DashboardView;

public class RecordingActionsMenu extends BottomSheetDialogFragment implements DashboardDialog.Listener {
    /**
     * Action codes passed to onEnableRecordingAction and onRecordingAction are the view ids of the
     * action rows listed in actionIds, not array indices.
     */
    public interface Listener {
        String onRecordingActionTitle();
        boolean onEnableRecordingAction(int action);
        void onRecordingAction(int action);
    }

    static Gson gson = new Gson();
    Listener listener;

    /**
     * There is one slot per dashboard panel, filled in onViewCreated, so updatePanels and
     * onDashboardDisplayModeChanged need the view to exist.
     */
    private DashboardView[] panels = new DashboardView[3];
    SharedPreferences prefs = Application.prefs();

    /**
     * This order fixes the order of actions[]. Each id is looked up in the inflated layout and is
     * also the code reported to the listener.
     */
    int[] actionIds = new int[] {
            R.id.action_play_recording, R.id.action_pause_recording, R.id.action_cancel_recording, R.id.action_stop_recording, R.id.action_add_waypoint, R.id.action_add_photo, R.id.action_add_audio, R.id.action_recording_stats
    };

    LinearLayout actions[] = new LinearLayout[actionIds.length] ;

    @Override
    public void onDashboardDisplayModeChanged(int panel, int mode) {
        // panel indexes the three-slot array, so it must be 0..2; a larger value throws
        // ArrayIndexOutOfBoundsException.
        panels[panel].setPanelDisplay(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recording_actions_menu, container, false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // expand the bottom sheet fully once the dialog is shown
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet container is looked up when the dialog is shown and forced to STATE_EXPANDED.
        // This keeps the sheet from opening at its peek height, where lower rows could sit off
        // screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout)
                        d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(
                        BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    void updateActions() {
        for (int i = 0; i < actions.length; i++) {
            LinearLayout v = actions[i];
            // A row is visible only when a listener is attached and approves its view id. With no
            // listener, every row is set to GONE.
            if ( listener != null && listener.onEnableRecordingAction(v.getId()) )
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        // Without a listener the title keeps the text from the layout.
        if ( listener != null )
            title.setText(listener.onRecordingActionTitle());

        for ( int i = 0 ; i < actions.length; i++ ) {
            View v = view.findViewById(actionIds[i]);
            // An id whose view is missing or is not a LinearLayout leaves its actions[] slot null.
            if ( v instanceof LinearLayout ) {
                actions[i] = (LinearLayout) v;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss() schedules the fragment's removal instead of detaching at once,
                        // so listener has not yet been cleared when it is checked next.
                        dismiss();
                        if ( listener != null )
                            listener.onRecordingAction(v.getId());
                    }
                });
            }
        }

        updateActions();

        panels[0] = view.findViewById(R.id.recording_1);
        panels[1] = view.findViewById(R.id.recording_2);
        panels[2] = view.findViewById(R.id.recording_3);

        // panelId is a final copy of i, so each click listener opens the chooser for its own
        // panel.
        for ( int i = 0 ; i < 3; i++ ) {
            final int panelId = i;
            panels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog chooserMenu = DashboardDialog.newInstance(panelId, false);
                    // Setting this menu as the target fragment gives the chooser a reference back
                    // to it. This class implements DashboardDialog.Listener to take the chosen
                    // display mode.
                    chooserMenu.setTargetFragment(RecordingActionsMenu.this, 0);
                    chooserMenu.show(getParentFragmentManager(), null);

                }
            });
        }

        updatePanels();

        // Registered after the first fill, so later writes to "recording.stats" or
        // "recording.paused" update the open sheet.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

    }

    void updatePanels() {
        // With no stored stats the panels are left as they are. Otherwise one parsed Stats object
        // is handed to all three panels.
        String json = prefs.getString("recording.stats", null);

        if ( json != null ) {
            TrackLogFilter.Stats stats = gson.fromJson(json, TrackLogFilter.Stats.class);
            for ( int i = 0 ; i < 3; i++ )
                panels[i].update(stats);
        }
    }

    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key other than these two is ignored.
            if ( key.equals("recording.stats") ) {
                updatePanels();
            } else if ( key.equals("recording.paused") ) {
                updateActions();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so the listener is already set when onViewCreated
        // reads the title and row visibility.
        Fragment parentFragment = getParentFragment();

        // if used as a child fragment the parent fragment is the listener
        if ( parentFragment != null ){
            // The cast throws ClassCastException if the parent fragment, or the context below,
            // does not implement Listener.
            listener = (Listener) parentFragment;
        } else {
            // otherwise get the listener from the context from which the dialog is started
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        // With listener cleared, a later updateActions hides every row and the click handlers skip
        // the callback.
        listener = null;
        super.onDetach();
    }
}
