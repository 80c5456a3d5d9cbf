/*
 * Asks the user to confirm deleting POIs and folders, given as two id lists in the arguments. On
 * yes it posts both lists to the parent fragment manager under REQUEST_KEY and closes. On no it
 * only closes and posts nothing. Which lists are non-empty decides the message.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

import java.util.ArrayList;

public class DeletePOIsDialog extends DialogFragment {

    /**
     * The argument keys and the EXTRA result keys use the same strings, so the result Bundle has
     * the same layout as the arguments.
     */
    static final String DIALOG_ARG_POI_IDS = "pois";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";

    static final String REQUEST_KEY  = "delete_pois_dialog" ;

    static final String EXTRA_POIS = "pois";
    static final String EXTRA_FOLDERS = "folders";

    public static DeletePOIsDialog newInstance(ArrayList<Long> pois, ArrayList<Long> folders) {
        DeletePOIsDialog dialog = new DeletePOIsDialog();
        Bundle arguments = new Bundle();
        // Both lists must be non-null, since onCreateDialog calls size on each.
        arguments.putSerializable(DIALOG_ARG_POI_IDS, pois);
        arguments.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        dialog.setArguments(arguments);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments() ;

        final ArrayList<Long> poiIds = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_POI_IDS);
        final ArrayList<Long> folderIds = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS);

        // Only POIs: a plural chosen by the POI count. For example, 3 ids and no folders select
        // the "other" form with 3.
        if ( poiIds.size() > 0 && folderIds.isEmpty()  ) {
            builder.setMessage(getContext().getResources().getQuantityString(R.plurals.delete_pois_question, poiIds.size(),
                    poiIds.size()));
        } else if ( poiIds.isEmpty() && folderIds.size() > 0) {
            // Only folders: a plural chosen by the folder count.
            builder.setMessage(getContext().getResources().getQuantityString(R.plurals.delete_folders_question, folderIds.size(),
                    folderIds.size()));
        } else {
            // Both lists non-empty, or both empty, land here with the summed count. For example, 2
            // POIs and 1 folder give 3, and two empty lists give 0.
            builder.setMessage(getContext().getResources().getString(R.string.delete_tracks_and_folders_question,
                    poiIds.size() + folderIds.size()));
        }

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Bundle bundle = new Bundle();
                // Sends back the same lists read from the arguments, so the listener gets exactly
                // the ids the user confirmed.
                bundle.putSerializable(EXTRA_POIS, poiIds);
                bundle.putSerializable(EXTRA_FOLDERS, folderIds);

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);

                dismiss() ;

            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        return builder.create() ;
    }
}
