/*
 * Builds a one-button Material alert dialog for a DialogFragment: it inflates a layout, fills its
 * message view with an HTML-formatted string resource, adds a title, and returns the created
 * dialog.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class FirstRunDialog extends DialogFragment {

    /**
     * Assigned in onCreateDialog, so it stays null until the dialog has been created.
     */
    TextView content ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(getActivity(), R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog);


        // The root is null because setView attaches this view to the dialog later.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_first_run, null);

        content = (TextView) v.findViewById(R.id.help_msg);

        // API 24 and up use the fromHtml overload that takes flags, here honouring CSS colours;
        // older versions only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(getString(R.string.first_run_msg), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
        }
        else {
            content.setText(Html.fromHtml(getString(R.string.first_run_msg)));
        }

        builder.setTitle(R.string.first_run_title);

        builder.setView(v);

        // The empty listener still closes the dialog, because alert dialog buttons dismiss it
        // after their callback runs.
        builder.setPositiveButton(R.string.got_it_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();

    }

}
