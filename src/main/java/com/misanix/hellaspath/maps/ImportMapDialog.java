/*
 * Non-cancelable dialog that asks for a name and description for a map imported from the Uri given
 * to newInstance. The name field is prefilled from the Uri's file name and must not be empty. The
 * OK handler is attached in onShow so that failed validation keeps the dialog open. Valid input
 * posts name, description and Uri under RESULT_KEY to the parent fragment manager and dismisses
 * the dialog. Cancel dismisses it without a result.
 */
package com.misanix.hellaspath.maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;
import com.misanix.hellaspath.utils.FileUtil;

public class ImportMapDialog extends DialogFragment {

    /**
     * Key for the fragment argument. EXTRA_URI holds the same string but is used in the result
     * bundle.
     */
    static final String DIALOG_ARG_URI = "uri";

    public static final String RESULT_KEY = "import_map_dialog";

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DESC = "desc";

    /**
     * The Uri goes into the fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static ImportMapDialog newInstance(Uri uri)
    {
        ImportMapDialog dialog = new ImportMapDialog();

        Bundle args = new Bundle();
        args.putParcelable(DIALOG_ARG_URI, uri);
        dialog.setArguments(args);

        return dialog;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Requires arguments set by newInstance.
        Uri uri = getArguments().getParcelable(DIALOG_ARG_URI);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View dialogView = inflater.inflate(R.layout.edit_map_dialog, null);

        final EditTextWithValidation mapEditName = (EditTextWithValidation) dialogView.findViewById(R.id.map_name);
        final EditTextWithValidation mapEditDesc = (EditTextWithValidation) dialogView.findViewById(R.id.map_desc);

        mapEditName.setText(FileUtil.getFileNameForUri(Application.getContext(), uri, true));

        new EditTextWithValidation.NonEmptyValidator("error") ;

        mapEditName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));

        builder.setTitle(R.string.edit);
        builder.setView(dialogView);

        // A null listener here lets the real handler be added in onShow, where it can leave the
        // dialog open on invalid input.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only once the dialog is shown, which is why this
                // runs in onShow.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // When the name is empty the validator fails, and the dialog stays open
                        // with no result.
                        if (mapEditName.checkValid()) {

                            String name = mapEditName.getText().toString();
                            String desc = mapEditDesc.getText().toString();

                            Bundle result = new Bundle();
                            result.putString(EXTRA_NAME, name);
                            result.putString(EXTRA_DESC, desc);
                            // The description is passed as typed and may be an empty string.
                            result.putParcelable(EXTRA_URI, uri);

                            getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                            dialog.dismiss();

                        }
                    }

                });
            }

        });

        return dialog;

    }
}
