/*
 * Lets the user edit a stored point of interest's name and description, and returns both through
 * the fragment result API. onCreateDialog loads the POI by the id given to newInstance and
 * pre-fills both fields with the current values. The OK handler insists only on a non-empty name,
 * then posts the id, name and description under REQUEST_KEY for the listener to save.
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
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.UserPOIDatabase;

public class RenamePOIDialog extends DialogFragment {

    /**
     * This argument key and EXTRA_ID are both "id", but they live in different Bundles.
     */
    static final String DIALOG_ARG_POI_ID = "id" ;

    public static final String EXTRA_ID = "id" ;
    public static final String EXTRA_NAME = "name" ;
    public static final String EXTRA_DESC = "desc" ;

    public static final String REQUEST_KEY = "rename_poi" ;

    UserPOIDatabase db ;

    public RenamePOIDialog() {
    }

    /**
     * Use this factory: onCreateDialog reads the id from the arguments with no null check.
     */
    static public RenamePOIDialog newInstance(long id) {
        RenamePOIDialog dialog = new RenamePOIDialog() ;

        Bundle bundle = new Bundle() ;
        bundle.putLong(DIALOG_ARG_POI_ID, id) ;

        dialog.setArguments(bundle) ;
        return dialog ;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial) ;

        Bundle args = getArguments() ;

        long poiId = args.getLong(DIALOG_ARG_POI_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.rename_poi_dialog, null) ;

        TextInputLayout newPOILayout = (TextInputLayout)v.findViewById(R.id.layout_poi_name) ;
        EditText newName = (EditText) v.findViewById(R.id.poi_name) ;
        EditText newDesc = (EditText) v.findViewById(R.id.poi_desc) ;

        db = UserPOIDatabase.getInstance(getContext()) ;

        // The POI is read synchronously while the dialog is built. Because the fields start with
        // the stored values, pressing OK without edits returns the same name and description.
        POI poi = db.getPOI(poiId) ;
        newName.setText(poi.name);
        newDesc.setText(poi.desc);

        builder.setTitle(R.string.edit) ;

        builder.setView(v) ;

        // The null listener is replaced in the show listener, so an empty name keeps the dialog
        // open rather than closing it on click.
        builder.setPositiveButton(R.string.okbutton, null) ;

        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String name = newName.getText().toString() ;
                    String desc = newDesc.getText().toString() ;

                    // Only the name is validated. An empty description is allowed, and no
                    // uniqueness check is made, unlike the folder and track rename dialogs.
                    if ( name.isEmpty()){
                        newPOILayout.setError(getContext().getString(R.string.msg_empty_name)) ;
                        newPOILayout.setErrorEnabled(true);
                    }
                    else {
                        Bundle result = new Bundle() ;
                        result.putLong(EXTRA_ID, poiId) ;
                        result.putString(EXTRA_NAME, name) ;
                        result.putString(EXTRA_DESC, desc) ;
                        // The listener for REQUEST_KEY reads EXTRA_ID, EXTRA_NAME and EXTRA_DESC
                        // from this bundle. The description is always included, even when
                        // unchanged.
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result) ;
                        newPOILayout.setErrorEnabled(false);
                        dialog.dismiss();
                    }})
        );

      return dialog ;
    }
}
