/*
 * Shows a bottom sheet titled with a track's name and turns the rows of its menu layout into
 * action buttons. newInstance stores the track id in the arguments. onAttach picks the receiver:
 * the target fragment if one was set, otherwise the host activity. onViewCreated reads the id
 * back, looks up the name and wires the rows. A tap closes the sheet and hands the receiver the
 * track id and the tapped row's view id, so the row ids in the layout act as action codes.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogDatabase;

public class TrackContextMenu extends BottomSheetDialogFragment {

    /**
     * actionId is the resource id of the tapped row view, not a separate action constant.
     */
    public interface Listener {
        void onTrackAction(long trackId, int actionId);
    }

    Listener listener ;
    TrackLogDatabase trackLogDatabase ;

    /**
     * The id travels in the arguments Bundle under "id", so it survives the fragment being
     * recreated; onViewCreated reads it back with the same key.
     */
    public static TrackContextMenu newInstance(long trackId) {
        TrackContextMenu frag = new TrackContextMenu();
        Bundle args = new Bundle();
        args.putLong("id", trackId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_context_menu, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle args = getArguments();

        long trackId = args.getLong("id");

        trackLogDatabase = TrackLogDatabase.getInstance(getContext());

        String trackName = trackLogDatabase.getTrackName(trackId);

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(trackName);

        LinearLayout menu = (LinearLayout)view.findViewById(R.id.context_menu);
        int childrenCount = menu.getChildCount();
        // Only direct children of the menu layout are scanned, and a child becomes clickable only
        // if it is itself a LinearLayout and is not the title row.
        for (int i = 0; i < childrenCount; i++) {
            View v = menu.getChildAt(i);
            if (!(v instanceof LinearLayout) || v.getId() == R.id.title_layout)
                continue;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet closes before the receiver is told. The listener is checked for
                    // null because onDetach clears it.
                    dismiss();

                    if (listener != null)
                        listener.onTrackAction(trackId, v.getId());
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the target fragment or activity does not implement
        // Listener.
        Fragment f = getTargetFragment();
        if ( f != null )
            listener = (Listener)f ;
        else
            listener = (Listener)context ;
    }

    @Override
    public void onDetach(){
        listener = null ;
        super.onDetach() ;
    }

}
