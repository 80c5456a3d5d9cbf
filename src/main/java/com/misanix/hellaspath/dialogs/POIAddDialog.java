/*
 * Offers two ways to add points of interest, creating a folder or importing, as tappable rows in
 * an AlertDialog with no buttons. A tap on either row dismisses the dialog and then calls the
 * matching Listener method. The Listener is resolved in onAttach from the target fragment, or from
 * the host context when no target is set.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;

public class POIAddDialog extends DialogFragment {


    /**
     * Callbacks for the two row actions, one per row.
     */
    public interface Listener {
        void onCreateFolderAction();
        void onImportAction();
    }

    private Listener listener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public POIAddDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.poi_add_dialog, null);

        LinearLayout addFolder = view.findViewById(R.id.create_folder_action);
        // The dialog is dismissed before the callback runs, and the callback is skipped when no
        // listener is set.
        addFolder.setOnClickListener(v -> {
            dismiss();
            if ( listener != null ) listener.onCreateFolderAction();
        });

        LinearLayout importPoi = view.findViewById(R.id.import_poi_action);
        importPoi.setOnClickListener(v -> {
            dismiss();
            if ( listener != null ) listener.onImportAction();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        // The dialog has no title or buttons, so the two rows are the only actions; back or an
        // outside tap simply cancels it.
        return builder.create();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment targetFragment;

        // Verify that the host activity implements the callback interface
        targetFragment = getTargetFragment();
        // A target fragment takes precedence over the context. A cast failure is rethrown as a
        // ClassCastException.
        try {
            // Instantiate the Listener so we can send events to the host
            if (targetFragment != null) {
                listener = (Listener) targetFragment;
            }
            else {
                listener = (Listener) context;
            }

        } catch (ClassCastException e) {
            // The hosting fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement Listener");
        }
    }
}
