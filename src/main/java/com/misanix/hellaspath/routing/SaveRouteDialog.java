/*
 * Asks the user for a name and a folder before a route is saved. The name is prefilled with
 * "track-" and today's date as day-month-year, and the folder starts at defaultFolder. The chosen
 * folder lives in a ViewModel, so it survives configuration changes. The folder button opens
 * TrackFolderSelectionDialog, whose answer arrives as a fragment result carrying a long "id". Save
 * passes the trimmed name and the folder id to the Listener, which is taken from the target
 * fragment or else from the host context.
 */
package com.misanix.hellaspath.routing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.TrackFolderSelectionDialog;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SaveRouteDialog extends DialogFragment {


    private Listener listener ;
    TrackLogDatabase db ;

    private TextView trkName, trkFolder ;

    public interface Listener {
        void onSaveRoute(String name, long folderId) ;
    }

    /**
     * The folder is held here rather than in a field, because a recreated dialog would otherwise
     * reset to the default.
     */
    public static class TargetFolderViewModel extends ViewModel  {

        private final MutableLiveData<Long> targetFolder = new MutableLiveData<>();

        public LiveData<Long> getTargetFolder() {
            return targetFolder;
        }
        public void setTargetFolder(long folder) {
            targetFolder.setValue(folder);
        }

    }

    TargetFolderViewModel model ;

    /**
     * Used only to seed the ViewModel when it holds no folder yet.
     */
    long defaultFolder = 1;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        db = TrackLogDatabase.getInstance(getContext()) ;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String name = "track-" + sdf.format(cal.getTime());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.save_tracklog_dialog, null);

        // Scoped to this dialog, so the stored folder lasts as long as this fragment instance,
        // across recreations, and no longer.
        model = new ViewModelProvider(this).get(TargetFolderViewModel.class);

        // The default is seeded only when the ViewModel holds no folder yet. After a configuration
        // change the ViewModel already holds the user's choice.
        if (model.getTargetFolder().getValue() == null) {
            model.setTargetFolder(defaultFolder);
        }

        trkName = view.findViewById(R.id.trk_name) ;
        trkFolder = view.findViewById(R.id.trk_folder) ;
        // getValue() is never null here because it was seeded just above; unboxing a null Long
        // would throw NullPointerException.
        trkFolder.setText(db.getFolderName(model.getTargetFolder().getValue())) ;



        ImageButton btnFolder = view.findViewById(R.id.btn_folder);

        btnFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackFolderSelectionDialog dialog = TrackFolderSelectionDialog.newInstance(model.getTargetFolder().getValue()) ;
                dialog.show(getParentFragmentManager(), "FolderSelectionDialog");
            }
        });


        // Registered with this dialog as lifecycle owner, so a result is delivered only while the
        // dialog is at least started and the listener is removed when it is destroyed. The key and
        // the "id" extra must match what is posted under "folder_selection_request" on the parent
        // fragment manager. A result without "id" reads as 0.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this, (requestKey, result) -> {
            long fid = result.getLong("id");
            model.setTargetFolder(fid);
            trkFolder.setText(db.getFolderName(fid)) ;
        });



        trkName.setText(name) ;


        builder.setTitle(R.string.save_tracklog) ;
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only surrounding whitespace is removed; an empty name still reaches the
                // listener.
                String name = trkName.getText().toString().trim() ;
                listener.onSaveRoute(name, model.getTargetFolder().getValue()) ;
                dialogInterface.dismiss();
            }
        }) ;


        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss(); ;
            }
        }) ;

        builder.setView(view);
        return builder.create();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Same host resolution as RoutingProfileMenu: the target fragment if set, else the
        // context, and a host without Listener fails with ClassCastException.
        Fragment parent = getTargetFragment() ;
        if (parent != null)
            listener = (Listener) parent ;
        else
            listener = (SaveRouteDialog.Listener) context;

    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
