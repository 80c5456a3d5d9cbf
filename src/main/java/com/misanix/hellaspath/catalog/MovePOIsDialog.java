/*
 * Lets the user choose a target folder for a set of POIs and folders, then reports the choice
 * under REQUEST_KEY on the parent fragment manager. The chosen folder is held in
 * TargetFolderViewModel so it survives recreation, and the argument target only seeds it. Choosing
 * goes through POIFolderSelectionDialog. Its result under "folder_selection_request" updates the
 * model and the folder name shown. OK sends back the id lists received plus the chosen folder id.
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
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.ArrayList;

public class MovePOIsDialog extends DialogFragment  {

    static final String DIALOG_ARG_POI_IDS = "pois";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";
    static final String DIALOG_ARG_TARGET = "target";

    static final String EXTRA_POIS = "pois";
    static final String EXTRA_FOLDERS = "folders";
    static final String EXTRA_TARGET_FOLDER = "target";


    static final String REQUEST_KEY = "move_pois_dialog";


    /**
     * Supplies folder names for the label. It is fetched again on every onCreateDialog.
     */
    UserPOIDatabase db ;

    TextView trkFolder;

    TargetFolderViewModel model ;

    public static MovePOIsDialog newInstance(ArrayList<Long> pois, ArrayList<Long> folders, long target) {
        MovePOIsDialog dialog = new MovePOIsDialog();

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_POI_IDS, pois);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        args.putLong(DIALOG_ARG_TARGET, target);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Id lists read from the arguments and returned as they are in the OK result.
     */
    private ArrayList<Long> pois, folders ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        db = UserPOIDatabase.getInstance(getContext());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        pois = (ArrayList<Long>) getArguments().getSerializable(DIALOG_ARG_POI_IDS);
        folders = (ArrayList<Long>) getArguments().getSerializable(DIALOG_ARG_FOLDER_IDS);
        long target = getArguments().getLong(DIALOG_ARG_TARGET);

        // The model is scoped to this dialog, so it outlives configuration changes while the
        // fragment's views are rebuilt.
        model = new ViewModelProvider(this).get(TargetFolderViewModel.class) ;

        // The argument folder is only a starting value. When the ViewModel already holds the
        // user's choice, seeding it again would overwrite that choice.
        if( model.getTargetFolder().getValue() == null ) {
            model.setTargetFolder(target);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.move_tracks_dialog, null);

        trkFolder = (TextView) dialogLayout.findViewById(R.id.trk_folder);
        // The label shows the model's folder, so after recreation it reflects the user's earlier
        // pick rather than the argument.
        trkFolder.setText(db.getFolderName(model.getTargetFolder().getValue()));

        ImageButton btnFolder = (ImageButton) dialogLayout.findViewById(R.id.btn_folder);
        btnFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens with the folder passed in the arguments, not with the current
                // choice held by the model.
                POIFolderSelectionDialog dialog = POIFolderSelectionDialog.newInstance(target);
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog");
            }
        });

        // Each selection reads the folder id under "id", stores it in the model and refreshes the
        // label. Registering with this fragment as owner ties delivery to the fragment's
        // lifecycle.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this, (requestKey, result) -> {
            long folder = result.getLong("id") ;
            model.setTargetFolder(folder);
            trkFolder.setText(db.getFolderName(folder));
        });

        builder.setTitle(R.string.move_track);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.okbutton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i) {
                        trkFolder.getText().toString() ;
                        Bundle result = new Bundle();
                        result.putSerializable(EXTRA_POIS, pois);
                        result.putSerializable(EXTRA_FOLDERS, folders);
                        // The model was seeded before the dialog was built, so getValue is
                        // non-null and unboxes to the chosen folder id.
                        result.putLong(EXTRA_TARGET_FOLDER, model.getTargetFolder().getValue());

                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);

                        dlg.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }) ;

        return builder.create();
    }

    /**
     * Holds the chosen target folder. getValue is null only before the first setTargetFolder call,
     * which is how onCreateDialog detects the first creation.
     */
    public static class TargetFolderViewModel extends ViewModel {
        private final MutableLiveData<Long> targetFolder = new MutableLiveData<Long>();

        public LiveData<Long> getTargetFolder() {
            return targetFolder;
        }

        public void setTargetFolder(long fid) {
              targetFolder.setValue(fid);
        }
    }
}
