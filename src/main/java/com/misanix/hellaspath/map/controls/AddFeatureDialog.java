/*
 * Shows a bottom sheet of map actions and reports the tapped one to whichever fragment listens on
 * the parent fragment manager. onViewCreated wires each action row through setupAction; a click
 * publishes a Bundle holding the action string under REQUEST_KEY and then closes the sheet. The
 * start-recording row is shown only when RecordingService reports no active recording at the
 * moment the sheet is built.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class AddFeatureDialog extends AutoExpandBottomSheetDialogFragment {
    public static final String TAG = "AddFeatureDialog";
    public static final String REQUEST_KEY = "add_feature_request";

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_TOKEN_ID = "token_id";

    public static final String ACTION_ADD_POI = "add_poi";
    public static final String ACTION_START_RECORDING = "start_recording";
    public static final String ACTION_DRAW_TRACK = "draw_track";
    public static final String ACTION_FOLLOW_USER = "follow_user";
    public static final String ACTION_IMPORT_TRACK = "import_track";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog itself is created, for the gray bottom-sheet
        // theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ModalBottomSheetDialogGray);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_feature_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupAction(view, R.id.add_poi_action, ACTION_ADD_POI);
        setupAction(view, R.id.start_recording_action, ACTION_START_RECORDING);
        setupAction(view, R.id.draw_track_action, ACTION_DRAW_TRACK);
        setupAction(view, R.id.import_track_action, ACTION_IMPORT_TRACK);

        // Visibility is decided once, when the view is created. A recording that starts or stops
        // while the sheet is open does not change it.
        View startRecordingBtn = view.findViewById(R.id.start_recording_action);
        if (startRecordingBtn != null) {
            startRecordingBtn.setVisibility(RecordingService.isRecordingActive() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rows missing from the layout are skipped rather than failing. The click sends the result
     * before dismissing, so the listener receives it as the sheet closes.
     */
    private void setupAction(View root, int viewId, String action) {
        LinearLayout layout = root.findViewById(viewId);
        if (layout != null) {
            layout.setOnClickListener(v -> {
                sendResult(action, null);
                dismiss();
            });
        }
    }

    /**
     * A listener registered for REQUEST_KEY reads EXTRA_ACTION to decide what to do. The token
     * entry is written only when tokenId is non-null; the click handlers here pass null, so their
     * bundles carry the action alone.
     */
    private void sendResult(String action, String tokenId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTION, action);
        if (tokenId != null) {
            bundle.putString(EXTRA_TOKEN_ID, tokenId);
        }
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
    }
}
