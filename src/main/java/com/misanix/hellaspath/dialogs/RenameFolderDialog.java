/*
 * Asks for a new folder name and reports it to the host only if it is non-empty and not already
 * used under the given parent folder. The folder and parent ids travel in the fragment arguments,
 * and the name is checked against TrackLogDatabase. The dialog stays open with an inline error
 * until a valid name is entered or the user cancels. The listener is the target fragment when one
 * is set, otherwise the attaching context.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogDatabase;

public class RenameFolderDialog extends DialogFragment {

    /**
     * Keys for the arguments read back in onCreateDialog. Fragment arguments are restored by the
     * framework, so the ids survive the dialog being recreated.
     */
    static final String DIALOG_ARG_FOLDER_ID = "id" ;
    static final String DIALOG_ARG_PARENT_ID = "parent" ;

    public interface Listener {
        void onRenameFolder(long id, String name);
    }

    private Listener listener;
    TrackLogDatabase db ;

    /**
     * id is the folder being renamed, and parent is the folder whose contents are checked for a
     * clashing name.
     */
    static public RenameFolderDialog newInstance(long id, long parent) {
        RenameFolderDialog frag = new RenameFolderDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_FOLDER_ID, id);
        args.putLong(DIALOG_ARG_PARENT_ID, parent);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final long folderId = getArguments().getLong(DIALOG_ARG_FOLDER_ID);
        final long parentId = getArguments().getLong(DIALOG_ARG_PARENT_ID);

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.rename_folder_dialog, null);
        final TextInputLayout newFolderLayout = dialogView.findViewById(R.id.layout_rename_folder);
        final EditText newFolder = dialogView.findViewById(R.id.folder_name);

        builder.setTitle(R.string.rename_folder);
        builder.setView(dialogView);
        // The click listener is null here because the real handler is set on the Button in onShow.
        // AlertDialog would otherwise close after any button press, even when the check fails.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        db = TrackLogDatabase.getInstance(getContext());

        // getButton returns the positive button only once the dialog has built its buttons, so the
        // handler is installed at show time.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String newName = newFolder.getText().toString();

                        // The checks run in order: empty name, then name already taken under
                        // parentId. For example, "" shows the empty-name error without querying
                        // the database, and only a name that passes both checks reaches the
                        // listener.
                        if ( newName.isEmpty() ) {
                            newFolderLayout.setError(getContext().getString(R.string.msg_empty_name));
                            newFolderLayout.setErrorEnabled(true);
                        }
                        else if ( db.folderNameExists(newName, parentId)) {
                            newFolderLayout.setError(getContext().getString(R.string.msg_name_exists));
                            newFolderLayout.setErrorEnabled(true);
                        }
                        else {
                            // The listener is told first, then the error state is cleared and the
                            // dialog closed.
                            listener.onRenameFolder(folderId, newName);
                            newFolderLayout.setErrorEnabled(false);
                            dialog.dismiss();
                        }
                    }

                });
            }
        });

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment fragment = getTargetFragment();

        // The target fragment takes precedence over the host. Either cast throws
        // ClassCastException if the object does not implement Listener.
        if ( fragment != null )
            listener = (Listener) fragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Dropping the reference on detach stops the dialog from holding on to a host it has left.
        listener = null;
        super.onDetach();
    }
}
