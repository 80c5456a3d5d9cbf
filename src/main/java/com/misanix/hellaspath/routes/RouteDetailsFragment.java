/*
 * Shows one route's details as a toolbar over a bottom navigation bar that swaps an info child
 * fragment and a preview child fragment into a container. The route id comes from the arguments
 * set by newInstance. While the view exists the light status bar appearance is turned off:
 * onCreate records the value to restore and onDestroyView puts it back. The toolbar's back icon
 * pops the parent back stack, and its zoom action asks the hosting MapActivity to zoom to the
 * route.
 */
package com.misanix.hellaspath.routes;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;

public class RouteDetailsFragment extends Fragment {

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RouteDetailsFragment() {
    }


    public static final String TAG = RouteDetailsFragment.class.getSimpleName();
    /**
     * Argument key for the route id; newInstance writes it and onViewCreated reads it, with 0 as
     * the default.
     */
    public static String EXTRA_ROUTE_ID = "id";

    Toolbar toolbar ;
    BottomNavigationView bottomNavigationView;
    private long routeId;
    /**
     * Captured in onCreate and reapplied in onDestroyView.
     */
    private boolean wasLightStatusBars;

    public static RouteDetailsFragment newInstance(long id) {
        RouteDetailsFragment fragment = new RouteDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ROUTE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Not attached to the container here; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.activity_route_details, container, false);

        if ( getActivity() != null && getActivity().getWindow() != null  ) {
            Window window = getActivity().getWindow();

            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

            // Stays off for the life of this view, until onDestroyView restores the recorded
            // value.
            windowInsetsController.setAppearanceLightStatusBars(false);

        }

        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        if ( getActivity() != null && getActivity().getWindow() != null ) {
            Window window = getActivity().getWindow();

            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

            windowInsetsController.setAppearanceLightStatusBars(wasLightStatusBars);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        toolbar = view.findViewById(R.id.toolbar);

        // Tinted white before it is set as the toolbar's back icon.
        Drawable navigationIcon = getResources().getDrawable(R.drawable.ic_back);
        DrawableCompat.setTint(navigationIcon, Color.WHITE);

        toolbar.setNavigationIcon(navigationIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragmentManager().popBackStack();
            }
        });


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // The cast requires a MapActivity host; any other activity throws
                // ClassCastException.
                if ( menuItem.getItemId() == R.id.action_zoom_map ) {
                    MapActivity parent = (MapActivity) getActivity();
                    if ( parent != null )
                        parent.zoomToRoute(routeId);
                    return true;
                }

                return false;
            }
        });

        // getArguments() is null unless arguments were set, so this fragment must be created
        // through newInstance or with an equivalent Bundle; a missing key gives 0.
        routeId = getArguments().getLong(EXTRA_ROUTE_ID, 0);

        bottomNavigationView = view.findViewById(R.id.bottom_nav_bar);

        // Both children are created once per view and reused; each tab switch replaces the
        // container's content with one of them.
        RouteInfoFragment routeInfoFragment = RouteInfoFragment.newInstance(routeId);
        RoutePreviewFragment routeProfileFragment = RoutePreviewFragment.newInstance(routeId);

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.info) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, routeInfoFragment)
                            .commit();
                    return true;
                } else if (itemId == R.id.profile) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, routeProfileFragment)
                            .commit();
                    return true;
                }
                return false;
            }
        });

        // The top system bar inset becomes the toolbar's top padding, and returning CONSUMED stops
        // the insets from reaching the toolbar's children.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

        // The same for the bottom bar, padded by the bottom system bar inset.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigationView, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            return WindowInsetsCompat.CONSUMED;
        });


        // Selecting the item fires the listener set above and loads the info child first, so this
        // call must come after setOnItemSelectedListener.
        bottomNavigationView.setSelectedItemId(R.id.info);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ( getActivity() != null && getActivity().getWindow() != null  ) {
            Window window = getActivity().getWindow();

            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

            // Records the current appearance; outside night mode the next lines replace it with
            // true, so leaving this screen in day mode always restores light status bars.
            wasLightStatusBars = windowInsetsController.isAppearanceLightStatusBars();

            // Check the current theme
            final int currentNightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            if (currentNightMode != Configuration.UI_MODE_NIGHT_YES)
                wasLightStatusBars = true; // restore light status bars when not in night mode
        }
    }
}
