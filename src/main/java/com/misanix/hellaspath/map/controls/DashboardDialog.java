/*
 * Lets the user pick which value a dashboard panel shows and reports the choice for that panel
 * under REQUEST_KEY. newInstance stores the panel index and a location-only flag. onCreateDialog
 * reads them back, fills a list with either Dashboard's GPS modes or its recording modes, and on a
 * tap sends the panel and the chosen mode id before closing. The inner adapter draws each mode id
 * using Dashboard's title and icon.
 */
package com.misanix.hellaspath.map.controls;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;

import java.util.ArrayList;
import java.util.Collections;

public class DashboardDialog extends DialogFragment {

    /**
     * Copied from the arguments in onCreateDialog; the item click handler reads panel later, when
     * a row is tapped.
     */
    boolean locOnly;
    int panel;

    public static final String EXTRA_PANEL = "panel" ;
    public static final String EXTRA_MODE = "mode" ;
    public static final String REQUEST_KEY = "dashboard_dialog_request" ;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity()) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dashboard_dialog, null);


        ListView listView = (ListView) layout.findViewById(R.id.list);

        // A missing panel defaults to 0, and a missing flag defaults to false, which lists the
        // recording modes.
        panel = getArguments().getInt(EXTRA_PANEL, 0);
        locOnly = getArguments().getBoolean("loc_only", false);

        ArrayList<Integer> modes = new ArrayList<>() ;

        Collections.addAll(modes, locOnly ? Dashboard.getGPSModes() : Dashboard.getRecordingModes()) ;

        DisplayModeAdapter adapter = new DisplayModeAdapter(getContext(), modes);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Bundle bundle = new Bundle() ;
                bundle.putInt(EXTRA_PANEL, panel) ;
                // getItem returns the Integer at the tapped row, unboxed for putInt. Sending the
                // panel index lets one listener serve several panels.
                bundle.putInt(EXTRA_MODE, adapter.getItem(i)) ;

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle) ;

                dismiss();
            }
        });

        // OK only closes the dialog without sending a result, so the panel keeps its current mode.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setView(layout) ;

        return builder.create();
    }


    public class DisplayModeAdapter extends ArrayAdapter<Integer> {


        public DisplayModeAdapter(Context context, ArrayList<Integer> modes) {
            // Resource id 0 is passed because getView inflates its own row layout instead of using
            // the adapter's default one.
            super(context, 0, modes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Integer mode = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_list_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageView icon = convertView.findViewById(R.id.icon) ;
            // A mode without a title sets null text. The icon is filled independently and may also
            // be null.
            text.setText(Dashboard.getDisplayTitle(getContext(), mode));

            icon.setImageDrawable(Dashboard.getDrawable(getContext(), mode));


            return convertView;
        }
    }

    public static DashboardDialog newInstance(int panel, boolean locOnly) {
        DashboardDialog fragment = new DashboardDialog();
        Bundle bundle = new Bundle() ;
        bundle.putInt(EXTRA_PANEL, panel) ;
        // "loc_only" is a literal key; it must match the read in onCreateDialog.
        bundle.putBoolean("loc_only", locOnly);
        fragment.setArguments(bundle);

        return fragment ;
    }
}
