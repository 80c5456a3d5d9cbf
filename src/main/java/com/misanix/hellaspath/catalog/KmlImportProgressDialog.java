/*
 * Shows a non-cancelable progress dialog while a KML or KMZ file is imported as tracks, then
 * reports the outcome to the parent fragment manager. newInstance stores the URI, import name,
 * target folder and the make-folders, show and retain-style flags as fragment arguments.
 * onCreateDialog reads them back, observes an ImportTracksModel scoped to this fragment and calls
 * its loadKML once. The Result is turned into a bundle under REQUEST_KEY and the dialog dismisses
 * itself.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class KmlImportProgressDialog extends DialogFragment {


    /**
     * Same key string and extras as ImportProgressDialog, so a parent's fragment result listener
     * for this key handles both dialogs with the same extras.
     */
    public static final String REQUEST_KEY = "import_progress_request";
    public static final String EXTRA_FOLDER_ID = "folder";
    public static final String EXTRA_BBOX = "bbox";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_RESULT = "result";
    public static final int IMPORT_ACTION_FINISHED = 0;
    public static final int IMPORT_ACTION_FAILED = 1;

    ProgressBar progressBar;

    static final String DIALOG_ARG_URI = "uri";
    static final String DIALOG_ARG_NAME = "name";
    static final String DIALOG_ARG_FOLDER = "folder";
    static final String DIALOG_ARG_MAKE_FOLDERS = "make_folders";
    static final String DIALOG_ARG_SHOW_TRACK = "show";
    static final String DIALOG_ARG_RETAIN_STYLE = "style";


    /**
     * The three flags are forwarded unchanged to ImportTracksModel.loadKML; showTrack decides
     * whether a bounding box comes back on success.
     */
    public static KmlImportProgressDialog newInstance(Uri uri, String name, long parentFolder, boolean makefolders, boolean showTrack, boolean retainDefaultStyle) {

        KmlImportProgressDialog frag = new KmlImportProgressDialog() ;
        Bundle args = new Bundle() ;
        args.putString(DIALOG_ARG_URI, uri.toString()) ;
        args.putString(DIALOG_ARG_NAME, name) ;
        args.putLong(DIALOG_ARG_FOLDER, parentFolder) ;
        args.putBoolean(DIALOG_ARG_MAKE_FOLDERS, makefolders) ;
        args.putBoolean(DIALOG_ARG_SHOW_TRACK, showTrack) ;
        args.putBoolean(DIALOG_ARG_RETAIN_STYLE, retainDefaultStyle) ;

        frag.setArguments(args);
        return frag ;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Back cannot close the dialog while the import runs; it is dismissed by the result
        // observer below.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle params = getArguments();
        Uri uri = Uri.parse(params.getString(DIALOG_ARG_URI));
        String name = params.getString(DIALOG_ARG_NAME);
        long parentFolder  = params.getLong(DIALOG_ARG_FOLDER) ;
        boolean makefolders = params.getBoolean(DIALOG_ARG_MAKE_FOLDERS) ;
        boolean showTrack = params.getBoolean(DIALOG_ARG_SHOW_TRACK) ;
        boolean retainDefaultStyle = params.getBoolean(DIALOG_ARG_RETAIN_STYLE) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.kml_download_dialog, null);

        progressBar = dialogView.findViewById(R.id.progress);

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext()) ;

        builder.setView(dialogView) ;

        AlertDialog rc = builder.create();

        // Fragment-scoped model: after a configuration change the recreated dialog gets the same
        // model and LiveData, so a result posted by the still-running thread still reaches it.
        ImportTracksModel model = new ViewModelProvider(this).get(ImportTracksModel.class) ;
        model.getResult().observe(this, result -> {

            if ( result != null ) {

                // OK sends FINISHED with the target folder id and the bounding box, which is null
                // when showTrack was off; any other code sends FAILED with the code, so the parent
                // can tell EMPTY (2) from ERROR (1).
                if ( result.code == ImportTracksModel.Result.OK ) {

                    Bundle uu = new Bundle() ;
                    uu.putInt(EXTRA_RESULT, IMPORT_ACTION_FINISHED) ;;
                    uu.putLong(EXTRA_FOLDER_ID, result.targetFolderId) ;
                    uu.putParcelable(EXTRA_BBOX, result.bbox) ;;

                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, uu) ;

                }
                else {
                        Bundle uu = new Bundle() ;
                        uu.putInt(EXTRA_RESULT, IMPORT_ACTION_FAILED);;
                        uu.putInt(EXTRA_CODE, result.code) ;
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, uu);



                }

            }

            // Runs after every delivered value, including null, so the dialog closes once the
            // outcome has been handed on.
            dismiss();

        });

        // The import starts only after the observer is registered, so its result reaches this
        // dialog, and only once per model: a model kept across a configuration change has
        // already started it.
        if ( !model.started ) {
            model.started = true ;
            model.loadKML(uri, name, parentFolder, makefolders, showTrack, retainDefaultStyle);
        }
        // Together with setCancelable(false), keeps taps outside the dialog from closing it.
        rc.setCanceledOnTouchOutside(false);

        return rc ;
    }

}
