/*
 * Asks the user to confirm deleting a set of waypoint ids and, on confirmation, hands the same ids
 * back through the fragment result API. The dialog deletes nothing itself. Whoever listens on the
 * parent fragment manager under REQUEST_KEY reads the ids from EXTRA_IDS and acts on them.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

import java.util.ArrayList;

public class DeleteWaypointsDialog extends DialogFragment {

    static final String DIALOG_ARG_IDS = "ids"  ;

    public static DeleteWaypointsDialog newInstance(ArrayList<Long> idxs) {
        DeleteWaypointsDialog frag = new DeleteWaypointsDialog();
        Bundle args = new Bundle();
        // The ids travel in the arguments bundle, so they are restored with the fragment after
        // recreation.
        args.putSerializable(DIALOG_ARG_IDS, idxs);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        Bundle bundle = getArguments();
        ArrayList<Long> ids = (ArrayList<Long>) bundle.getSerializable(DIALOG_ARG_IDS);

        // The count picks the plural form and also fills the placeholder; for example, three ids
        // select the plural entry for 3 and show that number.
        builder.setMessage(getContext().getResources().getQuantityString(R.plurals.delete_waypoints_question, ids.size(), ids.size()));

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle result = new Bundle();
                result.putSerializable(EXTRA_IDS, ids);
                // Only the yes button posts a result; answering no just closes the dialog.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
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

    public static final String EXTRA_IDS = "ids";
    public static final String REQUEST_KEY = "delete_waypoints_request";
}
