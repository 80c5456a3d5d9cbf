/*
 * Collects a new name for a track and returns it through the parent fragment manager's result API.
 * The track and folder ids arrive through the arguments set by newInstance. The folder id scopes
 * the duplicate-name check against the track log database. The track id is echoed back so the
 * listener under REQUEST_KEY knows which track to rename. The OK button validates first and closes
 * the dialog only when a result has been posted.
 */
package com.misanix.hellaspath.catalog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class RenameTrackDialog extends DialogFragment {

    static final String DIALOG_ARG_TRACK_ID = "id" ;
    static final String DIALOG_ARG_FOLDER_ID = "folder" ;

    public static final String EXTRA_TRACK_ID = "id" ;
    public static final String EXTRA_TRACK_NAME = "name" ;
    public static final String REQUEST_KEY = "rename_track_request" ;

    TrackLogDatabase db ;

    public RenameTrackDialog() {
    }

    /**
     * Use this factory: onCreateDialog reads both ids from the arguments with no null check.
     */
    static public RenameTrackDialog newInstance(long id, long folderId) {
        RenameTrackDialog dialog = new RenameTrackDialog() ;

        Bundle bundle = new Bundle() ;
        bundle.putLong(DIALOG_ARG_TRACK_ID, id) ;
        bundle.putLong(DIALOG_ARG_FOLDER_ID, folderId) ;

        dialog.setArguments(bundle) ;
        return dialog ;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial) ;

        Bundle args = getArguments() ;

        long trackId = args.getLong(DIALOG_ARG_TRACK_ID) ;
        // The folder id is used only to scope the name check. It is not part of the result.
        long folderId = args.getLong(DIALOG_ARG_FOLDER_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.rename_track_dialog, null) ;

        TextInputLayout newTrackLayout = (TextInputLayout)v.findViewById(R.id.layout_rename_track) ;
        EditText newTrack = (EditText) v.findViewById(R.id.track_name) ;

        db = TrackLogDatabase.getInstance(getContext()) ;

        builder.setTitle(R.string.rename_track) ;

        builder.setView(v) ;

        // The listener is left null here and set after show, which keeps the dialog open while the
        // name is rejected.
        builder.setPositiveButton(R.string.okbutton, null) ;

        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = builder.create();

        // The positive button can only be looked up once the dialog is showing, which is why the
        // handler is attached in the show listener.
        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String name = newTrack.getText().toString() ;
                    if ( name.isEmpty()){
                        newTrackLayout.setError(getContext().getString(R.string.msg_empty_name)) ;
                        newTrackLayout.setErrorEnabled(true);
                    }
                    else if ( db.trackNameExists(name, folderId)) {
                        newTrackLayout.setError(getContext().getString(R.string.msg_name_exists));
                        newTrackLayout.setErrorEnabled(true);
                    }
                    else {
                        Bundle result = new Bundle() ;
                        result.putLong(EXTRA_TRACK_ID, trackId) ;
                        result.putString(EXTRA_TRACK_NAME, name) ;
                        // The bundle carries the track id and new name. The database is not
                        // written here.
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result) ;
                        newTrackLayout.setErrorEnabled(false);
                        dialog.dismiss();
                    }})
        );

      return dialog ;
    }
}
