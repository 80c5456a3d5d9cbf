/*
 * Asks the user to confirm deleting a list of attachments and, on Yes, hands that same id list to
 * a listener. newInstance puts the list in the arguments as a Serializable, and onCreateDialog
 * reads it back to build the message and the button handlers. The listener comes from the target
 * fragment if set, else from the hosting context, and is cleared on detach.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;

import java.util.ArrayList;

public class DeleteAttachmentsDialog extends DialogFragment {

    private DeleteAttachmentsDialog.Listener listener;

    /**
     * Key under which newInstance stores the id list and onCreateDialog reads it back.
     */
    static final String DIALOG_ARG_IDS = "ids";

    public static DeleteAttachmentsDialog newInstance(ArrayList<Long> ids) {
        DeleteAttachmentsDialog filterSortDialog = new DeleteAttachmentsDialog();
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_IDS, ids);
        filterSortDialog.setArguments(args);
        return filterSortDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Bundle returns a plain Serializable, so the cast to ArrayList<Long> cannot be checked at
        // runtime.
        @SuppressWarnings("unchecked")
        final ArrayList<Long> ids = (ArrayList<Long>)getArguments().getSerializable(DIALOG_ARG_IDS);

        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so three ids select the "other" form with 3 in the text.
        String msg = getContext().getResources().getQuantityString(R.plurals.delete_attachments_question, ids.size(), ids.size());

        builder.setMessage(msg);

        // Yes passes the whole id list on; AlertDialog buttons dismiss the dialog by default after
        // the click.
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDeleteAttachments(ids);
            }
        });

        // No makes no callback, so nothing is deleted.
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment();

        // The cast throws ClassCastException if the chosen object does not implement Listener.
        if(fragment != null)
            listener = (Listener)fragment;
        else
            listener = (Listener)context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public interface Listener {
        void onDeleteAttachments(ArrayList<Long> ids);
    }


}
