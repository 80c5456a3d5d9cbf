/*
 * Shows an alert dialog for renaming a waypoint and editing its description, loading the current
 * values from the track database by the ID given to newInstance. A helper button opens a
 * stock-name picker aimed at this fragment, whose choice comes back through
 * onStockWaypointSelected and replaces the name text. Pressing OK checks that the name is
 * non-empty, then hands the ID, name and description to the listener resolved in onAttach, which
 * is either the target fragment or else the host activity. Nothing is written to the database
 * here; saving is left to the listener.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class EditWaypointDialog extends DialogFragment implements StockWaypointSelectDialog.Listener {

    /**
     * Bundle key under which newInstance stores the waypoint ID that onCreateDialog reads back.
     */
    static final String DIALOG_ARG_WPT_ID = "id";

    /**
     * Set in onCreateDialog. onStockWaypointSelected relies on it, which holds because the picker
     * can only be opened from this dialog's own layout.
     */
    TrackLogDatabase db;

    public interface Listener {
        /**
         * desc is the field's text, so an empty description arrives as an empty string, not null.
         */
        void onEditWaypoint(long wptId, String name, String desc);
    }


    EditTextWithValidation wptEditName, wptEditDesc;
    ImageView wptImage;
    long wptId;

    private Listener listener;


    @Override
    public void onStockWaypointSelected(String stockName) {

        // Replaces the whole name with one the database derives from the chosen stock name and the
        // track that owns this waypoint.
        wptEditName.setText(db.selectWaypointName(stockName, db.getTrackForWaypoint(wptId))); // update waypoint name


    }

    /**
     * The arguments bundle keeps the ID when the fragment is re-created, which a constructor
     * parameter would not.
     */
    public static EditWaypointDialog newInstance(long wptId) {
        EditWaypointDialog dialog = new EditWaypointDialog();

        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_WPT_ID, wptId);
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle icicle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        wptId = getArguments().getLong((DIALOG_ARG_WPT_ID));

        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.edit_wpt_dialog, null);

        ImageButton helperBtn = (ImageButton) layout.findViewById(R.id.wpt_helper_btn);

        helperBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                StockWaypointSelectDialog dialog = new StockWaypointSelectDialog();
                // Targeting this fragment makes the picker deliver its choice to
                // onStockWaypointSelected on this instance.
                dialog.setTargetFragment(EditWaypointDialog.this, 0);
                dialog.show(getFragmentManager(), "stock_waypoint_select");
            }
        }) ;

        wptEditName = (EditTextWithValidation) layout.findViewById(R.id.wpt_name);
        wptEditDesc = (EditTextWithValidation) layout.findViewById(R.id.wpt_desc);
        wptImage = layout.findViewById(R.id.image);

        EditTextWithValidation.NonEmptyValidator tv = new EditTextWithValidation.NonEmptyValidator("error");

        wptEditName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));



        db = TrackLogDatabase.getInstance(getContext());

        // The fields start empty from the layout, so appending fills them with the stored values.
        // A null description leaves the description field empty.
        WayPoint wpt = db.getWaypoint(wptId);
        wptEditName.append(wpt.name);
        if ( wpt.desc != null )
            wptEditDesc.append(wpt.desc);

        dialogBuilder.setTitle(R.string.edit);

        dialogBuilder.setView(layout);

        // A null listener here still creates the button. Its real click handler is attached in
        // onShow, once the button exists.
        dialogBuilder.setPositiveButton(R.string.okbutton, null) ;
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(    new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // validate before dismissing, so the dialog stays open on invalid input
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // On an empty name the validator's message is shown and the dialog stays
                        // open.
                        if ( !wptEditName.checkValid() )
                            return ;

                        String name = wptEditName.getText().toString() ;
                        String desc = wptEditDesc.getText().toString() ;


                        listener.onEditWaypoint(wptId, name, desc) ;

                        dialog.dismiss() ;

                    }
                });
            }
        });

        return dialog;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment set before showing takes precedence over the activity. Whichever is
        // chosen must implement Listener, or the cast throws ClassCastException.
        Fragment parent = getTargetFragment();

        // context from activity or fragment
        if ( parent != null )
            listener = (Listener) parent ;
        else listener = (Listener) context ;
    }


}
