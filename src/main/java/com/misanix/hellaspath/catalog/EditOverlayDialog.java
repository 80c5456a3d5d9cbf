/*
 * Lets the user rename an overlay. It reads the overlay's current name from OverlayDatabase by the
 * id argument and shows it in a validated text field. On OK it posts the id and the new name to
 * the parent fragment manager under RESULT; it writes nothing to the database, leaving storage to
 * the listener. The OK click is wired after the dialog is shown, so an empty name keeps the dialog
 * open.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.OverlayDatabase;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class EditOverlayDialog extends DialogFragment {

    static final String DIALOG_ARG_OVERLAY_ID = "id";

    /**
     * Class.toString prefixes "class ", so the key is "class
     * com.misanix.hellaspath.catalog.EditOverlayDialog.result". Listeners must use RESULT, not a
     * typed-out string.
     */
    static final public String RESULT = EditOverlayDialog.class + ".result" ;

    /**
     * Set in onCreateDialog and read by the OK handler through EditOverlayDialog.this.
     */
    EditTextWithValidation name ;

    OverlayDatabase db ;
    /**
     * Read from the arguments, where getLong yields 0 if the key is missing, and echoed back in
     * the result.
     */
    long id ;

    public static EditOverlayDialog newInstance(long id) {
        EditOverlayDialog dialog = new EditOverlayDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_OVERLAY_ID, id);

        dialog.setArguments(args);
        return dialog ;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments() ;

        id = args.getLong(DIALOG_ARG_OVERLAY_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.edit_overlay_dialog, null);

        name = dialogLayout.findViewById(R.id.name);
        // Rejects an empty name with the msg_empty_name text when checkValid runs.
        name.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));


        db = OverlayDatabase.getInstance(getContext()) ;
        // The entry is read once while the dialog is built, and the field starts with its stored
        // name.
        OverlayDatabase.OverlayEntry entry = db.readOverlay(id, false) ;

        name.setText(entry.name);

        builder.setTitle(R.string.edit);
        builder.setView(dialogLayout);
        // Passes a null listener because the handler attached in onShow must replace AlertDialog's
        // default one, which would dismiss even when the name is invalid.
        builder.setPositiveButton(R.string.okbutton, null);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInter ) {
                // getButton is only reliable once the dialog is shown, so the button is fetched in
                // the show callback.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If validation fails, nothing is posted and the dialog stays open.
                        if ( EditOverlayDialog.this.name.checkValid() ) {


                            String newName = EditOverlayDialog.this.name.getText().toString() ;


                            Bundle res = new Bundle() ;
                            // The keys "id" and "name" are literals with no constants, so
                            // listeners must spell them the same way.
                            res.putLong("id", id);
                            res.putString("name", newName);

                            getParentFragmentManager().setFragmentResult(RESULT, res);
                            dialog.dismiss();

                        }
                    }
                });
            }
        });

        return dialog ;
    }

}
