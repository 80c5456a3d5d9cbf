/*
 * Asks the user to confirm deleting a set of points of interest and folders, then passes the
 * confirmed ids to whoever opened it. newInstance stores both id lists in the fragment arguments,
 * so they survive the dialog being recreated. onCreateDialog reads them back, both to pick the
 * message and to hand them to the listener. The listener is resolved in onAttach, before the
 * dialog is built, from the target fragment if one is set and otherwise from the host activity,
 * and it is cleared in onDetach.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;

import java.util.ArrayList;

public class DeletePOIsDialog extends DialogFragment {
    /**
     * Argument keys. newInstance writes these same keys and onCreateDialog reads them back.
     */
    static final String DIALOG_ARG_POI_IDS = "pois";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";

    /**
     * The target fragment or host activity must implement this interface
     */
    public interface Listener {
        void onDeleteItems(ArrayList<Long> pois, ArrayList<Long> folders);
    }

    /**
     * Set in onAttach and cleared in onDetach. The Yes button calls it, so it only holds a value
     * while the fragment is attached.
     */
    private Listener listener;

    /**
     * Callers should pass non-null lists, because onCreateDialog calls size() on each one without
     * a null check.
     */
    public static DeletePOIsDialog newInstance(ArrayList<Long> pois, ArrayList<Long> folders) {
        DeletePOIsDialog f = new DeletePOIsDialog();
        Bundle b = new Bundle();
        b.putSerializable(DeletePOIsDialog.DIALOG_ARG_POI_IDS, pois);
        b.putSerializable(DeletePOIsDialog.DIALOG_ARG_FOLDER_IDS, folders);
        f.setArguments(b);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        final ArrayList<Long> pois = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_POI_IDS);
        final ArrayList<Long> folders = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS);

        // Picks the message from which lists hold items. With 3 POIs and no folders, the POI
        // plural is used with count 3. With no POIs and 2 folders, the folder plural is used.
        // Anything else, such as 3 POIs and 2 folders, uses the combined text with their sum, 5.
        // Two empty lists also land here, with a count of 0.
        if( pois.size() > 0 && folders.isEmpty())
            builder.setMessage(getContext().getResources().getQuantityString(R.plurals.delete_pois_question, pois.size(), pois.size()));
        else if( pois.isEmpty() && folders.size() > 0)
            builder.setMessage(getContext().getResources().getQuantityString(R.plurals.delete_folders_question, folders.size(), folders.size()));
        else
            builder.setMessage(getContext().getResources().getString(R.string.delete_tracks_and_folders_question, (pois.size() + folders.size())));

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                // Dismisses the fragment first, then hands the listener the same list objects that
                // were read from the arguments.
                dismiss();
                listener.onDeleteItems(pois, folders);
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A target fragment set by the caller takes priority over the activity. The cast throws
        // ClassCastException if the chosen object does not implement Listener.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            listener = (Listener) targetFragment;
        } else {
            listener = (Listener) activity;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
