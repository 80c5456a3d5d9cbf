/*
 * Collects a name and description for a new waypoint in an alert dialog and passes them to a
 * Listener when the create button is pressed. A helper button opens StockWaypointSelectDialog with
 * this dialog as its target. That dialog's pick comes back through onStockWaypointSelected, which
 * asks the database for a waypoint name based on the stock name and fills the name field. onAttach
 * finds the listener as the target fragment or, failing that, the host activity.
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
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class WaypointCreateDialog extends DialogFragment
                                 implements StockWaypointSelectDialog.Listener {

    static final String DIALOG_ARG_IMAGE_PATH = "path" ;

    /**
     * Both fields are assigned in onCreateDialog; until then they are null.
     */
    EditTextWithValidation wptName, wptDesc ;
    ImageView imageView ;
    TrackLogDatabase db ;

    public interface Listener{
        void onCreateWaypoint(String name, String description) ;
    }

    private Listener listener ;

    public static WaypointCreateDialog newInstance(String imagePath) {

        WaypointCreateDialog frag = new WaypointCreateDialog();

        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_IMAGE_PATH, imagePath);
        frag.setArguments(args);
        return frag;
    }

    /**
     * This relies on db and wptName, which are set in onCreateDialog, so it works only after the
     * dialog has been built. The field receives whatever selectWaypointName returns, not the raw
     * stock name.
     */
    public void onStockWaypointSelected(String name) {

        wptName.setText(db.selectWaypointName(name, -1L));
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity() ;

        db = TrackLogDatabase.getInstance(context) ;

        Bundle args = getArguments();

        String imagePath = null ;

        // When no arguments were set, imagePath stays null.
        if ( args != null )
            imagePath = args.getString(DIALOG_ARG_IMAGE_PATH);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context) ;
        View dlgView = inflater.inflate(R.layout.new_waypoint_dialog, null);

        ImageButton wptHelper = (ImageButton)dlgView.findViewById(R.id.wpt_helper_btn) ;
        wptHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockWaypointSelectDialog dlg = new StockWaypointSelectDialog() ;
                // Making this dialog the target lets the stock selector deliver its choice back
                // through the Listener interface that this class implements.
                dlg.setTargetFragment(WaypointCreateDialog.this, 0);
                dlg.show(getFragmentManager(), "stock_waypoint_select");
            }
        });

        wptName = (EditTextWithValidation)dlgView.findViewById(R.id.wpt_name) ;
        wptDesc = (EditTextWithValidation)dlgView.findViewById(R.id.wpt_desc) ;

        builder.setView(dlgView)
                .setTitle(R.string.create_waypoint)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is used without a null check: while the dialog is attached,
                        // onAttach has either set it or thrown. The text is passed exactly as
                        // typed, with no trimming.
                        listener.onCreateWaypoint(wptName.getText().toString(), wptDesc.getText().toString()) ;
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });

        return builder.create() ;


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The target fragment wins over the activity; the cast throws if the chosen one does not
        // implement Listener.
        Fragment f = getTargetFragment();
        if ( f != null )
            listener = (Listener)f ;
        else
            listener = (Listener)context ;
    }

    @Override
    public void onDetach(){
        listener = null ;
        super.onDetach() ;
    }
}
