/*
 * Lets the user pick a destination for one folder and reports it to the host activity. The folder
 * id comes from the arguments, and a button opens a track folder picker whose answer arrives as a
 * fragment result and is shown by name. On OK the destination is checked for a folder with the
 * moved folder's name: a clash shows an error, otherwise the listener gets the folder id and the
 * displayed destination name.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.FolderSelectionDialog;
import com.misanix.hellaspath.catalog.TrackFolderSelectionDialog;
import com.misanix.hellaspath.catalog.TrackSortOptions;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.List;

/**
 * Asks where to move a single folder; the track folder picker returns the chosen folder to it.
 */
public class MoveFolderDialog extends DialogFragment {

    /**
     * Cast from the host activity in onCreate, which the fragment lifecycle runs before
     * onCreateDialog, so the OK handler always finds it set.
     */
    private Listener listener;
    /**
     * Assigned in onCreateDialog; onFolderSelected and the query helpers all read it, so they only
     * work once the dialog has been built.
     */
    TrackLogDatabase db;
    TextView trkFolder ;

    /**
     * Shows the chosen folder's name. This text, not an id, is what the OK handler later reads and
     * parses to find the destination.
     */
    public void onFolderSelected(long folderId) {
       trkFolder.setText(db.getFolderName(folderId));
    }

    public List<Folder> onQuerySubFolders(long parent_id) {
        return db.readFolders(parent_id, new TrackSortOptions(TrackSortOptions.SORT_BY_NAME, TrackSortOptions.SORT_ORDER_ASC, null));
    }

    public void onCreateFolder(String title, long parentId) {
        db.createFolder(title, parentId);
    }

    public List<Folder> onQueryFolderPath(long folder_id) {
        return db.getFolderPath(folder_id);
    }

    public interface Listener {
        void onMoveFolder(long folderId, String targetFolderId);
    }

    static final String DIALOG_ARG_ID = "id";

    public static MoveFolderDialog newInstance(long folderId) {
        MoveFolderDialog dlg = new MoveFolderDialog();
        Bundle bundle = new Bundle();
        // Stored as a boxed Long. getLong in onCreateDialog still returns it because the stored
        // value is a Long.
        bundle.putSerializable(DIALOG_ARG_ID, folderId);
        dlg.setArguments(bundle);

        return dlg ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        db = TrackLogDatabase.getInstance(getContext()) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final long folderId = getArguments().getLong(DIALOG_ARG_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.move_folder_dialog, null);


        trkFolder = view.findViewById(R.id.trk_folder) ;

        ImageButton btn = view.findViewById(R.id.btn_folder) ;

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                FolderSelectionDialog dlg = TrackFolderSelectionDialog.newInstance(2L);
                dlg.show(getFragmentManager(), "FolderSelectionDialog");
            }
        });

        // The folder picker returns its choice by FragmentResult.
        getParentFragmentManager().setFragmentResultListener(FolderSelectionDialog.REQUEST_KEY, this,
                (requestKey, result) -> onFolderSelected(result.getLong(FolderSelectionDialog.EXTRA_ID)));

        builder.setTitle(R.string.move_track);
        builder.setView(view);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Here the destination is known only by its displayed name. parseFolder converts
                // that name into the argument that folderNameExists compares against.
                String targetName = trkFolder.getText().toString();

                if ( db.folderNameExists(db.getFolderName(folderId), db.parseFolder(targetName))){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext()) ;
                    builder.setTitle(R.string.error) ;
                    builder.setMessage(R.string.msg_subfolder_with_same_name_exists) ;
                    builder.setPositiveButton(R.string.okbutton, null) ;

                    AlertDialog alert = builder.create() ;
                    alert.show() ;
                } else
                    listener.onMoveFolder(folderId, targetName);

                // Runs on both branches. After a name clash the move dialog still closes, so the
                // user must reopen it to try another destination.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });


        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only the activity is tried, never a target or parent fragment. A host that does not
            // implement Listener fails here with a ClassCastException carrying the message below.
            this.listener = (MoveFolderDialog.Listener) getActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnMoveTracksListener");
        }
    }

}
