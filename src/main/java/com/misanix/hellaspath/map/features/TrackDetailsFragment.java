/*
 * Shows the detail screen for one stored track: a toolbar titled with the track's name and a white
 * back arrow, and a bottom navigation bar that swaps a waypoint list, an elevation profile or a
 * statistics page into a child container. The track id arrives through the fragment arguments and
 * is handed on to whichever child page is selected. onCreate fetches the database and asks for
 * light status bar icons, and onDestroyView asks for dark ones again. Window insets are turned
 * into toolbar and navigation bar padding so both stay clear of the system bars.
 */
package com.misanix.hellaspath.map.features;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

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
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.map.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class TrackDetailsFragment extends Fragment {

    public static final String TAG = "TrackDetailsFragment" ;
    /**
     * Argument key under which newInstance stores the track id and onViewCreated reads it back.
     */
    public static final String EXTRA_TRACK_ID = "track_id";

    DroidMapView mapViewer;
    FixedCircleOverlay circleOverlay;
    BoundingBox box;
    private TrackLogDatabase db;
    LinearLayout bottomSheetLayout;
    BottomNavigationView bottomNavigationView;
    Toolbar toolbar;
    long trackId;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * the id therefore travels in the arguments bundle.
     */
    public TrackDetailsFragment() {
    }

    /**
     * Use this instead of the constructor, because the arguments bundle survives recreation while
     * constructor parameters would not.
     */
    public static TrackDetailsFragment newInstance(long track_id) {
        TrackDetailsFragment fragment = new TrackDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_TRACK_ID, track_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here because onCreate runs before onViewCreated, which reads the track name from
        // it.
        db = TrackLogDatabase.getInstance(getContext());

        if (getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            // Passing false asks for light status bar icons while this view exists.
            controller.setAppearanceLightStatusBars(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reset when leaving
        if (getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            // Sets the flag back to true whatever it was before this fragment opened.
            controller.setAppearanceLightStatusBars(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_track_details, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {

        toolbar = rootView.findViewById(R.id.toolbar);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        DrawableCompat.setTint(drawable, Color.WHITE);
        toolbar.setNavigationIcon(drawable);

        // Back pops this fragment off the parent manager's back stack.
        toolbar.setNavigationOnClickListener(v -> { getParentFragmentManager().popBackStack(); });

        // Precondition: the fragment was built by newInstance, so getArguments is non-null; an
        // absent id falls back to 0.
        trackId = getArguments().getLong(EXTRA_TRACK_ID, 0);

        String trackName = db.getTrackName(trackId);

        toolbar.setTitle(trackName);

        bottomNavigationView = rootView.findViewById(R.id.bottom_nav_bar);

        // Each recognised item replaces whatever is in fragment_container with a new page for the
        // same trackId, and returning true marks the item selected; an unknown id returns false
        // and leaves the selection unchanged.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.waypoints) {
                    WaypointListFragment frag = WaypointListFragment.newInstance(trackId);
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
                    return true;
                } else if ( itemId == R.id.profile) {
                    TrackProfileFragment frag = TrackProfileFragment.newInstance(trackId);
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
                    return true;
                } else if (itemId == R.id.stats) {
                    TrackStatisticsFragment frag = TrackStatisticsFragment.newInstance(trackId);
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Pads the toolbar's top by the status bar height so the title sits below it; CONSUMED
        // stops the insets reaching the toolbar's children.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            view.setPadding(0, topInset, 0, 0); // Apply margin-like padding
            return WindowInsetsCompat.CONSUMED;
        });

        // Same idea at the bottom, so the navigation items sit above the system navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigationView, (v, insets) -> {
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(0, 0, 0, bottomInset); // Apply padding at the bottom
            return WindowInsetsCompat.CONSUMED;
        });

        // Asks for a fresh inset dispatch so the two listeners run even if insets were already
        // dispatched before they were set.
        ViewCompat.requestApplyInsets(rootView);

        // Only on first creation; selecting an item fires the listener and opens the statistics
        // page, while after recreation the child fragment manager restores the earlier page.
        if (savedInstanceState == null) {
            bottomNavigationView.setSelectedItemId(R.id.stats);
        }
    }

    /**
     * Centres the map on the waypoint at zoom 18 inside the area above the bottom sheet, e.g. a
     * sheet whose top is at 1200 px and width is 1080 px gives the rect (0,0,1080,1200); nothing
     * happens while bottomSheetLayout is null.
     */
    public void onWaypointClicked(GeoPoint pt) {

        if (bottomSheetLayout != null) {
            int vBottom = bottomSheetLayout.getTop();
            int width = bottomSheetLayout.getWidth();

            Rect rect = new Rect(0, 0, width, vBottom);
            mapViewer.centerMapOnPointRect(rect, pt, 18, true);
        }
    }
}
