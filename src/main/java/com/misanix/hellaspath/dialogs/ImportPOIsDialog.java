/*
 * Collects a name, a parent folder and a show flag before a POI file of a given type is imported,
 * and sends them with the URI and type to a listener. onCreateDialog registers a FragmentResult
 * listener on the parent fragment manager under the folder picker's request key, with this
 * fragment as lifecycle owner. Each result calls onFolderSelected, which updates selectedFolder
 * and the label; OK sends whatever value is current. The public query and create methods work on
 * UserPOIDatabase: they list subfolders sorted by name in ascending order, create folders and
 * return a folder's path.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.catalog.FolderSelectionDialog;
import com.misanix.hellaspath.catalog.POISortOptions;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.FileUtil;

import java.util.List;

/**
 * Collects the import options; the folder picker returns the chosen folder to it.
 */
public class ImportPOIsDialog extends DialogFragment {

    private Listener listener;

    private TextView poiFolder ;
    private TextView trkName ;
    private CheckBox trkShow ;
    /**
     * Begins as the folder id from the arguments and is replaced by each folder picker result.
     */
    long selectedFolder ;

    static final String KEY_DIALOG_ARGS_URI = "uri" ;
    static final String KEY_DIALOG_ARGS_FOLDER = "folder" ;
    static final String KEY_DIALOG_ARGS_TYPE = "type" ;

    /**
     * Set in onCreateDialog; the folder methods below use it, so they must not be called before
     * the dialog exists.
     */
    UserPOIDatabase db ;

    public interface Listener {
        void onImportPOIs(Uri uri, int fileType, String folderName, long parentId, boolean display);
    }


    static public ImportPOIsDialog newInstance(Uri uri, int fileType, long folderId) {

        ImportPOIsDialog fragment = new ImportPOIsDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DIALOG_ARGS_URI, uri);
        args.putLong(KEY_DIALOG_ARGS_FOLDER, folderId) ;
        args.putInt(KEY_DIALOG_ARGS_TYPE, fileType);

        fragment.setArguments(args);
        return fragment;
    }

    public ImportPOIsDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        db = UserPOIDatabase.getInstance(getContext()) ;

        final Uri uri = getArguments().getParcelable(KEY_DIALOG_ARGS_URI) ;
        // The file type is not used by this dialog; it is passed through unchanged to the
        // listener.
        final int fileType = getArguments().getInt(KEY_DIALOG_ARGS_TYPE) ;
        selectedFolder = getArguments().getLong(KEY_DIALOG_ARGS_FOLDER) ;

        String name = FileUtil.getFileNameForUri(getContext(), uri, true) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.import_pois_dialog, null);

        trkName = layout.findViewById(R.id.trk_name) ;
        poiFolder = layout.findViewById(R.id.trk_folder) ;
        // The label shows the starting folder's name, resolved through the database.
        poiFolder.setText(db.getFolderName(selectedFolder));

        trkShow = layout.findViewById(R.id.show_track_btn) ;

        trkName.setText(name);

        builder.setTitle( R.string.import_pois);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The trimmed name is read first; the listener then receives it, selectedFolder
                // and the checkbox state after the dialog is dismissed.
                String name = trkName.getText().toString().trim() ;
                dialog.dismiss() ;
                listener.onImportPOIs(uri, fileType, name, selectedFolder, trkShow.isChecked() );
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        // The folder picker returns its choice by FragmentResult.
        getParentFragmentManager().setFragmentResultListener(FolderSelectionDialog.REQUEST_KEY, this,
                (requestKey, result) -> onFolderSelected(result.getLong(FolderSelectionDialog.EXTRA_ID)));

        // The view is attached after the listeners are set up; the builder applies all of them
        // when create() runs.
        builder.setView(layout);
        return builder.create();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment() ;
        // The target fragment is cast when present, otherwise the host context; a cast failure is
        // rethrown with a message naming the context.
        try {

            if (target == null)
                this.listener = (Listener) context;
            else
                this.listener = (Listener) target ;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Listener");
        }
    }

    /**
     * Called for every picker result; it needs poiFolder and db, so onCreateDialog must have run
     * first.
     */
    public void onFolderSelected(long folderId) {
        selectedFolder = folderId ;

        poiFolder.setText(db.getFolderName(selectedFolder));
    }

    /**
     * Returns the direct children of the given folder, sorted by name in ascending order; null is
     * passed as the third sort option.
     */
    public List<Folder> onQuerySubFolders(long parentFolderId) {
        return db.readFolders(parentFolderId, new POISortOptions(POISortOptions.SORT_BY_NAME, POISortOptions.SORT_ORDER_ASC, null));
    }

    public void onCreateFolder(String name, long parentFolder) {
        // The new folder is stored in the database only; the caller must query again to see it.
        db.createFolder(name, parentFolder) ;
    }

    public List<Folder> onQueryFolderPath(long pathId) {
        // Returns the chain of folders that the database gives for the id.
        return db.getFolderPath(pathId) ;
    }
}
