/*
 * Asks for a new folder name in an AlertDialog and passes the trimmed name to a Listener. The
 * Listener is resolved in onCreate: the target fragment if one is set, otherwise the activity. The
 * positive button's handler is attached once the dialog is shown and replaces the builder's
 * default. A non-empty name is forwarded to the Listener, a blank name brings up a toast, and the
 * dialog is dismissed in both cases.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;

public class NewFolderDialog extends DialogFragment {

    /**
     * Receives the entered folder name; see onCreate for how the receiver is chosen.
     */
    public interface Listener {
        void onCreateFolder(String name);
    }

    final static String TAG = "NewFolderDialog";
    TextView folderName;
    private Listener listener;

    private void NewFolderDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.new_folder_dialog, null);

        folderName = view.findViewById(R.id.folder_name);

        builder.setView(view);
        builder.setMessage(R.string.new_folder);
        builder.setView(view);
        // The positive listener is passed as null here because the real handler is installed in
        // the show listener, where getButton can return the created button.
        builder.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.okbutton, null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener ( (di) -> {

            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view1 -> {
                // Trimming makes whitespace-only input count as empty. For example, "  Trails "
                // becomes "Trails", and "   " becomes "", which brings up the invalid-name toast.
                String name = folderName.getText().toString().trim();

                if (!name.isEmpty())
                    listener.onCreateFolder(name);
                else {
                    Toast toast = Toast.makeText(getActivity(), R.string.invalid_folder_name, Toast.LENGTH_LONG);
                    toast.show();
                }
                // Runs after both branches, so a rejected name also closes the dialog.
                dismiss();
            });
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A target fragment takes precedence over the activity. A cast failure is rethrown as a
        // ClassCastException with its own message.
        try {
            // Instantiate the listener so we can send events to the caller
            // If Fragment is nested then listener will be our parent.
            if (getTargetFragment() != null) {
                listener = (Listener) getTargetFragment();
            }
            else {
                listener = (Listener) getActivity();
            }

        } catch (ClassCastException e) {
            // The calling activity didn't implement the interface
            throw new ClassCastException("Calling Fragment must implement OnCancelMapDownloadListener");
        }
    }

}
