/*
 * Shows a dialog for picking the destination folder of a set of tracks and folders, and reports
 * the choice to the parent fragment manager under REQUEST_KEY. newInstance packs the id lists and
 * the initial target folder into the arguments, and onCreateDialog reads them back and shows the
 * target folder's name from TrackLogDatabase. The chosen target lives in a TargetFolderViewModel
 * scoped to this dialog. The folder button opens TrackFolderSelectionDialog, and its result
 * updates both the model and the label. OK returns the unchanged id lists together with the
 * model's current target.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;

public class MoveTracksDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreateDialog and passed back unchanged in the result bundle
     * when OK is pressed.
     */
    private ArrayList<Long> tracks, folders;

    /**
     * Keys of the result bundle; the caller listens on the parent fragment manager for REQUEST_KEY
     * and reads these extras.
     */
    public static final String REQUEST_KEY = "move_tracks_request";
    public static final String EXTRA_TRACKS = "tracks";
    public static final String EXTRA_FOLDERS = "folders";
    public static final String EXTRA_TARGET = "target";

    /**
     * Keys of the argument bundle; they share string values with the EXTRA_ keys but are only used
     * on the arguments.
     */
    static final String DIALOG_ARG_TRACK_IDS = "tracks";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";
    static final String DIALOG_ARG_TARGET = "target";

    TextView trkFolder;
    TrackLogDatabase db;
    TargetFolderViewModel model;

    /**
     * The lists are stored with putSerializable, so they must be ArrayList (which is
     * Serializable); target is the folder id the dialog starts with.
     */
    public static MoveTracksDialog newInstance(ArrayList<Long> track_ids, ArrayList<Long> folder_ids, long target) {
        MoveTracksDialog frag = new MoveTracksDialog();

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_TRACK_IDS, track_ids);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folder_ids);
        args.putLong(DIALOG_ARG_TARGET, target);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        db = TrackLogDatabase.getInstance(getContext());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        // ViewModelProvider(this) scopes the model to this dialog fragment, so it survives
        // recreation of the dialog but is cleared when the dialog is dismissed for good.
        model = new ViewModelProvider(this).get(TargetFolderViewModel.class);

        // getLong yields 0 when the argument is absent.
        final Long targetFolder = getArguments().getLong(DIALOG_ARG_TARGET);

        // Only a model without a value is seeded from the argument. After a configuration change
        // the ViewModel keeps the folder picked since, which this line would otherwise reset.
        if(model.getTargetFolder().getValue() == null)
            model.setTargetFolder(targetFolder);

        tracks = (ArrayList<Long>)  getArguments().getSerializable(DIALOG_ARG_TRACK_IDS);
        folders = (ArrayList<Long>) getArguments().getSerializable(DIALOG_ARG_FOLDER_IDS);

        View v =  LayoutInflater.from(getActivity()).inflate(R.layout.move_tracks_dialog, null);

        trkFolder = v.findViewById(R.id.trk_folder);

        // Reads the model rather than the argument, so after recreation the label shows the folder
        // picked earlier.
        trkFolder.setText(db.getFolderName(model.getTargetFolder().getValue()));

        ImageButton chooseFolder = v.findViewById(R.id.btn_folder);
        chooseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection dialog is opened with the folder id from the arguments, not the
                // model's current value.
                TrackFolderSelectionDialog dialog = TrackFolderSelectionDialog.newInstance(targetFolder);
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog");
            }
        });

        // Registered on the same parent fragment manager that shows the selection dialog, so a
        // result set there under this key reaches the listener; with this fragment as lifecycle
        // owner, results are only delivered while it is at least started.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this,   (requestKey, bundle) -> {
            long folderId = bundle.getLong("id");
            model.setTargetFolder(folderId);
            trkFolder.setText(db.getFolderName(folderId));
        });

        builder.setTitle(R.string.move_track);
        builder.setView(v);

        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle result = new Bundle();
                result.putSerializable(EXTRA_TRACKS, tracks);
                result.putSerializable(EXTRA_FOLDERS, folders);
                // Unboxing here relies on the model always holding a value, which the seeding step
                // above guarantees.
                result.putLong(EXTRA_TARGET, model.getTargetFolder().getValue());

                // The result is published before dismissing, and the listener is keyed by
                // REQUEST_KEY on the parent manager.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * LiveData is used only as a holder that the fragment reads with getValue; no observer is
     * attached in this dialog.
     */
    public static class TargetFolderViewModel extends ViewModel {
        private final MutableLiveData<Long> targetFolder = new MutableLiveData<>();

        public LiveData<Long> getTargetFolder() {
            return targetFolder;
        }

        /**
         * setValue must run on the main thread; both callers here run from onCreateDialog and the
         * fragment result callback on the UI thread.
         */
        public void setTargetFolder(long folder) {
            targetFolder.setValue(folder);
        }

    }

}
