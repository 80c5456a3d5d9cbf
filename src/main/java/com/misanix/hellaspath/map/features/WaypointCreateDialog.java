/*
 * Dialog that asks for a new waypoint's name and description and hands them back to the parent
 * fragment manager as a result under REQUEST_KEY; it saves nothing itself. A helper button opens a
 * stock waypoint picker. The picker's result, received under "stock_wpt_select_request", is turned
 * into a name through the database and written into the name field. Cancel only dismisses, so no
 * result is posted and listeners hear nothing.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.StockWaypointSelectDialog;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.EditTextWithValidation;

/**
 * Dialog fragment that creates a new waypoint by prompting for
 * name and description. Names can be generated from selected stock waypoints.
 */

public class WaypointCreateDialog extends DialogFragment {

    TrackLogDatabase db ;
    EditTextWithValidation wptName, wptDesc;
    /**
     * Argument key for the optional photo path passed to newInstance.
     */
    static final String DIALOG_ARG_IMAGE_PATH = "path" ;
    public static final String REQUEST_KEY = "wpt_create_request" ;
    public static final String EXTRA_NAME = "name" ;
    public static final String EXTRA_DESC = "desc" ;

    public static WaypointCreateDialog newInstance(String photoPath) {
        WaypointCreateDialog frag = new WaypointCreateDialog() ;

        Bundle args = new Bundle() ;
        args.putString(DIALOG_ARG_IMAGE_PATH, photoPath);
        frag.setArguments(args) ;

        return frag ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity() ;
        // Database handle kept for the stock-name lookup in the result listener below.
        db = TrackLogDatabase.getInstance(context) ;

        Bundle args = getArguments() ;

        String photoPath = null ;

        // Arguments are absent when the fragment was not created through newInstance, and the path
        // then stays null.
        if ( args != null ) {
            photoPath = args.getString(DIALOG_ARG_IMAGE_PATH) ;
        }

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        View view = LayoutInflater.from(context).inflate(R.layout.new_waypoint_dialog, null);

        dialog.setTitle(R.string.create_waypoint) ;

        // helper button for selecting waypoint from stock waypoints
        ImageButton helperBtn = (ImageButton) view.findViewById(R.id.wpt_helper_btn);
        helperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown on the same parent fragment manager that the listener below is registered
                // with.
                StockWaypointSelectDialog dialog = new StockWaypointSelectDialog() ;
                dialog.show(getParentFragmentManager(), "stock_waypoint_select") ;
            }
        });

        wptName = (EditTextWithValidation) view.findViewById(R.id.wpt_name) ;
        wptDesc = (EditTextWithValidation) view.findViewById(R.id.wpt_desc) ;

        // process callback from stock waypoint select dialog
        getParentFragmentManager().setFragmentResultListener("stock_wpt_select_request", this, (requestKey, result) -> {
            // The listener is owned by this dialog, so it only receives results while the dialog
            // is started and is dropped when the dialog is destroyed. The picked code arrives
            // under "name" and is turned by the database into a name that replaces whatever was
            // typed.
            String code = result.getString("name") ;
            String name = db.selectWaypointName(code, -1L);
            wptName.setText(name);
        });

        dialog.setView(view)
                .setTitle(R.string.create_waypoint)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both fields are read as plain text at click time and posted unchanged,
                        // empty strings included.
                        Bundle response = new Bundle() ;
                        response.putString(EXTRA_NAME, wptName.getText().toString());
                        response.putString(EXTRA_DESC, wptDesc.getText().toString());
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, response) ;
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss() ;
                    }
                }) ;

        return dialog.create() ;
    }
}
