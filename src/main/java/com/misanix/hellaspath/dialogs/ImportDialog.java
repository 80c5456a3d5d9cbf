/*
 * Shows a progress dialog that cannot be cancelled while an ImportTracksModel imports one file,
 * then reports the outcome to a listener and closes itself. newInstance stores the file URI as a
 * string, along with the folder name, parent folder id, file type and display flag. onCreateDialog
 * reads these back, subscribes to the model's result and only then starts the load. onAttach runs
 * before onCreateDialog in the fragment lifecycle, so the listener is chosen before any result can
 * arrive; the target fragment wins over the host activity.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.ImportTracksModel;

import org.osmdroid.util.BoundingBox;

public class ImportDialog extends DialogFragment {
    /**
     * Receives the import outcome; assigned in onAttach from the target fragment, or from the host
     * context when there is none.
     */
    private Listener listener;
    ProgressBar progressBar ;

    static final String DIALOG_ARG_URI = "uri" ;
    static final String DIALOG_ARG_NAME = "name" ;
    static final String DIALOG_ARG_FOLDER = "folder" ;
    static final String DIALOG_ARG_TYPE = "type" ;
    static final String DIALOG_ARG_SHOW = "show" ;

    /**
     * A result whose code is OK goes to onImportFinished with the model's target folder id and
     * bounding box; any other code goes to onImportFailed.
     */
    public interface Listener {
        void onImportFinished(long folderId, BoundingBox bbox);
        void onImportFailed();
    }

    static public ImportDialog newInstance(Uri uri, int fileType,
                                           String folderName, long parentFolder, boolean display) {

        ImportDialog fragment = new ImportDialog();
        Bundle args = new Bundle();
        // The URI is stored as a string and rebuilt with Uri.parse in onCreateDialog, so the round
        // trip goes through the URI's text form.
        args.putString(DIALOG_ARG_URI, uri.toString());
        args.putString(DIALOG_ARG_NAME, folderName) ;
        args.putLong(DIALOG_ARG_FOLDER, parentFolder) ;
        args.putInt(DIALOG_ARG_TYPE, fileType);
        args.putBoolean(DIALOG_ARG_SHOW, display) ;

        fragment.setArguments(args);
        return fragment;
    }

    public ImportDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // must wait for the work to finish

        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments() ;

        Uri fileUri = Uri.parse(args.getString(DIALOG_ARG_URI)) ;
        String folderName = args.getString(DIALOG_ARG_NAME) ;
        long parentFolder = args.getLong(DIALOG_ARG_FOLDER) ;
        int fileType = args.getInt(DIALOG_ARG_TYPE) ;
        boolean display = args.getBoolean(DIALOG_ARG_SHOW) ;

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.kml_download_dialog, null);

        progressBar = layout.findViewById(R.id.progress) ;

        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        // The model is scoped to this fragment, so the same instance is returned while the
        // fragment lives, including across configuration changes.
        final ImportTracksModel model = ViewModelProviders.of(this).get(ImportTracksModel.class) ;

        // This fragment is the lifecycle owner, so results are delivered only while it is active
        // and the observer is removed when it is destroyed.
        model.getResult().observe(this, new Observer<ImportTracksModel.Result>() {
            @Override
            public void onChanged(ImportTracksModel.Result result) {
                if ( listener != null ) {
                    if ( result.code == ImportTracksModel.Result.OK )
                        listener.onImportFinished(result.targetFolderId, result.bbox);
                    else
                        listener.onImportFailed();
                }
                // The dialog closes on every result, success or failure, even when no listener is
                // set.
                dismiss() ;
            }
        });
        // The load starts after the observer is registered, so the observer is already in place
        // when a result is posted.
        model.load(fileUri, fileType, folderName, parentFolder, display) ;

        // On top of setCancelable(false), touches outside are ignored, so only a model result can
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that implements Listener in neither place makes the cast throw ClassCastException
        // here, at attach time.
        Fragment target = getTargetFragment() ;
        if ( target != null ) this.listener = (Listener) target ;
        else this.listener = (Listener) context ;
    }

}
