/*
 * Confirms a KML import of points of interest. It suggests a name from the file, shows the target
 * folder and lets the user pick another one, keep the file's folder structure, and choose whether
 * to show the result. The chosen folder is kept in a ViewModel scoped to this fragment, so a pick
 * survives the dialog being recreated. A folder picker reports back through the
 * "folder_selection_request" result key. OK posts the URI, name, folder id and both flags under
 * REQUEST_KEY for the listener to import.
 */
package com.misanix.hellaspath.catalog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.FileUtil;

public class SelectImportKMLPOIsDialog extends DialogFragment {

    /**
     * The views are kept as fields so the OK handler can read their state when it fires.
     */
    private CheckBox showTrackBtn;
    private TextView trkName;
    private TextView trkFolder;
    private CheckBox trkRetainFolders;

    TargetFolderViewModel model ;

    /**
     * Starts at -1, then takes the argument and later picks. The OK handler reads the folder from
     * the model, not from this field.
     */
    long selectedFolder = -1 ;
    UserPOIDatabase db ;


    static final String KEY_DIALOG_ARGS_URI = "uri" ;
    static final String KEY_DIALOG_ARGS_FOLDER = "folder" ;

    public static final String EXTRA_URI = "uri" ;
    public static final String EXTRA_NAME = "name" ;
    public static final String EXTRA_SHOW = "show" ;
    public static final String EXTRA_RETAIN = "retain" ;
    public static final String EXTRA_FOLDER = "folder" ;


    public static final String REQUEST_KEY = "select_import_kml_pois" ;

    /**
     * Use this factory: onCreateDialog reads the URI and folder from the arguments with no null
     * check.
     */
    public static SelectImportKMLPOIsDialog newInstance(Uri uri, long folderId) {
        SelectImportKMLPOIsDialog dialog = new SelectImportKMLPOIsDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DIALOG_ARGS_URI, uri);
        bundle.putLong(KEY_DIALOG_ARGS_FOLDER, folderId) ;

        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        db = UserPOIDatabase.getInstance(getContext()) ;

        Bundle args = getArguments() ;

        Uri uri = args.getParcelable(KEY_DIALOG_ARGS_URI) ;
        selectedFolder = args.getLong(KEY_DIALOG_ARGS_FOLDER) ;

        // Scoped to this fragment, so on recreation the provider returns the same instance and the
        // null check below can tell a fresh model from a kept one.
        model = new ViewModelProvider(this).get(TargetFolderViewModel.class);

        // Only do once

        if ( model.getTargetFolder().getValue() == null ) { // First time or new model
            // Set only when the model holds no folder. Otherwise the argument would overwrite a
            // folder picked since.
            model.setTargetFolder(selectedFolder);
        }

        // The suggested name only pre-fills the field; the user may change it before OK.
        String suggestedName = FileUtil.getFileNameForUri(getContext(), uri, true);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial) ;
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.import_kml_dialog, null) ;

        trkName = view.findViewById(R.id.trk_name) ;
        trkFolder = view.findViewById(R.id.trk_folder) ;
        trkRetainFolders = view.findViewById(R.id.retain_folders) ;
        showTrackBtn = view.findViewById(R.id.show_track_btn);

        // The label is read from the model rather than the argument, so after recreation it shows
        // the last folder picked.
        trkFolder.setText(db.getFolderName(model.getTargetFolder().getValue()));

        trkName.setText(suggestedName);

        ImageButton btn = view.findViewById(R.id.folder_select);

        // With this fragment as lifecycle owner, results arrive only while it is started, and the
        // listener is removed when it is destroyed. The folder id is read from "id", and the model
        // and label are updated together, so OK and the display agree.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this, (requestKey, result) -> {
            long folderId = result.getLong("id") ;
            selectedFolder = folderId ;
            model.setTargetFolder(folderId);
            trkFolder.setText(db.getFolderName(folderId));
       }) ;


        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker is shown on the same parent fragment manager the listener above is
                // registered with, and starts from the current target folder.
                POIFolderSelectionDialog dialog = POIFolderSelectionDialog.newInstance(model.getTargetFolder().getValue()) ;
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog") ;

            }
        }) ;

        builder.setTitle(R.string.save_file) ;

        // A plain listener, so the dialog closes after OK with no validation. The name is trimmed,
        // and an empty result is passed on as is.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String name = trkName.getText().toString().trim() ;
                String folderName = trkFolder.getText().toString() ;
                boolean trkRetainFol = trkRetainFolders.isChecked() ;

                Bundle result = new Bundle() ;
                result.putParcelable(EXTRA_URI, uri);
                result.putString(EXTRA_NAME, name);
                // getValue() is unboxed to long here. It cannot be null at this point, because
                // onCreateDialog sets it before any click.
                result.putLong(EXTRA_FOLDER, model.getTargetFolder().getValue());
                result.putBoolean(EXTRA_SHOW, showTrackBtn.isChecked());
                result.putBoolean(EXTRA_RETAIN, trkRetainFol) ;

                // The listener must read the URI with getParcelable, because it is stored as a
                // Parcelable here.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result) ;

                dialogInterface.dismiss();
            }
        }) ;

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }) ;

        builder.setView(view) ;
        Dialog dialog = builder.create();

        return dialog;
    }

    /**
     * Holds the target folder id for one dialog instance. It stays null until first set, which
     * onCreateDialog uses to detect a fresh model. setValue must be called on the main thread.
     */
    public static class TargetFolderViewModel extends ViewModel {

        private final MutableLiveData<Long> targetFolder = new MutableLiveData<>();
        public LiveData<Long> getTargetFolder() { return targetFolder; }

        public void setTargetFolder(long folderId) {
            targetFolder.setValue(folderId);
        }

    }
}
