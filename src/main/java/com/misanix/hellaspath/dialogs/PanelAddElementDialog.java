/*
 * Shows the dashboard display modes from Dashboard.getModes as a list of titled icons, reports the
 * mode the user taps to a listener and then closes. The listener is the target fragment when one
 * is set, otherwise the host context, and it is resolved in onAttach before the list is built.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.controls.Dashboard;

import java.util.ArrayList;
import java.util.Collections;

public class PanelAddElementDialog extends DialogFragment  {

    /**
     * Read from the "panel" argument, defaulting to 0 when the key is absent, as it is in the
     * bundle newInstance creates.
     */
    int panel ;

    public interface Listener {
        void onElementSelected(int mode) ;
    }

    private Listener listener ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater =
                LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dashboard_dialog, null);
        ListView lv = (ListView) view.findViewById(R.id.list);

        Bundle arguments = getArguments() ;
        // getArguments must be non-null here; newInstance always sets a bundle, even an empty one.
        panel = arguments.getInt("panel", 0) ;

        ArrayList<Integer> modeList = new ArrayList<>();
        // Rows appear in the order Dashboard.getModes returns, and each entry is a mode code.
        Collections.addAll(modeList, Dashboard.getModes()) ;

        final DisplayModeAdapter adapter = new DisplayModeAdapter(getContext(), modeList);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tapped row's mode code is passed on, and the dialog closes even when there
                // is no listener.
                if ( listener != null )
                    listener.onElementSelected(adapter.getItem(position));

                dismiss() ;

            }
        });


        // OK only closes; a choice is made by tapping a row.
        builder.setPositiveButton(R.string.okbutton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setView(view) ;

        final AlertDialog dlg = builder.create();

        return dlg ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // There is no try block, so a target or host that does not implement Listener makes the
        // cast throw ClassCastException while attaching.
        Fragment target = getTargetFragment();

        // support both activities and fragments as listeners

        if ( target != null )
            listener = (Listener) target ;
        else
            listener = (Listener) context ;
    }

    /**
     * The bundle is empty, so panel reads as 0 unless a caller adds the "panel" key before the
     * dialog is shown.
     */
    public static PanelAddElementDialog newInstance() {


        // Supply arguments as bundle

        Bundle args = new Bundle();

        PanelAddElementDialog fragment = new PanelAddElementDialog();
        fragment.setArguments(args);

        return fragment;
    }

    // adapter for the dashboard display modes list

    public class DisplayModeAdapter extends ArrayAdapter<Integer> {

        /**
         * Resource id 0 is passed because getView inflates the rows itself.
         */
        public DisplayModeAdapter(Context context, ArrayList<Integer> items) {
            super(context, 0, items);
        }

        /**
         * Reuses the recycled row when one is given, then fills its title and icon from Dashboard
         * for the mode at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            int mode = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_list_item, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon) ;

            title.setText(Dashboard.getDisplayTitle(getContext(), mode));
            icon.setImageDrawable(Dashboard.getDrawable(getContext(), mode));

            return convertView;

        }

    }
}
