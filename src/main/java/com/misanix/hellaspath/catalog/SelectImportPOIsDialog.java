/*
 * Shows a confirmation dialog for importing POIs from a file URI. It displays the file name and a
 * target folder, and lets the user change the folder through a separate folder-selection dialog.
 * The chosen folder is kept in a ViewModel scoped to this fragment, seeded from the arguments, so
 * it survives configuration changes. On OK, the URI, import type, trimmed name and folder ID go
 * back to the parent fragment manager under REQUEST_KEY.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.FileUtil;

public class SelectImportPOIsDialog extends DialogFragment {


    /**
     * Keys of the result bundle that the receiver of REQUEST_KEY reads. EXTRA_URI holds a
     * Parcelable Uri here.
     */
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FOLDER = "folder";

    public static final String REQUEST_KEY = "select_import_pois";


    /**
     * Argument keys filled by newInstance and read back in onCreateDialog.
     */
    static final String KEY_DIALOG_ARGS_URI = "uri";
    static final String KEY_DIALOG_ARGS_TYPE = "type";
    static final String KEY_DIALOG_ARGS_FOLDER = "folder";

    private TextView poiFolder;
    private TextView trkName;

    /**
     * Holds the folder that will receive the import. Living in a ViewModel keeps the user's pick
     * across configuration changes, when onCreateDialog runs again.
     */
    public static class TargetFolderViewModel extends ViewModel {
        private final MutableLiveData<Long> targetFolder = new MutableLiveData<>();

        public LiveData<Long> getTargetFolder() {
            return targetFolder;
        }

        public void setTargetFolder(long id) {
            targetFolder.setValue(id);
        }
    }

    UserPOIDatabase db;
    TargetFolderViewModel model;

    /**
     * Arguments are the only way in, since the fragment may be recreated by the system with just
     * its Bundle.
     */
    public static SelectImportPOIsDialog newInstance(Uri uri, int type, long selectedFolder) {
        SelectImportPOIsDialog fragment = new SelectImportPOIsDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DIALOG_ARGS_URI, uri);
        args.putLong(KEY_DIALOG_ARGS_FOLDER, selectedFolder);
        args.putInt(KEY_DIALOG_ARGS_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        db = UserPOIDatabase.getInstance(getContext());

        Bundle args = getArguments();

        Uri uri = args.getParcelable(KEY_DIALOG_ARGS_URI);
        int type = args.getInt(KEY_DIALOG_ARGS_TYPE);
        // A missing folder argument reads as 0, which is then boxed into the Long.
        Long folder = args.getLong(KEY_DIALOG_ARGS_FOLDER);

        model = new ViewModelProvider(this).get(TargetFolderViewModel.class);

        // Seed only while the ViewModel is empty. After a configuration change it already holds
        // the user's pick, and seeding again would reset it to the argument.
        if ( model.getTargetFolder().getValue() == null ) {
            model.setTargetFolder(folder);
        }

        String text = FileUtil.getFileNameForUri(getContext(), uri, true);


        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        LayoutInflater li = LayoutInflater.from(getActivity());
        View view = li.inflate(R.layout.import_pois_dialog, null);

        trkName = view.findViewById(R.id.trk_name);
        poiFolder = view.findViewById(R.id.trk_folder);

        // Reads the name through the ViewModel rather than the argument, so after a rotation the
        // user's earlier pick is shown.
        poiFolder.setText(db.getFolderName(model.getTargetFolder().getValue()));
        trkName.setText(text);

        ImageButton select = view.findViewById(R.id.folder_select);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Hands the current target folder to the picker, which is shown on the same parent
                // manager this dialog listens on.
                POIFolderSelectionDialog dialog = POIFolderSelectionDialog.newInstance(model.getTargetFolder().getValue());
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog");

            }
        });

        // Registered on the parent manager with this fragment as lifecycle owner. Results arrive
        // only while this fragment is started, and the listener goes away when it is destroyed.
        // Each run of onCreateDialog registers again, replacing the earlier listener for the key.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request",  this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // A result without "id" reads as folder 0.
                long id = result.getLong("id");
                model.setTargetFolder(id);
                poiFolder.setText(db.getFolderName(id));
            }
        });




        builder.setTitle(R.string.import_pois);
        builder
                .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The name is read from the field at click time, so any edit the user made
                        // is what gets sent.
                        String name = trkName.getText().toString().trim();
                        Bundle res = new Bundle();
                        res.putParcelable(EXTRA_URI, uri);
                        res.putInt(EXTRA_TYPE, type);
                        res.putString(EXTRA_NAME, name);
                        // Unboxing is safe because the model was seeded in onCreateDialog, before
                        // any button could be pressed.
                        res.putLong(EXTRA_FOLDER, model.getTargetFolder().getValue());

                        // The result is posted before dismissing, and the receiver reads it under
                        // REQUEST_KEY.
                        getParentFragmentManager().setFragmentResult( REQUEST_KEY, res);

                        dialog.dismiss();
                    }
                });
        builder
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel posts no result, so the receiver never sees REQUEST_KEY
                                // for this dialog.
                                dialog.dismiss();
                            }
                        });

        builder.setView(view);

        return builder.create();
    }

}
