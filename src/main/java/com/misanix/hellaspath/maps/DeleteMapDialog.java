/*
 * Yes/no dialog that confirms deleting a map. The map id comes in through the arguments set by
 * newInstance. Choosing yes posts a fragment result under RESULT_KEY carrying that id as
 * EXTRA_MAP_ID, and choosing no just closes the dialog.
 */
package com.misanix.hellaspath.maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class DeleteMapDialog extends DialogFragment {

    static final String DIALOG_ARG_ID = "id";

    public static final String RESULT_KEY = "delete-map-dialog";

    public static final String EXTRA_MAP_ID = "map_id";


    /**
     * The id travels in the arguments bundle, so it survives fragment recreation.
     */
    public static DeleteMapDialog newInstance(String id) {
        DeleteMapDialog dialog = new DeleteMapDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_ARG_ID, id);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // requireActivity throws if the fragment is not attached, rather than passing null to the
        // builder.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        String id = getArguments().getString(DIALOG_ARG_ID);

        builder.setMessage(R.string.delete_map_question);

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle result = new Bundle();
                result.putString(EXTRA_MAP_ID, id);
                // Only the yes button posts a result. The listener on the parent fragment manager
                // for RESULT_KEY performs the deletion using EXTRA_MAP_ID.
                getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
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
