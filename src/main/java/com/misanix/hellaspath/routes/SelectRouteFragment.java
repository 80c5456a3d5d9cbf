/*
 * Shows the routes of one mountain as a list and lets the user open a route's details or jump to
 * it on the map. newInstance stores the mountain id in the arguments. onViewCreated reads that id,
 * looks up the mountain for the toolbar title, builds the list, then asks RouteListViewModel to
 * load the routes. The loaded list reaches onFinishLoading through a LiveData observer tied to the
 * view's lifecycle. A row tap adds RouteDetailsFragment above this one on the back stack. The zoom
 * icon pops this fragment and asks MapActivity to centre on the route.
 */
package com.misanix.hellaspath.routes;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SelectRouteFragment extends Fragment {

    public static final String EXTRA_ROUTE_ID = "route_id";
    public static final String TAG_ZOOM_ROUTE_ID = "route_id";
    private LinearLayoutManager layoutManager;
    private RecyclerView routeList;
    private ProgressBar progressBar;
    Toolbar toolbar;
    private RouteDatabase db;
    /**
     * Mountain id from the "mountain_id" argument, or -1 when the argument is absent; it is passed
     * to the view model on each load.
     */
    private long mnt_id;
    static final String TAG = SelectRouteFragment.class.getSimpleName() ;
    private RoutesAdapter routesAdapter;
    private RouteListViewModel model;
    private SharedPreferences prefs;
    private RouteDisplayManager routeDisplayManager;

    public SelectRouteFragment() {
    }

    /**
     * Hides the list and shows the spinner before the load is requested; the two stay swapped
     * until onFinishLoading runs. The list, progress bar and model must already be set, so this is
     * only called at the end of onViewCreated.
     */
    private void onStartLoading() {
        routeList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        model.load(mnt_id);
    }

    /**
     * Reverses the visibility swap of onStartLoading and hands the new routes to the adapter. The
     * adapter keeps the given list itself, not a copy.
     */
    private void onFinishLoading(List<RouteInfo> routes) {
        progressBar.setVisibility(View.GONE);
        routeList.setVisibility(View.VISIBLE);
        routesAdapter.reset(routes);
        // reset only swaps the list reference and sends no change events, so this full refresh is
        // what makes the RecyclerView redraw.
        routesAdapter.notifyDataSetChanged();
    }

    /**
     * The id goes through the arguments Bundle rather than a constructor parameter, so it is still
     * there when the system recreates the fragment.
     */
    public static SelectRouteFragment newInstance(long mountain_id) {
        SelectRouteFragment fragment = new SelectRouteFragment();
        Bundle b = new Bundle();
        b.putLong("mountain_id", mountain_id);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_select_route, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        toolbar = view.findViewById(R.id.toolbar);
        BaseActivity.adjustToolbar(toolbar, getActivity().getWindow());

        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        DrawableCompat.setTint(backIcon, 0xFFFFFFFF);
        toolbar.setNavigationIcon(backIcon);

        // The back arrow pops the top back stack entry of the parent manager, which returns to
        // whatever screen added this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragmentManager().popBackStack();
            }
        });

        // With no "mountain_id" argument the id is -1, which is then looked up like any other id.
        mnt_id = getArguments().getLong("mountain_id", -1);

        db = RouteDatabase.getInstance(getContext());
        routeDisplayManager = RouteDisplayManager.getInstance(getContext());

        MountainInfo mountain = db.getMountainInfo(mnt_id);
        // When no mountain matches, the method stops here, so the list, insets, view model and
        // loading are never set up and only the toolbar with its back arrow is shown.
        if (mountain == null) return;

        toolbar.setTitle(mountain.name);
        routeList = view.findViewById(R.id.routes_list);

        routesAdapter = new RoutesAdapter();

        layoutManager = new LinearLayoutManager(getContext());
        routeList.setAdapter(routesAdapter);
        routeList.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(
                routeList.getContext(), layoutManager.getOrientation()
        );

        routeList.addItemDecoration(divider);

        progressBar = view.findViewById(R.id.progressBar);

        // The two inset listeners split the system bar insets: the top goes to the toolbar as
        // padding, and the left, bottom and right go to the content view as margins.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
            );
            // Apply the top inset as padding so the toolbar sits below the status bar.

            v.setPadding(0, insets.top, 0, 0);

            // Return CONSUMED if you don't want want the window insets to keep being
            // passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
            );
            // Apply the insets as a margin to the view. This solution sets only the
            // bottom, left, and right dimensions.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            // Return CONSUMED if you don't want want the window insets to keep being
            // passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        // Scoped to this fragment, so the same model instance, and its last loaded list, is
        // returned after the view is recreated.
        model = new ViewModelProvider(this).get(RouteListViewModel.class);

        final Observer<List<RouteInfo>> observer = new Observer<List<RouteInfo>>() {
            @Override
            public void onChanged(List<RouteInfo> routeEntries) {
                // A null value is skipped, which leaves the spinner showing and the list hidden.
                if ( routeEntries != null ) onFinishLoading(routeEntries);
            }
        };

        // Bound to the view lifecycle, so updates stop once the view is destroyed and are not
        // delivered to stale views.
        model.getData().observe(getViewLifecycleOwner(), observer) ;

        // Called last, after the observer and every view the two loading methods touch are in
        // place.
        onStartLoading();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
    }

    /**
     * Inner class so it can reach the fragment's parent manager, activity and routeDisplayManager.
     * Its list starts empty, so nothing is shown until the first reset.
     */
    class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder> {

        List<RouteInfo> routes = new ArrayList<>() ;

        public void reset(List<RouteInfo> routes) { this.routes = routes ; }
        public RoutesAdapter() {

        }



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_select_route, parent, false);
            final ViewHolder holder = new ViewHolder(view);

            // The click listener is set once per holder, not on each bind, and reads the holder's
            // current position when clicked, so it stays right after the holder is recycled for
            // another row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    // Only the route id is passed; RouteDetailsFragment gets everything else from
                    // that id.
                    RouteDetailsFragment fragment = RouteDetailsFragment.newInstance(routes.get(pos).id);
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

                    // Add this fragment to the fragment_container view,
                    // and add the transaction to the back stack so the user can navigate back
                    transaction.add(R.id.fragment_container, fragment);
                    // add, not replace, keeps this list under the details fragment, and the back
                    // stack entry lets the back action remove the details again.
                    transaction.addToBackStack(RouteDetailsFragment.TAG);

                    // Commit the transaction
                    transaction.commitAllowingStateLoss();
                }
            });

            return holder ;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            RouteInfo route = routes.get(position) ;


            // The colour comes from RouteDisplayManager by route id, so it matches the colour used
            // for the same route elsewhere.
            int color = routeDisplayManager.getColor(route.id) ;
            holder.routeColor.setBackgroundColor(color);

            // Set again on each bind because it captures this row's route; a recycled holder gets
            // the listener of its new route.
            holder.routeActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapActivity activity = (MapActivity) getActivity() ;
                    if ( activity != null ) {
                        // This list is popped first so the map is visible, and then the activity
                        // zooms to the route. Nothing happens if the fragment is no longer
                        // attached to an activity.
                        getParentFragmentManager().popBackStack();
                        activity.zoomToRoute(route.id);
                    }
                }
            });

            // Route names are parsed as HTML. API 24 and later needs the flags overload; older
            // releases only have the single-argument form.
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N )
                holder.routeName.setText(Html.fromHtml(route.name, android.text.Html.FROM_HTML_MODE_LEGACY));
            else
                holder.routeName.setText(Html.fromHtml(route.name));

        }


        @Override
        public int getItemCount() {
            return routes.size();
        }

        /**
         * Looks up the name, colour strip and zoom icon once per inflated row, so binding does no
         * view searches.
         */
        class ViewHolder extends RecyclerView.ViewHolder {


            TextView routeName;
            FrameLayout routeColor;
            ImageView routeActions ;
            ViewHolder(View itemView) {
                super(itemView);
                routeName = itemView.findViewById(R.id.route_name);
                routeColor = itemView.findViewById(R.id.route_color);

                routeActions = itemView.findViewById(R.id.action_zoom_map);

            }

        }
    }
}
