/*
 * Shows a bottom sheet of four add actions (place a POI, start recording, draw a track, import a
 * track) and passes each tap to a Listener before dismissing itself. The listener is resolved in
 * onAttach, before the view exists, so every click handler can call it directly. When shown, the
 * sheet is forced fully expanded, and the start-recording row is hidden if RecordingService
 * reports a recording already running.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.location.RecordingService;

/**
 * UI for adding new features
 */

public class AddFeatureDialog extends BottomSheetDialogFragment {

    /**
     * Set in onAttach from the target fragment, or else from the host context; the click handlers
     * call it without a null check, so the host must implement Listener.
     */
    private Listener listener;

    public interface Listener {
        void onAddPOIAction();
        void onDrawTrackAction();
        void onStartRecordingAction();

        void onImportTrackAction();

    }

    public static final String TAG = "AddFeatureDialog" ;

    public AddFeatureDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_feature_dialog, container, false);

        // Runs once the dialog window is showing, when the design_bottom_sheet container exists;
        // it opens the sheet fully instead of at its peek height and keeps swipe-down hiding
        // enabled.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setHideable(true);
            }
        });

        return view;
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {

        MapActivity act = (MapActivity) getActivity();

        LinearLayout btn = (LinearLayout) v.findViewById(R.id.add_poi_action);

        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddPOIAction();
                dismiss();
            }
        });

        btn = (LinearLayout) v.findViewById(R.id.start_recording_action);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStartRecordingAction();
                dismiss();
            }
        });

        // Checked only when the view is created, so if a recording starts or stops while the sheet
        // is open, the row keeps its visibility.
        btn.setVisibility( RecordingService.isRecordingActive() ? View.GONE: View.VISIBLE) ;


        btn = (LinearLayout) v.findViewById(R.id.draw_track_action);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDrawTrackAction();
                dismiss();
            }
        });

        btn = (LinearLayout) v.findViewById(R.id.import_track_action);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImportTrackAction();
                dismiss();
            }
        });

    }

    /**
     * Prefers the target fragment so that a fragment can host this sheet; otherwise the activity
     * must implement Listener, or the cast throws ClassCastException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment() ;
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context ;
    }

}
