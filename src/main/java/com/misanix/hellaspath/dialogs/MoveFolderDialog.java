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
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.TrackSortOptions;

import java.util.List;

/**
 * Asks where to move a single folder. It is also the target fragment of a FolderSelectionDialog
 * and answers that dialog's folder queries from the track database.
 */
public class MoveFolderDialog extends DialogFragment implements FolderSelectionDialog.Listener {

    private Listener listener;
    TrackLogDatabase db;
    TextView trkFolder ;

    @Override
    public void onFolderSelected(long folderId) {
       // Only the label changes here. The positive button reads this label's text and passes it on
       // as the target, so the text itself is the selection.
       trkFolder.setText(db.getFolderName(folderId));
    }

    @Override
    public List<Folder> onQuerySubFolders(long parent_id) {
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
        void onMoveFolder(long folderId, String targetFolderId);
    }

    static final String DIALOG_ARG_ID = "id";

    public static MoveFolderDialog newInstance(long folderId) {
        MoveFolderDialog dlg = new MoveFolderDialog();
        Bundle bundle = new Bundle();
        // The id is stored boxed as a Serializable Long, and getLong still reads it back as a
        // long.
        bundle.putSerializable(DIALOG_ARG_ID, folderId);
        dlg.setArguments(bundle);

        return dlg ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // db is assigned only here, and the folder callbacks above use it, so they rely on this
        // dialog having been created first.
        db = TrackLogDatabase.getInstance(getContext()) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final long folderId = getArguments().getLong(DIALOG_ARG_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.move_folder_dialog, null);


        trkFolder = view.findViewById(R.id.trk_folder) ;

        ImageButton btn = view.findViewById(R.id.btn_folder) ;

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                FolderSelectionDialog dlg = FolderSelectionDialog.newInstance(2L);
                dlg.setTargetFragment(MoveFolderDialog.this, 0);
                dlg.show(getFragmentManager(), "FolderSelectionDialog");
            }
        });

        builder.setTitle(R.string.move_track);
        builder.setView(view);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                String targetName = trkFolder.getText().toString();

                // If the target already holds a folder with the moved folder's name, an error is
                // shown and the listener is not called. In both cases this dialog is dismissed.
                if ( db.folderNameExists(db.getFolderName(folderId), db.parseFolder(targetName))){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext()) ;
                    builder.setTitle(R.string.error) ;
                    builder.setMessage(R.string.msg_subfolder_with_same_name_exists) ;
                    builder.setPositiveButton(R.string.okbutton, null) ;

                    AlertDialog alert = builder.create() ;
                    alert.show() ;
                } else
                    listener.onMoveFolder(folderId, targetName);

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
            // The listener is always the hosting activity, never a target fragment. A host that
            // does not implement Listener throws when this fragment is created.
            this.listener = (MoveFolderDialog.Listener) getActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnMoveTracksListener");
        }
    }

}
