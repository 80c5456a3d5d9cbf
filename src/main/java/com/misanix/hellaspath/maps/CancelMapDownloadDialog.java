/*
 * Confirmation dialog for stopping a map download or update. newInstance stores the map id and an
 * update flag as arguments, and the flag selects both the question shown and the action reported.
 * Confirming posts a fragment result under RESULT_KEY with EXTRA_MAP_ID and EXTRA_ACTION;
 * declining just closes the dialog.
 */
package com.misanix.hellaspath.maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class CancelMapDownloadDialog extends DialogFragment {


    /**
     * Argument keys used only between newInstance and onCreateDialog.
     */
    static final String DIALOG_ARG_ID = "id";
    static final String DIALOG_ARG_UPDATE = "update";

    public static final String RESULT_KEY = "cancel-map-download-dialog";

    public static final String EXTRA_MAP_ID = "map_id";
    public static final String EXTRA_ACTION = "action";

    /**
     * The value under EXTRA_ACTION: 0 for cancelling a download, 1 for cancelling an update.
     */
    public static final int ACTION_CANCEL_DOWNLOAD = 0;
    public static final int ACTION_CANCEL_UPDATE = 1;

    /**
     * Use this factory rather than the constructor. The arguments bundle is kept when the fragment
     * is recreated, while constructor parameters would not be.
     */
    public static CancelMapDownloadDialog newInstance(String id, boolean update) {
        CancelMapDownloadDialog dialog = new CancelMapDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_ARG_ID, id);
        bundle.putBoolean(DIALOG_ARG_UPDATE, update);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        // Read once when the dialog is built; the click listeners below capture these locals.
        String id = getArguments().getString(DIALOG_ARG_ID);
        boolean update = getArguments().getBoolean(DIALOG_ARG_UPDATE);

        if ( update ) builder.setMessage(R.string.cancel_map_update_question);
        else builder.setMessage(R.string.cancel_map_download_question);

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Bundle result = new Bundle();
                result.putString(EXTRA_MAP_ID, id);

                // The action mirrors the flag passed to newInstance, so update true reports
                // ACTION_CANCEL_UPDATE.
                if ( update ) result.putInt(EXTRA_ACTION, ACTION_CANCEL_UPDATE);
                else result.putInt(EXTRA_ACTION, ACTION_CANCEL_DOWNLOAD);

                // The result goes to the parent fragment manager, and only a listener there for
                // RESULT_KEY receives it.
                getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

}
