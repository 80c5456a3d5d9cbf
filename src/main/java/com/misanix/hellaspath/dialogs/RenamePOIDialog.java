/*
 * Edits a point of interest's name and description and passes both to the host listener. Only the
 * name is checked, and it must be non-empty; the description is passed as typed, even when empty.
 * As in the other rename dialogs, the positive-button handler is installed after the dialog is
 * shown, so a failed check keeps it open with an inline error. The listener comes from the target
 * fragment if set, otherwise from the attaching context.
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
import com.misanix.hellaspath.model.UserPOIDatabase;

public class RenamePOIDialog extends DialogFragment {

    static final String DIALOG_ARG_POI_ID = "id" ;
    static final String DIALOG_ARG_FOLDER_ID = "folder" ;

    public interface Listener {
        void onRenamePOI(long id, String name, String description);
    }

    UserPOIDatabase db ;

    private Listener listener;

    /**
     * Only the POI id goes into the arguments. onCreateDialog reads it back, and the arguments
     * survive recreation of the fragment.
     */
    static public RenamePOIDialog newInstance(long id) {
        RenamePOIDialog frag = new RenamePOIDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_POI_ID, id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final long poiId = getArguments().getLong(DIALOG_ARG_POI_ID);

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.rename_poi_dialog, null);
        final TextInputLayout newPOILayout = dialogView.findViewById(R.id.layout_poi_name);
        final EditText newName = dialogView.findViewById(R.id.poi_name);
        final EditText newDesc = dialogView.findViewById(R.id.poi_desc);

        db = UserPOIDatabase.getInstance(getContext()) ;

        builder.setTitle(R.string.edit);
        builder.setView(dialogView);
        // This null listener is replaced by the Button's own handler in onShow. That handler
        // bypasses AlertDialog's default of dismissing on every button click.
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
                // The positive button is looked up at show time, after the dialog has created its
                // buttons.
                Button button = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String name = newName.getText().toString() ;
                        String description = newDesc.getText().toString() ;

                        // Only emptiness of the name is checked. For example, name "" shows the
                        // error, while name "A" with an empty description is accepted and
                        // reported.
                        if ( name.isEmpty() ) {
                            newPOILayout.setError(getContext().getString(R.string.msg_empty_name));
                            newPOILayout.setErrorEnabled(true);
                        }
                        else {
                            // The listener gets the id from the arguments plus both fields as
                            // typed. The error is then cleared and the dialog closed.
                            listener.onRenamePOI(poiId, name, description);
                            newPOILayout.setErrorEnabled(false);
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

        // The target fragment wins over the host context. Either cast throws ClassCastException if
        // the object does not implement Listener.
        if ( fragment != null )
            listener = (Listener) fragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the dialog holds no reference to a host it has left.
        listener = null;
        super.onDetach();
    }
}
