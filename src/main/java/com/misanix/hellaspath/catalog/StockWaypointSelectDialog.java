/*
 * Dialog that lists stock waypoint names read from the waypoints.xml asset and returns the one the
 * user taps. onCreateDialog parses the asset through loadItemList and shows the entries through
 * StockWaypointAdapter. On a tap it sends the item's name under EXTRA_NAME with REQUEST_KEY to the
 * parent fragment manager and dismisses. If opening or parsing the asset throws, the error is
 * logged and the dialog still opens, with no adapter set, so the list is empty.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StockWaypointSelectDialog extends DialogFragment {

    /**
     * Bundle key for the chosen name. REQUEST_KEY is the fragment result key listeners must
     * register with.
     */
    public static final String EXTRA_NAME = "name";
    public static final String REQUEST_KEY = "stock_wpt_select_request";

    // Store each waypoint item
    private static class StockWaypointItem {
        /**
         * Either field is null when the matching XML attribute is absent.
         */
        public StockWaypointItem(String name, String desc) {
            this.name = name; this.desc = desc;
        }

        public String name, desc;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.stock_waypoint_dialog, null);
        final ListView listview = (ListView) view.findViewById(R.id.stock_wpt_list);

        try {
            ArrayList<StockWaypointItem> arrayList = loadItemList(getContext().getAssets().open("waypoints.xml"));

            final StockWaypointAdapter adapter = new StockWaypointAdapter(getActivity(), arrayList);

            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Select Item
                    StockWaypointItem item = adapter.getItem(i);


                    // Only the name is returned; the description is used only as the row subtitle.
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_NAME, item.name);
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
                    dismiss();
                }
            });
        } catch( Exception e) {
            // Any exception, including parse errors, lands here. The view is still attached below
            // without an adapter.
            Log.e("StockWaypointDialog", "Error parsing list");
        }

        builder.setView(view).setTitle(R.string.select_waypoint_name);

        return builder.create();
    }

    /* Load waypoints from XML and return a list of StockWaypointItems */

    ArrayList<StockWaypointItem> loadItemList(InputStream inputStream) throws IOException, XmlPullParserException {

        // Walks the pull-parser events and turns every start tag named item, at any depth, into
        // one entry built from its name and desc attributes; all other tags are ignored. For
        // example, <item name="A" desc="B"/> adds ("A", "B"). An empty document gives an empty
        // list.
        ArrayList<StockWaypointItem> arrayList = new ArrayList<>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(inputStream, null);
        while( parser.next() != XmlPullParser.END_DOCUMENT ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) continue;
            String name = parser.getName();
            if ( ! name.equals("item") ) continue;

            String itemName = parser.getAttributeValue(null, "name");
            String itemDescr = parser.getAttributeValue(null, "desc");


            arrayList.add(new StockWaypointItem(itemName, itemDescr));
        }

        return arrayList;
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout and
     * never uses the default one.
     */
    static public class StockWaypointAdapter extends ArrayAdapter<StockWaypointItem> {
        private ArrayList<StockWaypointItem> items;

        public StockWaypointAdapter(Context context, ArrayList<StockWaypointItem> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as is, and a new one is inflated only when the list has
            // none to offer.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_stock_waypoint, null);
            }

            StockWaypointItem p = items.get(position);

            if (p != null) {
                TextView tt = (TextView) v.findViewById(R.id.wpt_name);
                TextView tt1 = (TextView) v.findViewById(R.id.wpt_name_subtitle);

                tt.setText(p.name);
                tt1.setText(p.desc);
            }
            return v;
        }
    }
}
