/*
 * Bottom sheet showing a track's name above a column of action rows. Tapping any row closes the
 * sheet and reports the track id and that row's view id to the parent fragment manager under
 * REQUEST_KEY. newInstance stores the track id as "id". onViewCreated reads the id, looks up the
 * track name in TrackLogDatabase for the header, and attaches one shared click handler to the
 * action rows.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class TrackContextMenu extends AutoExpandBottomSheetDialogFragment {

    /**
     * The full class name plus ".result", so the key cannot clash with keys from other dialogs.
     */
    public static final String REQUEST_KEY = TrackContextMenu.class.getName() + ".result";
    /**
     * Carries the tapped row's view id, so listeners compare it against the layout's ids to pick
     * the action.
     */
    public static final String ACTION_ID = "actionId";
    public static final String TRACK_ID = "trackId";
    TrackLogDatabase trackLogDatabase;

    public static TrackContextMenu newInstance(long track_id) {
        TrackContextMenu dialogFragment = new TrackContextMenu();

        Bundle args = new Bundle();
        args.putLong("id", track_id);

        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_context_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        long trackId  = args.getLong("id");

        trackLogDatabase = TrackLogDatabase.getInstance(getContext());

        String title = trackLogDatabase.getTrackName(trackId);
        ((TextView)view.findViewById(R.id.title)).setText(title);

        LinearLayout menu = (LinearLayout)view.findViewById(R.id.context_menu);
        int count = menu.getChildCount();

        for(int i=0 ; i<count ; i++ ) {
            View v = menu.getChildAt(i);
            // Only direct LinearLayout children of the menu count as actions. The title row is
            // excluded, so tapping the header does nothing, and nested layouts get no handler.
            if ( v instanceof  LinearLayout && v.getId() != R.id.title_layout ) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The result is set right after dismiss() inside the same click, so
                        // listeners receive it as the sheet closes.
                        dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putLong(TRACK_ID, trackId);
                        bundle.putInt(ACTION_ID, v.getId());
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
                    }
                });
            }
        }

    }
}
