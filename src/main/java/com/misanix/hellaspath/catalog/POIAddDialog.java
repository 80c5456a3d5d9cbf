/*
 * Shows a dialog with two tappable rows, one to create a folder and one to import points of
 * interest, and reports the choice to the parent fragment manager instead of acting on it. Each
 * row's click handler builds a Bundle whose ACTION entry is ACTION_CREATE_FOLDER or ACTION_IMPORT.
 * It publishes that Bundle under REQUEST_KEY and then dismisses the dialog. The parent receives
 * the choice only if it registers a fragment result listener for REQUEST_KEY.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class POIAddDialog extends DialogFragment {
    public static final int ACTION_IMPORT = 0;
    public static final int ACTION_CREATE_FOLDER = 1;

    /**
     * Prefixing the class name keeps this key apart from the result keys of other dialogs posted
     * to the same fragment manager.
     */
    public static final String REQUEST_KEY = POIAddDialog.class.getName() + ".result";
    public static final String ACTION = "action";

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated with no parent because the builder attaches the view when it creates the
        // dialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.poi_add_dialog, null);
        LinearLayout createFolder = view.findViewById(R.id.create_folder_action);

        createFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();

                result.putInt(ACTION, ACTION_CREATE_FOLDER);

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);

                dismiss();

            }
        });

        LinearLayout importPOI = view.findViewById(R.id.import_poi_action);

        importPOI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle result = new Bundle();

                result.putInt(ACTION, ACTION_IMPORT);

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);

                dismiss();
            }
        });

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);
        builder.setView(view);

        return builder.create();

    }

}
