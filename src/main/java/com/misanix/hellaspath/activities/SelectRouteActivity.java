/*
 * Lists the routes of one mountain and lets the user open a route's details or jump to it on the
 * map. onCreate reads the mountain id from the intent and looks up the mountain in RouteDatabase
 * to title the toolbar. It then wires a RecyclerView to the inner RoutesAdapter and subscribes to
 * RouteListViewModel before asking it to load. While loading, a progress bar replaces the list;
 * when the view model publishes a non-null list, the adapter receives it and the list is shown
 * again. Tapping a row opens RouteDetailsActivity, and the row's zoom icon restarts MapActivity
 * focused on that route.
 */
package com.misanix.hellaspath.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.routes.RouteListViewModel;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SelectRouteActivity extends BaseActivity {

    static final String TAG = "SelectRouteActivity" ;
    public static final String EXTRA_ROUTE_ID = "route_id";
    static final String TAG_ZOOM_ROUTE_ID = "route_id" ;

    private RecyclerView routeList;
    private RoutesAdapter routesAdapter ;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private RouteListViewModel model;
    private RouteDatabase db ;
    private RouteDisplayManager routeDisplayManager ;
    private SharedPreferences prefs ;
    /**
     * Mountain whose routes are listed; -1 when the intent carries no "mountain_id" extra. It is
     * set once in onCreate and passed to the view model on each load.
     */
    private long mnt_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_route);


        mnt_id = getIntent().getLongExtra("mountain_id", -1) ;

        db = RouteDatabase.getInstance(getApplicationContext()) ;
        routeDisplayManager = RouteDisplayManager.getInstance(getApplicationContext()) ;


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        MountainInfo mi = db.getMountainInfo(mnt_id) ;

        // If the mountain is not found, onCreate stops here, so the list, progress bar and view
        // model are never set up and no load is requested.
        if ( mi == null ) return ;

        actionBar.setTitle(mi.name);

        routeList = findViewById(R.id.routes_list) ;
        routesAdapter = new RoutesAdapter() ;
        layoutManager = new LinearLayoutManager(getApplicationContext());

        routeList.setAdapter(routesAdapter);
        routeList.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(
                routeList.getContext(),
                layoutManager.getOrientation()
        );
        routeList.addItemDecoration(divider);


        progressBar = (ProgressBar) findViewById(R.id.progressBar) ;

        model = ViewModelProviders.of(this).get(RouteListViewModel.class);

        // The observer is registered before onStartLoading calls load, so the list the model
        // publishes reaches onFinishLoading. Null values are ignored and the spinner stays up.
        model.getData().observe(this, new Observer<List<RouteInfo>>() {
            @Override
            public void onChanged(@Nullable List<RouteInfo> items) {
                if ( items != null )
                    onFinishLoading(items);
            }
        });

        onStartLoading() ;

        prefs = PreferenceManager.getDefaultSharedPreferences(this) ;
    }

    /**
     * Hides the list, shows the spinner, then asks the view model for the routes of mnt_id;
     * onFinishLoading reverses the visibility once data arrives.
     */
    private void onStartLoading() {
        routeList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        model.load(mnt_id) ;
    }

    private void onFinishLoading(List<RouteInfo> infoList) {
        progressBar.setVisibility(View.GONE);
        routeList.setVisibility(View.VISIBLE);

        // reset only swaps the list reference, so notifyDataSetChanged must follow for the
        // RecyclerView to rebind its rows.
        routesAdapter.reset(infoList) ;
        routesAdapter.notifyDataSetChanged();

    }


    class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder> {

        /**
         * Starts empty, so getItemCount returns 0 before the first load completes. reset replaces
         * it with the caller's own list object.
         */
        List<RouteInfo> routes = new ArrayList<>() ;

        public void reset(List<RouteInfo> result) {
            routes = result ;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_route,
                    parent, false);

            final ViewHolder holder = new ViewHolder(root);

            root.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured when the listener is
                    // attached, because a recycled holder may by then show a different route.
                    final int pos = holder.getAdapterPosition() ;
                    final long id = routes.get(pos).id ;
                    final Intent intent =
                            new Intent(SelectRouteActivity.this, RouteDetailsActivity.class);
                    intent.putExtra(RouteDetailsActivity.EXTRA_ROUTE_ID, id);
                    startActivity(intent);
                }
            }) ;

            return holder ;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final RouteInfo route = routes.get(position) ;

            // The swatch colour comes from RouteDisplayManager by route id, so the same route
            // always gets the colour that manager assigns it.
            int color = routeDisplayManager.getColor(route.id);

            holder.routeColor.setBackgroundColor(color);

            holder.routeActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SelectRouteActivity.this, MapActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards the current task, so MapActivity
                    // starts as the only activity of a fresh task and back from the map does not
                    // return here. The extras ask it to zoom to the route with this id.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ) ;
                    intent.putExtra("action", "zoom") ;
                    intent.putExtra("context", "route") ;
                    intent.putExtra("id", route.id) ;
                    startActivity(intent);
                }
            });

            // Route names are rendered as HTML. From API 24 fromHtml takes a mode flag, and LEGACY
            // is the mode that matches the older one-argument call used below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                 holder.routeName.setText(Html.fromHtml(route.name, Html.FROM_HTML_MODE_LEGACY));
            }
            else {
                 holder.routeName.setText(Html.fromHtml(route.name));
            }
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView routeName;
            FrameLayout routeColor ;
            ImageView routeActions ;

            ViewHolder(View itemView) {
                super(itemView);
                routeName = (TextView) itemView.findViewById(R.id.route_name);
                routeColor = itemView.findViewById(R.id.route_color) ;
                routeActions = itemView.findViewById(R.id.action_zoom_map) ;
            }
        }
    }

}
