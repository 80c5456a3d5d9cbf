/*
 * Shows one route's HTML description, statistics, details and title, with a colour bar for the
 * route. newInstance puts the route id in the argument bundle. onCreate reads the id back, loads
 * the RouteDetails record from the database and creates the display manager. onCreateView then
 * binds that record to the inflated text views. The record is read only once, in onCreate, so the
 * views show what was loaded when the fragment was created.
 */
package com.misanix.hellaspath.routes;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.RouteDetails;
import com.misanix.hellaspath.storage.RouteDatabase;

public class RouteInfoFragment extends Fragment {

    /**
     * Bundle key that newInstance writes the route id under and onCreate reads it from.
     */
    static final String ARGS_ROUTE_ID = "route";

    RouteDatabase db;
    RouteDetails route_details;
    TextView desc, stats,  details;

    RouteDisplayManager mgr;
    long route_id;

    /**
     * onCreate takes the id from the arguments, not from a constructor parameter, so the fragment
     * must be built here. Arguments are kept when the system recreates the fragment.
     */
    static RouteInfoFragment newInstance(long route_id) {
        RouteInfoFragment fragment = new RouteInfoFragment();

        Bundle args = new Bundle();
        args.putLong(ARGS_ROUTE_ID, route_id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates fragments through this empty public constructor.
     */
    public RouteInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        route_id = args.getLong(ARGS_ROUTE_ID);

        db = RouteDatabase.getInstance(getContext());

        // This may be null when no route has this id. updateUI and onCreateView both check for
        // that and leave the texts empty.
        route_details = db.getRouteDetails(route_id);

        // Built here because it needs the activity. onCreateView uses it for the route colour.
        mgr = new RouteDisplayManager(getActivity());


    }

    /**
     * This needs desc, stats and details to be set, so it only works after onCreateView has found
     * them.
     */
    void updateUI()
    {
        if ( route_details != null ) {


            // From Android N on, fromHtml takes a mode flag. Legacy mode keeps the behaviour of
            // the one-argument call used below for older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The Greek text is used when the app language is "el" or there is no English
                // description. A route without desc_en still shows a description in every
                // language.
                if ( Application.getLanguage().equals("el") || ( route_details.desc_en == null ))
                    desc.setText(Html.fromHtml(route_details.desc, Html.FROM_HTML_MODE_LEGACY));
                else
                    desc.setText(Html.fromHtml(route_details.desc_en, Html.FROM_HTML_MODE_LEGACY));

                stats.setText(Html.fromHtml(route_details.stats, Html.FROM_HTML_MODE_LEGACY));
                details.setText(Html.fromHtml(route_details.details, Html.FROM_HTML_MODE_LEGACY));
            } else {
                if ( Application.getLanguage().equals("el") || ( route_details.desc_en == null ))
                    desc.setText(Html.fromHtml(route_details.desc));
                else
                    desc.setText(Html.fromHtml(route_details.desc_en));

                stats.setText(Html.fromHtml(route_details.stats));
                details.setText(Html.fromHtml(route_details.details));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_route_details, container,

                false);

        desc = (TextView) v.findViewById(R.id.route_desc);
        stats = (TextView) v.findViewById(R.id.route_stats);
        details = (TextView) v.findViewById(R.id.route_details);

        // This runs after the three views are found and before the view is returned.
        updateUI();

        FrameLayout bar = (FrameLayout) v.findViewById(R.id.route_color);
        // The colour is looked up by route id alone, so the bar is coloured even when no details
        // were found.
        bar.setBackgroundColor(mgr.getColor(route_id));
        TextView title = (TextView) v.findViewById(R.id.route_title);
        if (route_details == null) {
            // No route was found, so the title stays empty.
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title.setText(Html.fromHtml(route_details.name, Html.FROM_HTML_MODE_LEGACY));
        } else {
            title.setText(Html.fromHtml(route_details.name));
        }

        return v;
    }
}
