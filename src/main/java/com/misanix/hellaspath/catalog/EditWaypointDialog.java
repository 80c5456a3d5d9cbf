/*
 * Edits a waypoint's name and description. It loads the waypoint from TrackLogDatabase by the id
 * argument, fills two text fields, and on OK posts the name, description and id to the parent
 * manager under REQUEST_KEY for the listener to store. A helper button opens
 * StockWaypointSelectDialog. That dialog's result, received under "stock_wpt_select_request",
 * replaces the name with what selectWaypointName returns for the chosen name and the waypoint's
 * track. The OK click is wired in onShow, so an empty name keeps the dialog open.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class EditWaypointDialog extends DialogFragment {

    static final String DIALOG_ARG_WPT_ID = "id";

    /**
     * The REQUEST_KEY result holds EXTRA_NAME, EXTRA_DESC and EXTRA_ID.
     */
    static final public String REQUEST_KEY  = "wpt_edit_request" ;

    static final public String EXTRA_NAME = "name";
    static final public String EXTRA_DESC = "desc";
    static final public String EXTRA_ID = "id";

    EditTextWithValidation wptEditName ;
    EditTextWithValidation wptEditDesc ;

    ImageView wptImage ;

    TrackLogDatabase db ;
    /**
     * Taken from the arguments, where getLong yields 0 if the key is missing. It is used both to
     * load the waypoint and to find its track.
     */
    long wptId ;

    public static EditWaypointDialog newInstance(long wptId) {
        EditWaypointDialog dialog = new EditWaypointDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_WPT_ID, wptId);

        dialog.setArguments(args);
        return dialog ;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments() ;

        wptId = args.getLong(DIALOG_ARG_WPT_ID) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.edit_wpt_dialog, null);

        ImageButton helper = dialogLayout.findViewById(R.id.wpt_helper_btn) ;
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockWaypointSelectDialog dlg = new StockWaypointSelectDialog() ;
                // Shown through the same parent manager that this dialog listens on below, so the
                // pick comes back here.
                dlg.show(getParentFragmentManager(), "stock_waypoint_select");
            }
        });

        // Registered with this dialog as lifecycle owner, so results arrive only while it is
        // started and the listener goes away with it. It fires after onCreateDialog has returned,
        // by which time db and wptEditName are assigned below.
        getParentFragmentManager().setFragmentResultListener("stock_wpt_select_request", EditWaypointDialog.this, (requestKey, result) -> {

            String selectName = result.getString("name") ;
            // setText overwrites whatever name was typed before the pick. The "name" key must
            // match the key the selector posts.
            wptEditName.setText(db.selectWaypointName(selectName, db.getTrackForWaypoint(wptId))) ;
        });


        wptEditName = dialogLayout.findViewById(R.id.wpt_name);
        wptEditDesc = dialogLayout.findViewById(R.id.wpt_desc);

        wptImage = dialogLayout.findViewById(R.id.image);

        EditTextWithValidation.NonEmptyValidator nonEmptyNameValidator = new EditTextWithValidation.NonEmptyValidator("error");

        wptEditName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));


        db = TrackLogDatabase.getInstance(getContext()) ;
        WayPoint wpt = db.getWaypoint(wptId) ;

        // append into the empty field places the cursor after the loaded text. A null description
        // leaves its field empty.
        wptEditName.append(wpt.name);
        if ( wpt.desc != null)
            wptEditDesc.append(wpt.desc);

        builder.setTitle(R.string.edit);
        builder.setView(dialogLayout);
        // A null listener here lets the onShow handler replace the default click, which would
        // otherwise dismiss even with an invalid name.
        builder.setPositiveButton(R.string.okbutton, null);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInter ) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the name is validated; an empty description is sent as an empty
                        // string.
                        if ( wptEditName.checkValid() ) {


                            String newName = wptEditName.getText().toString() ;
                            String newDesc = wptEditDesc.getText().toString() ;

                            Bundle res = new Bundle() ;
                            res.putString(EXTRA_NAME, newName);
                            res.putString(EXTRA_DESC, newDesc);
                            // The id travels back so that the listener knows which waypoint to
                            // update.
                            res.putLong(EXTRA_ID, wptId);

                            getParentFragmentManager().setFragmentResult(REQUEST_KEY, res);
                            dialog.dismiss();

                        }
                    }
                });
            }
        });

        return dialog ;
    }

}
