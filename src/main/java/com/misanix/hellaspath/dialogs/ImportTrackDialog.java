/*
 * Collects a track name, a parent folder and a show flag before a track file of a given type is
 * imported, then sends them with the URI and type to a listener. newInstance stores the URI as a
 * Parcelable, the folder id and the file type. onCreateDialog reads them back, prefills the name
 * from the file and labels the folder through TrackLogDatabase. Nothing in this class changes
 * selectedFolder after onCreateDialog, so OK sends the folder the dialog was opened with.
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
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.FileUtil;

public class ImportTrackDialog extends DialogFragment {

    private Listener listener;

    private TextView trkFolder ;
    private TextView trkName ;
    private CheckBox trkShow ;
    /**
     * Parent folder id from the arguments, sent as parentId.
     */
    long selectedFolder ;

    static final String KEY_DIALOG_ARGS_URI = "uri" ;
    static final String KEY_DIALOG_ARGS_FOLDER = "folder" ;
    static final String KEY_DIALOG_ARGS_TYPE = "type" ;
    /**
     * Used only to show the folder's name.
     */
    TrackLogDatabase db ;

    public interface Listener {
        void onImportTrack(Uri uri, int fileType, String folderName, long parentId, boolean display);
    }


    static public ImportTrackDialog newInstance(Uri uri, int fileType, long folderId) {

        ImportTrackDialog fragment = new ImportTrackDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DIALOG_ARGS_URI, uri);
        args.putLong(KEY_DIALOG_ARGS_FOLDER, folderId) ;
        args.putInt(KEY_DIALOG_ARGS_TYPE, fileType);

        fragment.setArguments(args);
        return fragment;
    }

    public ImportTrackDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Fetched first, because the folder label below needs it.
        db = TrackLogDatabase.getInstance(getContext()) ;

        final Uri uri = getArguments().getParcelable(KEY_DIALOG_ARGS_URI) ;
        // The file type is not used here; it is passed through unchanged to the listener.
        final int fileType = getArguments().getInt(KEY_DIALOG_ARGS_TYPE) ;
        selectedFolder = getArguments().getLong(KEY_DIALOG_ARGS_FOLDER) ;

        String name = FileUtil.getFileNameForUri(getContext(), uri, true) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.import_track_dialog, null);

        trkName = layout.findViewById(R.id.trk_name) ;
        trkFolder = layout.findViewById(R.id.trk_folder) ;
        trkFolder.setText(db.getFolderName(selectedFolder));

        trkShow = layout.findViewById(R.id.show_track_btn) ;

        // The suggested name is the file name that FileUtil derives from the URI; the user can
        // edit it.
        trkName.setText(name);

        builder.setTitle( R.string.save_tracklog);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Trimmed, so " Morning walk " becomes "Morning walk"; it is read before the
                // dialog is dismissed.
                String name = trkName.getText().toString().trim() ;
                dialog.dismiss() ;
                // The listener is called after dismiss, with the checkbox state read at that
                // moment.
                listener.onImportTrack(uri, fileType, name, selectedFolder, trkShow.isChecked() );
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


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment() ;
        try {

            // The target fragment is preferred; if neither the target nor the context implements
            // Listener, the ClassCastException is rethrown with the context named in the message.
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
