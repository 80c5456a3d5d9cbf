/*
 * Shows a progress dialog that the user cannot cancel while an ImportTracksModel view model
 * imports a KML file, then reports the outcome and closes itself. newInstance packs the import
 * parameters into the fragment arguments. onCreateDialog reads them back, starts the import and
 * observes its result. onAttach chooses who receives that result: the target fragment if one was
 * set, otherwise the hosting context.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.ImportTracksModel;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import org.osmdroid.util.BoundingBox;

public class KmlImportDialog extends DialogFragment {


    /**
     * Argument keys shared by newInstance and onCreateDialog; both must use the same strings for
     * the values to round-trip.
     */
    static final String DIALOG_ARG_URI = "uri" ;
    static final String DIALOG_ARG_NAME = "name" ;
    static final String DIALOG_ARG_FOLDER = "folder" ;
    static final String DIALOG_ARG_MAKE_FOLDERS = "make_folders" ;
    static final String DIALOG_ARG_SHOW_TRACK = "show" ;

    public interface Listener {
        void onImportKMLFinished(long folderId, BoundingBox bb) ;
        void onImportKMLFailed() ;

    }

    private Listener listener ;
    ProgressBar progressBar ;

    /**
     * uri must not be null, because it is stored as its string form and parsed back into a Uri in
     * onCreateDialog.
     */
    public static KmlImportDialog newInstance(Uri uri, String name, long folder, boolean makeFolders, boolean show) {


        KmlImportDialog dlg = new KmlImportDialog();


        Bundle arguments = new Bundle();
        arguments.putString(DIALOG_ARG_URI, uri.toString());
        arguments.putString(DIALOG_ARG_NAME, name);
        arguments.putLong(DIALOG_ARG_FOLDER, folder);
        arguments.putBoolean(DIALOG_ARG_MAKE_FOLDERS, makeFolders);
        arguments.putBoolean(DIALOG_ARG_SHOW_TRACK, show);
        dlg.setArguments(arguments);

        return dlg ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Neither back press nor an outside touch closes the dialog, so it only goes away through
        // the dismiss call in the result observer.
        this.setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle arguments = getArguments() ;

        Uri uri = Uri.parse(arguments.getString(DIALOG_ARG_URI)) ;
        String name = arguments.getString(DIALOG_ARG_NAME) ;
        long folder = arguments.getLong(DIALOG_ARG_FOLDER) ;
        boolean makeFolders = arguments.getBoolean(DIALOG_ARG_MAKE_FOLDERS) ;
        boolean show = arguments.getBoolean(DIALOG_ARG_SHOW_TRACK) ;

        View panel = LayoutInflater.from(getActivity()).inflate(R.layout.kml_download_dialog, null) ;
        progressBar = panel.findViewById(R.id.progress);

        TrackLogDatabase.getInstance(getContext()) ;

        builder.setView(panel) ;

        AlertDialog dlg = builder.create() ;

        // The view model is scoped to this fragment and the observer is bound to its lifecycle, so
        // results arrive only while the fragment is active.
        ImportTracksModel vm = ViewModelProviders.of(this).get(ImportTracksModel.class) ;
        vm.getResult().observe(this, new Observer<ImportTracksModel.Result>() {
            @Override
            public void onChanged(ImportTracksModel.Result result) {
                // A null result or a missing listener skips both callbacks, but the dialog still
                // dismisses; any code other than OK is reported as a failure.
                if ( listener != null && result != null ) {
                    if ( result.code == ImportTracksModel.Result.OK )
                        listener.onImportKMLFinished(result.targetFolderId, result.bbox) ;
                    else listener.onImportKMLFailed();
                }
                dismiss();
            }
        });
        vm.loadKML(uri, name, folder, makeFolders, show, false);

        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The target fragment takes precedence; with none, the host context must implement
        // Listener or the cast throws ClassCastException.
        Fragment frag = getTargetFragment() ;
        if ( frag != null )
            listener = (Listener) frag ;
        else {
            listener = (Listener) context;
        }
    }
}
