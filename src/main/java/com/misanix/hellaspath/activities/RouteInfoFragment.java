/*
 * Displays a route's name, description, statistics and details as HTML-formatted text beside a
 * colour strip for the route. The details are read from the database once in onCreate, so
 * onCreateView only binds data that is already loaded to its views.
 */
package com.misanix.hellaspath.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.RouteDatabase;
import com.misanix.hellaspath.model.RouteDetails;
import com.misanix.hellaspath.model.RouteDisplayManager;

public class RouteInfoFragment extends Fragment {

    static final String ARGS_ROUTE_ID = "route";

    RouteDatabase db;

    long route_id;
    RouteDetails route_details;

    RouteDisplayManager mgr;
    TextView desc;
    TextView stats, details;

    /**
     * The id travels in the arguments bundle under ARGS_ROUTE_ID, which onCreate reads back.
     */
    static RouteInfoFragment newInstance(long routeId) {
        RouteInfoFragment fragment = new RouteInfoFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_ROUTE_ID, routeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without a stored value getLong returns 0, which is then looked up like any other id.
        route_id = args.getLong(ARGS_ROUTE_ID);

        db = RouteDatabase.getInstance(getContext());
        route_details = db.getRouteDetails(route_id);

        mgr = new RouteDisplayManager(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_route_details, container, false);

        // brief information

        desc = root.findViewById(R.id.route_desc);
        stats = root.findViewById(R.id.route_stats);
        details = root.findViewById(R.id.route_details);

        // When no details were found, the text views keep their layout contents; the colour strip
        // below is still set.
        if (route_details != null) {
            // API level N and later take an explicit parsing mode; older levels only have the
            // single-argument form.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
                desc.setText(Html.fromHtml(route_details.desc, Html.FROM_HTML_MODE_LEGACY));
                stats.setText(Html.fromHtml(route_details.stats, Html.FROM_HTML_MODE_LEGACY ));
                details.setText(Html.fromHtml(route_details.details, Html.FROM_HTML_MODE_LEGACY ));
            }
            else {
                desc.setText(Html.fromHtml(route_details.desc));
                stats.setText(Html.fromHtml(route_details.stats));
                details.setText(Html.fromHtml(route_details.details));
            }
        }


        FrameLayout fr = root.findViewById(R.id.route_color);
        // The colour is looked up by route id alone, so it is set even when the details are null.
        fr.setBackgroundColor(mgr.getColor(route_id));
        TextView title = root.findViewById(R.id.route_title);

        if (route_details != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                title.setText( Html.fromHtml(route_details.name, Html.FROM_HTML_MODE_LEGACY));
            else
                title.setText( Html.fromHtml(route_details.name));
        }

        return root;
    }
}
