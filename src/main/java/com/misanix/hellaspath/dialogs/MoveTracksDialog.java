/*
 * Asks for a destination folder for a batch of tracks and track folders, confirms, and reports the
 * move to a listener. Ids and a starting destination come from the fragment arguments. The button
 * opens a folder picker that has this dialog as its target fragment, and onFolderSelected stores
 * the picked id and shows its name from the track database. OK raises a Yes/No confirmation worded
 * by what is selected, and Yes calls onMoveItems with the current destination.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.TrackSortOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Each Listener override reads db, which is only set in onCreateDialog, so these callbacks assume
 * the dialog has already been built.
 */
public class MoveTracksDialog extends DialogFragment implements FolderSelectionDialog.Listener {

    private Listener listener;
    TrackLogDatabase db;
    TextView trkFolder ;
    /**
     * Holds the destination id. It is initialised from the arguments, overwritten by
     * onFolderSelected, and read when Yes is pressed.
     */
    long targetFolder ;

    @Override
    public void onFolderSelected(long folderId) {
        this.targetFolder = folderId ;
        trkFolder.setText(db.getFolderName(folderId));
    }

    @Override
    public List<Folder> onQuerySubFolders(long parent_id) {
        // Returns the parent's child folders from the track database, using sort options built
        // from zeros and null.
        return db.readFolders(parent_id, new TrackSortOptions(0, 0, null));
    }

    @Override
    public void onCreateFolder(String title, long parentId) {
        db.createFolder(title, parentId);
    }

    @Override
    public List<Folder> onQueryFolderPath(long folder_id) {
        return db.getFolderPath(folder_id);
    }

    public interface Listener {
        void onMoveItems(ArrayList<Long> trackIds, ArrayList<Long> folderIds, long target);
    }

    static final String DIALOG_ARG_TRACK_IDS = "tracks";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";
    static final String DIALOG_ARG_TARGET = "target";

    public static MoveTracksDialog newInstance(ArrayList<Long> trackIds, ArrayList<Long> folderIds, long target) {
        MoveTracksDialog dlg = new MoveTracksDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DIALOG_ARG_TRACK_IDS, trackIds);
        bundle.putSerializable(DIALOG_ARG_FOLDER_IDS, folderIds);
        bundle.putLong(DIALOG_ARG_TARGET, target);

        dlg.setArguments(bundle);

        return dlg ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        db = TrackLogDatabase.getInstance(getContext()) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Neither list may be null, since the OK handler calls size and isEmpty on both without a
        // check.
        final ArrayList<Long> tracks = (ArrayList<Long>) getArguments().getSerializable(DIALOG_ARG_TRACK_IDS) ;
        final ArrayList<Long> folders = (ArrayList<Long>) getArguments().getSerializable(DIALOG_ARG_FOLDER_IDS) ;
        targetFolder = getArguments().getLong(DIALOG_ARG_TARGET);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.move_tracks_dialog, null);


        trkFolder = view.findViewById(R.id.trk_folder) ;
        trkFolder.setText(db.getFolderName(targetFolder)) ;

        ImageButton btn = view.findViewById(R.id.btn_folder) ;

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Starts the picker at the currently selected folder, which is not necessarily the
                // original argument.
                FolderSelectionDialog dlg = FolderSelectionDialog.newInstance(targetFolder);
                dlg.setTargetFragment(MoveTracksDialog.this, 0);
                dlg.show(getFragmentManager(), "FolderSelectionDialog");
            }
        });

        builder.setTitle(R.string.move_track);
        builder.setView(view);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                final String folderName = trkFolder.getText().toString();
                // Named db like the database field, and it shadows it: from here on, db is the
                // confirmation builder.
                AlertDialog.Builder db = new AlertDialog.Builder(getContext()) ;
                db.setTitle(R.string.verify);

                // When only one kind is selected, that kind's plural is used with its count, so 4
                // tracks and no folders gives the track plural for quantity 4. Mixed selections
                // and two empty lists fall through to the combined message, formatted with
                // folders.size() and the name, so 5 tracks plus 2 folders shows 2.
                if (tracks.size() > 0 && folders.isEmpty()) {
                    db.setMessage(getContext().getResources().getQuantityString(R.plurals.move_tracks_question, tracks.size(), tracks.size(),
                            folderName));

                } else if (folders.size() > 0 && tracks.isEmpty()) {
                    db.setMessage(getContext().getResources().getQuantityString(R.plurals.move_folders_question, folders.size(), folders.size(),
                            folderName));
                } else {
                    db.setMessage(getContext().getResources().getString(R.string.move_tracks_and_folders_question, folders.size(),
                            folderName));
                }

                db.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {

                        // Sends the lists from the arguments and the destination as last selected.
                        listener.onMoveItems(tracks, folders, targetFolder);
                        dialog1.dismiss();
                    }
                });

                db.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The confirmation is its own dialog; the Yes handler still reaches the lists and
                // this fragment's listener through the enclosing instance.
                db.create().show();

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

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment targetFragment =  getTargetFragment() ;
        // Prefers the target fragment over the host context. Either one must implement Listener,
        // or the cast throws ClassCastException on attach.
        if (targetFragment != null)
            listener = (MoveTracksDialog.Listener) targetFragment;
        else
            listener = (MoveTracksDialog.Listener) context;
    }

    @Override
    public void onDetach(){
        super.onDetach() ;
    }
}
