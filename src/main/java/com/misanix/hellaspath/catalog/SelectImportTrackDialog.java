/*
 * Shows a confirmation dialog for importing a track from a file URI. It shows the file name, a
 * target folder that can be changed through a track folder picker, and a checkbox saying whether
 * to show the track. The target folder lives in a fragment-scoped ViewModel seeded once from the
 * arguments, so a folder picked before a configuration change stays. On OK, the URI (as a string),
 * name, folder, show flag and type go to the parent fragment manager under REQUEST_KEY.
 */
package com.misanix.hellaspath.catalog;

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
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.FileUtil;

public class SelectImportTrackDialog extends DialogFragment {


    /**
     * Result keys. Unlike the POI import dialog, EXTRA_URI carries the Uri as a String, so the
     * receiver has to parse it. EXTRA_SHOW carries the checkbox state.
     */
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_SHOW = "show";

    public static final String REQUEST_KEY = "select_import_track_request";

    /**
     * Argument keys shared by newInstance and onCreateDialog.
     */
    static final String KEY_DIALOG_ARGS_URI = "uri";
    static final String KEY_DIALOG_ARGS_TYPE = "type";
    static final String KEY_DIALOG_ARGS_FOLDER = "folder";

    private TextView trkFolder;
    private TextView trkName;
    private CheckBox trkShow;

    /**
     * Keeps the chosen target folder across configuration changes. The LiveData stays null until
     * the first seed.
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


    TrackLogDatabase db;
    TargetFolderViewModel model;
    /**
     * Copy of the folder argument. It reads as 0 when the argument is absent.
     */
    long selectedFolder;


    public static SelectImportTrackDialog newInstance(Uri uri, int type, long selectedFolder) {
        SelectImportTrackDialog fragment = new SelectImportTrackDialog();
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

        db = TrackLogDatabase.getInstance(getContext());
        Bundle args = getArguments();
        Uri uri = args.getParcelable(KEY_DIALOG_ARGS_URI);
        int type = args.getInt(KEY_DIALOG_ARGS_TYPE);
        selectedFolder = args.getLong(KEY_DIALOG_ARGS_FOLDER);

        model = new ViewModelProvider(this).get(TargetFolderViewModel.class);

        // Seeding only when the model holds no folder keeps a folder picked before a configuration
        // change.
        if ( model.getTargetFolder().getValue() == null ) {
            model.setTargetFolder(selectedFolder);
        }

        String text = FileUtil.getFileNameForUri(getContext(), uri, true);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        LayoutInflater li = LayoutInflater.from(getActivity());
        View view = li.inflate(R.layout.import_track_dialog, null);

        trkName = view.findViewById(R.id.trk_name);
        trkFolder = view.findViewById(R.id.trk_folder);

        // Shows the folder from the model, not the argument, so a recreated dialog keeps
        // displaying the user's choice.
        trkFolder.setText(db.getFolderName(model.getTargetFolder().getValue()));

        trkShow = view.findViewById(R.id.show_track_btn);

        ImageButton select = view.findViewById(R.id.folder_select);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Passes the current target folder to the picker, shown on the parent manager
                // whose results are observed below.
                TrackFolderSelectionDialog dialog = TrackFolderSelectionDialog.newInstance(model.getTargetFolder().getValue());
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog");

            }
        });

        // Listens on the parent manager under "folder_selection_request", with this fragment as
        // lifecycle owner. The listener is rebuilt on every onCreateDialog and replaces the
        // previous one for that key. The model and the label are updated together so they stay in
        // step.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request",  this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // If the result lacks "id", the folder becomes 0.
                long id = result.getLong("id");
                model.setTargetFolder(id);
                trkFolder.setText(db.getFolderName(id));
            }
        });


        trkName.setText(text);

        builder.setTitle(R.string.save_tracklog);
        builder
                .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String name = trkName.getText().toString().trim();
                        // The dialog is dismissed first; the values sent come from local captures
                        // and the fragment's fields.
                        dialog.dismiss();

                        Bundle res = new Bundle();
                        // Stored as a String via toString(), unlike the POI dialog's Parcelable.
                        res.putString(EXTRA_URI, uri.toString());
                        res.putString(EXTRA_NAME, name);
                        // Non-null because the model is seeded before the buttons exist.
                        res.putLong(EXTRA_FOLDER, model.getTargetFolder().getValue());
                        // The checkbox state is taken when OK is pressed.
                        res.putBoolean(EXTRA_SHOW, trkShow.isChecked());
                        res.putInt(EXTRA_TYPE, type);
                        getParentFragmentManager().setFragmentResult( REQUEST_KEY, res);
                    }
                });
        builder
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only dismisses, so no result is posted.
                                dialog.dismiss();
                            }
                        });

        builder.setView(view);

        return builder.create();
    }

}
