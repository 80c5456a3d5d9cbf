/*
 * Shows a two-choice dialog. Each row posts the user's pick to the parent fragment manager as a
 * fragment result and then closes the dialog. The result Bundle under REQUEST_KEY holds one int
 * under ACTION, either ACTION_IMPORT or ACTION_CREATE_FOLDER. Closing the dialog any other way
 * posts no result.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class CatalogAddDialog extends DialogFragment {

    /**
     * Bundle key of the chosen action. A listener reading it with getInt gets 0, which equals
     * ACTION_IMPORT, if the key were absent.
     */
    static final public String ACTION = "action";
    static final public String REQUEST_KEY  = "catalog_add_request" ;

    static final public int ACTION_IMPORT = 0 ;
    static final public int ACTION_CREATE_FOLDER = 1 ;

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        // Inflated with no parent because the builder hosts the view through setView below.
        View dialogLayout = inflater1.inflate(R.layout.catalog_add_dialog, null);

        LinearLayout btn = dialogLayout.findViewById(R.id.create_folder_action);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION, ACTION_CREATE_FOLDER);

                // Posted before dismiss so the listener on the parent manager under REQUEST_KEY
                // gets the choice while this dialog is still attached.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
                dismiss();
            }
        }) ;

        btn = dialogLayout.findViewById(R.id.import_track_action);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION, ACTION_IMPORT);

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
                dismiss();
            }
        }) ;


        builder.setView(dialogLayout) ;

        return builder.create() ;
    }
}
