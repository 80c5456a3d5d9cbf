/*
 * Shows text passed in as the fragment argument inside a plain alert with a help title and an OK
 * button. newInstance stores the text in the arguments, so it comes back when the system recreates
 * the dialog, and onCreateDialog reads it out.
 */
package com.misanix.hellaspath.live;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;

public class HelpDialog extends DialogFragment {

    TextView content ;

    private static final String ARG_CONTENT = "content";

    public static HelpDialog newInstance(String contents) {
        HelpDialog dialog = new HelpDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, contents);

        dialog.setArguments(args);

        return dialog;
    }

    public HelpDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null parent is passed because AlertDialog provides the container through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_help, null);

        String text = getArguments().getString(ARG_CONTENT);

        content = view.findViewById(R.id.content);

        content.setText(text);

        builder.setTitle(R.string.help);
        builder.setView(view);

        // With a null listener, the button only closes the dialog.
        builder.setPositiveButton(R.string.okbutton, null);

        return builder.create();
    }

}
