/*
 * Asks for a new folder name and returns it through the parent fragment manager's result API.
 * newInstance packs the folder and parent ids into the arguments, and onCreateDialog reads them
 * back and builds the dialog. The OK handler rejects an empty name or one the track log database
 * already reports under the same parent, then posts the folder id and name under REQUEST_KEY. The
 * dialog renames nothing itself; whoever listens for that key does the update.
 */
package com.misanix.hellaspath.catalog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class RenameFolderDialog extends DialogFragment {

    static final String DIALOG_ARG_FOLDER_ID = "id" ;
    static final String DIALOG_ARG_PARENT_ID = "parent" ;

    /**
     * The result keys reuse "id" like the argument key, but they go into a separate result Bundle,
     * so the two never collide.
     */
    public static final String EXTRA_FOLDER_ID = "id" ;
    public static final String EXTRA_FOLDER_NAME = "name" ;

    /**
     * The caller must register a fragment result listener under this key on the same parent
     * fragment manager to receive the new name.
     */
    public static final String REQUEST_KEY = "rename_folder_request" ;

    TrackLogDatabase db ;

    public RenameFolderDialog() {
    }

    /**
     * Use this factory rather than the bare constructor, because onCreateDialog reads
     * getArguments() with no null check.
     */
    static public RenameFolderDialog newInstance(long id, long parentId) {
        RenameFolderDialog dialog = new RenameFolderDialog() ;

        Bundle bundle = new Bundle() ;
        bundle.putLong(DIALOG_ARG_FOLDER_ID, id) ;
        bundle.putLong(DIALOG_ARG_PARENT_ID, parentId) ;
        dialog.setArguments(bundle) ;
        return dialog ;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial) ;

        Bundle args = getArguments() ;

        long folderId = args.getLong(DIALOG_ARG_FOLDER_ID) ;
        long parentId = args.getLong(DIALOG_ARG_PARENT_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.rename_folder_dialog, null) ;

        TextInputLayout newFolderLayout = (TextInputLayout)v.findViewById(R.id.layout_rename_folder) ;
        EditText newFolder = (EditText) v.findViewById(R.id.folder_name) ;

        builder.setTitle(R.string.rename_folder) ;

        builder.setView(v) ;

        // A null listener only makes the button appear. Its real handler is attached in the show
        // listener, so a rejected name leaves the dialog open instead of the default
        // dismiss-on-click.
        builder.setPositiveButton(R.string.okbutton, null) ;

        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = builder.create();

        db = TrackLogDatabase.getInstance(getContext()) ;

        // AlertDialog buttons exist only once the dialog is shown, so the click handler is
        // attached here.
        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String name = newFolder.getText().toString() ;
                    if ( name.isEmpty()){
                        newFolderLayout.setError(getContext().getString(R.string.msg_empty_name)) ;
                        newFolderLayout.setErrorEnabled(true);
                    }
                    else if ( db.folderNameExists(name, parentId)) {
                        newFolderLayout.setError(getContext().getString(R.string.msg_name_exists));
                        newFolderLayout.setErrorEnabled(true);
                    }
                    else {
                        Bundle result = new Bundle() ;
                        result.putLong(EXTRA_FOLDER_ID, folderId) ;
                        result.putString(EXTRA_FOLDER_NAME, name) ;
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result) ;
                        newFolderLayout.setErrorEnabled(false);
                        dialog.dismiss();
                    }})
        );

      return dialog ;
    }
}
