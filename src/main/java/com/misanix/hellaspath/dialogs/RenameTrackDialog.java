/*
 * Asks for a new track name and hands it to the host only if it is non-empty and no track in the
 * given folder already has it. The track and folder ids come from the fragment arguments, and
 * uniqueness is checked through TrackLogDatabase.trackNameExists. Errors are shown inline on the
 * TextInputLayout while the dialog stays open. The listener is resolved in onAttach from the
 * target fragment, or else the host context, and cleared in onDetach.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogDatabase;

public class RenameTrackDialog extends DialogFragment {

    static final String DIALOG_ARG_TRACK_ID = "id" ;
    static final String DIALOG_ARG_FOLDER_ID = "folder" ;

    public interface Listener {
        void onRenameTrack(long id, String name);
    }

    TrackLogDatabase db ;

    private Listener listener;

    /**
     * folderId is stored so it can be passed to trackNameExists as the scope of the duplicate
     * check.
     */
    static public RenameTrackDialog newInstance(long id, long folderId) {
        RenameTrackDialog frag = new RenameTrackDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_TRACK_ID, id);
        args.putLong(DIALOG_ARG_FOLDER_ID, folderId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final long trackId = getArguments().getLong(DIALOG_ARG_TRACK_ID);
        final long folderId = getArguments().getLong(DIALOG_ARG_FOLDER_ID);

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.rename_track_dialog, null);
        final TextInputLayout newTrackLayout = dialogView.findViewById(R.id.layout_rename_track);
        final EditText newTrack = dialogView.findViewById(R.id.track_name);

        // Fetched each time the dialog is created and kept in the field for the click handler that
        // runs later.
        db = TrackLogDatabase.getInstance(getContext()) ;

        builder.setTitle(R.string.rename_track);
        builder.setView(dialogView);
        // A null listener here means AlertDialog's automatic dismiss is replaced by the handler
        // installed in onShow, so a rejected name leaves the dialog open.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton is called at show time, once the dialog's buttons exist.
                Button button = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String newName = newTrack.getText().toString();

                        // Example of the check order: "" gives the empty-name error with no
                        // database call; a name already present in folderId gives the name-exists
                        // error; any other name reaches the listener, clears the error and closes
                        // the dialog.
                        if ( newName.isEmpty() ) {
                            newTrackLayout.setError(getContext().getString(R.string.msg_empty_name));
                            newTrackLayout.setErrorEnabled(true);
                        }
                        else if ( db.trackNameExists(newName, folderId) ) {
                            newTrackLayout.setError(getContext().getString(R.string.msg_name_exists));
                            newTrackLayout.setErrorEnabled(true);
                        }
                        else {
                            listener.onRenameTrack(trackId, newName);
                            newTrackLayout.setErrorEnabled(false);
                            dialog.dismiss();
                        }

                    }
                });
            }
        });


        return dialog;
    }

   @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment fragment = getTargetFragment();

        // The target fragment takes precedence. Either cast throws ClassCastException if the
        // object does not implement Listener.
        if ( fragment != null )
            listener = (Listener) fragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Releases the host reference once the fragment is detached.
        listener = null;
        super.onDetach();
    }
}
