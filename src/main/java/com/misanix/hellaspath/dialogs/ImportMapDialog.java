/*
 * Lets the user name and describe a map file before it is imported, then passes the URI, name and
 * description to a listener. The name field is prefilled from the file name and carries a
 * non-empty validator. The OK button's click listener is replaced once the dialog is shown, so the
 * listener is called only with a valid name and the dialog closes only after that call. The Cancel
 * button simply closes the dialog.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;
import com.misanix.hellaspath.utils.FileUtil;

public class ImportMapDialog extends DialogFragment {

    /**
     * Chosen in onAttach; called only from the OK click handler, after validation passes.
     */
    private Listener listener;

    static final String DIALOG_ARG_URI = "uri" ;


    public interface Listener {
        void onImportMap(Uri uri, String name, String description);
    }

    static public ImportMapDialog newInstance(Uri uri) {

        ImportMapDialog fragment = new ImportMapDialog();
        Bundle args = new Bundle();

        args.putParcelable(DIALOG_ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    public ImportMapDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The back key does not close it either, so only Cancel or a valid OK ends the dialog.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The URI comes back as the same Parcelable that newInstance stored.
        final Uri mapFileUri = getArguments().getParcelable(DIALOG_ARG_URI) ;

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.edit_map_dialog, null);

        final EditTextWithValidation mapEditName = layout.findViewById(R.id.map_name) ;
        final EditTextWithValidation mapEditDesc = layout.findViewById(R.id.map_desc) ;

        // The name lookup uses the application context instead of the fragment's context.
        mapEditName.setText(FileUtil.getFileNameForUri(Application.getContext(), mapFileUri, true));

        new EditTextWithValidation.NonEmptyValidator("error");

        // The error text comes from resources, so it follows the device language.
        mapEditName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));

        builder.setTitle(R.string.edit);
        builder.setView(layout);
        // Passing null still creates the positive button, so onShow can look it up by
        // BUTTON_POSITIVE and attach its own listener.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        // the positive button is wired after showing so that an invalid name keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If validation fails the handler returns early, nothing is sent and the
                        // dialog stays open.
                        if ( !mapEditName.checkValid() ) return ;

                        // The name and description are sent exactly as typed, without trimming;
                        // the description may be empty.
                        String name = mapEditName.getText().toString() ;
                        String description= mapEditDesc.getText().toString() ;

                        listener.onImportMap(mapFileUri, name, description);

                        dialog.dismiss() ;
                    }
                });
            }
        });
        return dialog;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment() ;
        // The target fragment takes priority; otherwise the host context must implement Listener,
        // or the cast throws.
        if ( target != null )
             this.listener = (Listener) target ;
        else this.listener = (Listener) context ;
    }

}
