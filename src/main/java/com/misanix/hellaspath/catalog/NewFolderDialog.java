/*
 * Asks for the name of a new folder and publishes it to the parent fragment manager under
 * REQUEST_KEY, with the name stored under EXTRA_NAME. The positive button's handler is installed
 * only after the dialog is shown, so a blank name leaves the dialog open with an error on the
 * field instead of closing it.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.misanix.hellaspath.R;

public class NewFolderDialog extends DialogFragment {

    static final String TAG = "NewFolderDialog";

    TextInputEditText folderName;

    public static final String REQUEST_KEY = "new_folder_request";
    public static final String EXTRA_NAME = "name";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_folder_dialog, null);

        folderName = view.findViewById(R.id.folder_name);


        builder.setView(view);

        builder.setTitle(R.string.new_folder);

        builder.setView(view);

        // Null listeners are given here because AlertDialog closes on any button click; the
        // positive button is rewired in onShow to allow validation, while Cancel keeps the default
        // closing behaviour.
        builder.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.okbutton, null);

        final AlertDialog dialog = builder.create();

        // getButton returns null until the dialog is shown, which is why the click listener is
        // attached in the show callback.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimming makes whitespace-only input such as "   " count as empty, and
                        // the stored name loses its outer spaces: " Hikes " becomes "Hikes".
                        String name = folderName.getText().toString().trim();

                        if (!name.isEmpty()) {
                            Bundle result = new Bundle();
                            result.putString(EXTRA_NAME, name);

                            getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);

                            // Reached only for a non-empty name, so an invalid entry keeps the
                            // dialog on screen.
                            dismiss();
                        }
                        else {
                            folderName.setError(getResources().getString(R.string.invalid_folder_name));
                        }
                    }
                });
            }
        });

        return dialog;
    }


}
