/*
 * Confirms deletion of a list of waypoint ids and passes that list to a listener when the user
 * taps Yes. Unlike the sibling dialogs, it takes its listener only from the target fragment, in
 * onCreate. The caller must therefore set a target fragment that implements Listener before
 * showing it.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;

import java.util.ArrayList;

public class DeleteWaypointsDialog extends DialogFragment {

    /**
     * The single argument key, written by newInstance and read by onCreateDialog.
     */
    static final String DIALOG_ARG_IDS = "ids";
    private Listener listener;

    public interface Listener {
        void onDeleteWaypoints(ArrayList<Long> ids);
    }

    /**
     * The list is stored as Serializable under DIALOG_ARG_IDS and is read back unchanged in
     * onCreateDialog.
     */
    public static DeleteWaypointsDialog newInstance(ArrayList<Long> trackIds) {
        DeleteWaypointsDialog f = new DeleteWaypointsDialog();
        Bundle b = new Bundle();
        b.putSerializable(DIALOG_ARG_IDS, trackIds);
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        final ArrayList<Long> ids = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_IDS);

        // The plural resource chooses singular or plural wording from the count, and the same
        // count fills the format argument. For example, 4 ids gives the plural form showing 4.
        builder.setMessage(getContext().getResources().getQuantityString(R.plurals.delete_waypoints_question, ids.size(), ids.size()));

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // No explicit dismiss is needed, because AlertDialog closes itself once a
                // builder-set button handler returns.
                listener.onDeleteWaypoints(ids);
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verify that the target fragment implements the callback interface
        try {
            // A null target fragment passes the cast and leaves listener null. Only a target of
            // the wrong type throws, and that exception is rethrown here with a message.
            listener = (Listener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement OnDeleteTracksListener");
        }
    }

}
