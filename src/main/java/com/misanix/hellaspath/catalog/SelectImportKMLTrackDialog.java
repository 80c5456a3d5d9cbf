/*
 * Confirms a KML track import. It suggests a name from the file, shows the target folder and lets
 * the user pick another, and offers three flags: show the track, keep the file's styling, and keep
 * its folder structure. The chosen folder lives in a ViewModel scoped to this fragment, so a pick
 * survives the dialog being recreated. A folder picker reports back under
 * "folder_selection_request". OK posts everything under REQUEST_KEY, leaving the import to the
 * listener for that key.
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
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.FileUtil;

public class SelectImportKMLTrackDialog extends DialogFragment {

    static final String KEY_DIALOG_ARGS_URI = "uri" ;
    static final String KEY_DIALOG_ARGS_FOLDER = "folder" ;

    public static final String EXTRA_URI = "uri" ;
    public static final String EXTRA_NAME = "name" ;
    public static final String EXTRA_SHOW = "show" ;
    public static final String EXTRA_RETAIN_STYLE = "retain_style" ;
    public static final String EXTRA_RETAIN_FOLDERS = "retain_folders" ;
    public static final String EXTRA_FOLDER = "folder" ;

    public static final String REQUEST_KEY = "select_import_kml_track_request" ;

    /**
     * The checkboxes and text views are fields so the OK handler can read their state when it
     * fires.
     */
    private CheckBox showTrackBtn;
    private CheckBox retainStyleBtn;
    private TextView trkName;
    private TextView trkFolder;
    private CheckBox trkRetainFolders;

    TrackLogDatabase db ;
    TargetFolderViewModel model ;

    /**
     * Use this factory: onCreateDialog reads the URI and folder from the arguments with no null
     * check.
     */
    public static SelectImportKMLTrackDialog newInstance(Uri uri, long folderId) {
        SelectImportKMLTrackDialog dialog = new SelectImportKMLTrackDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DIALOG_ARGS_URI, uri);
        bundle.putLong(KEY_DIALOG_ARGS_FOLDER, folderId) ;

        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        db = TrackLogDatabase.getInstance(getContext()) ;

        Bundle args = getArguments() ;

        Uri uri = args.getParcelable(KEY_DIALOG_ARGS_URI) ;
        // This is only the initial folder. Once the model holds a value, that value wins over this
        // argument.
        long targetFolder = args.getLong(KEY_DIALOG_ARGS_FOLDER) ;

        // The provider returns the same ViewModel instance when this fragment is recreated, which
        // lets the null check below detect the first creation.
        model = new ViewModelProvider(this).get(TargetFolderViewModel.class);

        // Only do once

        if ( model.getTargetFolder().getValue() == null ) { // First time, or model recreated
            // Only when the model holds no folder yet, so a folder picked before rotation is not
            // replaced by the argument.
            model.setTargetFolder(targetFolder);
        }

        String suggestedName = FileUtil.getFileNameForUri(getContext(), uri, true);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial) ;
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.import_kml_dialog, null) ;

        trkName = view.findViewById(R.id.trk_name) ;
        trkFolder = view.findViewById(R.id.trk_folder) ;
        trkRetainFolders = view.findViewById(R.id.retain_folders) ;
        showTrackBtn = (CheckBox) view.findViewById(R.id.show_track_btn);
        retainStyleBtn = view.findViewById(R.id.retain_style);

        // The label comes from the model, so after recreation it shows the last picked folder
        // rather than the argument.
        trkFolder.setText(db.getFolderName(model.getTargetFolder().getValue()));

        trkName.setText(suggestedName);

        ImageButton btn = view.findViewById(R.id.folder_select);

        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on the parent fragment manager and starts from the folder
                // currently held by the model.
                TrackFolderSelectionDialog dialog = TrackFolderSelectionDialog.newInstance(model.getTargetFolder().getValue()) ;
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog") ;

            }
        }) ;

        // Registered with this fragment as lifecycle owner: results arrive only while it is
        // started, and the listener is dropped on destroy. The id is read from "id", and both the
        // model and the label are updated.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this, (requestKey, result) -> {
            long folderId = result.getLong("id") ;
            model.setTargetFolder(folderId);
            trkFolder.setText(db.getFolderName(folderId));
        }) ;


        builder.setTitle(R.string.save_file) ;

        // A plain listener, so OK always closes the dialog. The name is trimmed but not checked
        // for emptiness.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String name = trkName.getText().toString().trim() ;
                // The local variable shadows the field of the same name, hence the qualified this
                // to reach the checkbox.
                boolean trkRetainFolders = SelectImportKMLTrackDialog.this.trkRetainFolders.isChecked() ;

                Bundle result = new Bundle() ;
                // Unlike the POI import dialog, the URI goes back as a string, so the listener
                // must read it with getString and parse it.
                result.putString(EXTRA_URI, uri.toString());
                result.putString(EXTRA_NAME, name);
                result.putBoolean(EXTRA_RETAIN_FOLDERS, trkRetainFolders) ;
                result.putBoolean(EXTRA_SHOW, showTrackBtn.isChecked());
                result.putBoolean(EXTRA_RETAIN_STYLE, retainStyleBtn.isChecked());
                // Unboxed from the model. It is non-null because onCreateDialog sets it before the
                // button can be pressed.
                result.putLong(EXTRA_FOLDER, model.getTargetFolder().getValue());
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
     * Holds the target folder id for this dialog. It is null until first set, which is how
     * onCreateDialog detects a new model. setValue must be called on the main thread.
     */
    public static class TargetFolderViewModel extends ViewModel {

        private final MutableLiveData<Long> targetFolder = new MutableLiveData<>();
        public LiveData<Long> getTargetFolder() { return targetFolder; }

        public void setTargetFolder(long folderId) {
            targetFolder.setValue(folderId);
        }

    }
}
