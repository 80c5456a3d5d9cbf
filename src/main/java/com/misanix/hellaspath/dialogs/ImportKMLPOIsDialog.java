/*
 * Asks for a name, a target folder and two options before points of interest are imported from a
 * KML file, then passes the choices to a listener and does no importing itself. newInstance stores
 * the URI as a Parcelable and the starting folder id. onCreateDialog prefills the name from the
 * file and the folder label from UserPOIDatabase. selectedFolder is shared state: onFolderSelected
 * can replace it and refresh the label at any later time, and the OK handler reads it when
 * clicked, so the latest choice is the one sent.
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
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.FileUtil;

/**
 * Implementing the older folder picker's Listener lets that picker report a choice back through
 * onFolderSelected.
 */
public class ImportKMLPOIsDialog extends DialogFragment implements FolderSelectionDialogOld.Listener {

    private Listener listener;

    private TextView trkFolder ;
    private TextView trkName ;
    private CheckBox trkRetainFolders;
    private CheckBox showTrackBtn ;

    /**
     * Starts as the folder id from the arguments and is overwritten by onFolderSelected; read only
     * when OK is pressed.
     */
    long selectedFolder ;

    static final String KEY_DIALOG_ARGS_URI = "uri" ;
    static final String KEY_DIALOG_ARGS_FOLDER = "folder" ;
    /**
     * Resolves folder ids to display names for the folder label.
     */
    UserPOIDatabase db ;

    public interface Listener {
        void onImportKMLPOIs(Uri uri, String folderName, long parentId, boolean retainFolders, boolean display) ;
    }


    static public ImportKMLPOIsDialog newInstance(Uri uri, long folderId) {

        ImportKMLPOIsDialog fragment = new ImportKMLPOIsDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DIALOG_ARGS_URI, uri);
        args.putLong(KEY_DIALOG_ARGS_FOLDER, folderId) ;

        fragment.setArguments(args);
        return fragment;
    }

    public ImportKMLPOIsDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Must be set before the folder label is filled below, and before onFolderSelected runs,
        // since both look up names through it.
        db = UserPOIDatabase.getInstance(getContext()) ;

        final Uri uri = getArguments().getParcelable(KEY_DIALOG_ARGS_URI) ;

        selectedFolder = getArguments().getLong(KEY_DIALOG_ARGS_FOLDER) ;

        // The suggested name is the file name that FileUtil derives from the URI.
        String name = FileUtil.getFileNameForUri(getContext(), uri, true) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.import_kml_dialog, null);

        trkName = layout.findViewById(R.id.trk_name) ;
        trkFolder = layout.findViewById(R.id.trk_folder) ;
        trkRetainFolders = layout.findViewById(R.id.retain_folders) ;
        showTrackBtn = layout.findViewById(R.id.show_track_btn) ;

        trkFolder.setText(db.getFolderName(selectedFolder));

        trkName.setText(name);

        builder.setTitle( R.string.save_file);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Surrounding whitespace is trimmed, so an entry of "  Trails " is sent as
                // "Trails".
                String name = trkName.getText().toString().trim() ;
                trkFolder.getText().toString() ;
                boolean retainFolders = trkRetainFolders.isChecked() ;

                // The typed name is passed as folderName, and the current selectedFolder as
                // parentId, together with both checkbox states at the time of the click.
                listener.onImportKMLPOIs(uri, name, selectedFolder, retainFolders, showTrackBtn.isChecked() );
                dialog.dismiss() ;
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setView(layout);

        return builder.create();
    }

    /**
     * Depends on trkFolder and db, which are set in onCreateDialog, so it must not be called
     * before the dialog has been created.
     */
    @Override
    public void onFolderSelected(long folderId) {
        selectedFolder = folderId ;

        trkFolder.setText(db.getFolderName(selectedFolder));
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment() ;
        try {

            // The target fragment is cast when present, otherwise the host context; a cast failure
            // is rethrown with a message that names the context.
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
}
