/*
 * Hosts a three-tab catalog screen. A ViewPager2 pages between track, POI and overlay list
 * fragments, and a TabLayoutMediator labels the tabs by the same positions. While its view exists,
 * the screen asks for light status bar icons, and it asks for dark ones again when the view is
 * destroyed. The toolbar goes back by popping the parent back stack. Its sort action opens a
 * dialog chosen by the page shown, so the adapter's position mapping, the tab labels and the sort
 * choice must stay in step.
 */
package com.misanix.hellaspath.catalog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.misanix.hellaspath.R;

public class CatalogFragment extends Fragment {

    static final public String TAG = CatalogFragment.class.getSimpleName() ;
    /**
     * Set in onViewCreated and read by the sort menu listener, so it is only meaningful while the
     * view exists.
     */
    ViewPager2 pager ;
    CatalogPagerAdapter adapter ;

    private TabLayoutMediator mediator;

    /**
     * Maps pager positions to list fragments: 0 gives tracks, 1 gives POIs, and any other position
     * gives overlays.
     */
    public static class CatalogPagerAdapter extends FragmentStateAdapter {

        public CatalogPagerAdapter(FragmentManager fm, Lifecycle lf) {
            super(fm, lf);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns a new fragment per call; FragmentStateAdapter keeps created pages and
            // restores their state itself.
            switch(position) {
                case 0: return new TrackListFragment() ;
                case 1: return new POIListFragment() ;
                default: return new OverlayListFragment() ;
            }

        }

        @Override
        public int getItemCount() {
            // Must match the positions handled in createFragment and in the tab strategy below.
            return 3;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_catalog, container, false);

        // Guarded because the fragment may have no activity, or the activity no window, when this
        // runs.
        if (this.getActivity() != null && this.getActivity().getWindow() != null) {
            Window window = this.getActivity().getWindow();
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            // Passing false requests light status bar icons, which suit a dark toolbar drawn
            // behind the bar.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }

        return view ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.getActivity() != null && this.getActivity().getWindow() != null) {
            Window window = this.getActivity().getWindow();
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            // Switches back to dark status bar icons for whatever screen is shown after this one.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // Tinted white so the back arrow matches the light status icons requested in onCreateView.
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        DrawableCompat.setTint(icon, Color.WHITE);
        toolbar.setNavigationIcon(icon);
        // Pops the parent manager's back stack, which leaves this screen when it was added there
        // with addToBackStack.
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_sort: {
                        // Position 0 is tracks. Positions 1 and 2, POIs and overlays, both open
                        // the POI sort dialog.
                        int currentItem = pager.getCurrentItem() ;
                        if ( currentItem == 0  ) {
                            TracksSortDialog dialog = new TracksSortDialog();
                            dialog.show(getParentFragmentManager(), null);
                        }
                        else {
                            POISortDialog dialog = new POISortDialog();
                            dialog.show(getParentFragmentManager(), null);
                        }
                        return true ;
                    }
                    default:
                        // Returning false leaves any other item to the default menu handling.
                        return false ;
                }
            }
        });

        pager =  view.findViewById(R.id.pager);
        // The child fragment manager makes the pages belong to this fragment, and the fragment's
        // own lifecycle drives them.
        adapter = new CatalogPagerAdapter(getChildFragmentManager(), getLifecycle());
        pager.setAdapter(adapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        mediator = new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0: tab.setText(R.string.my_tracks) ;
                        break;
                    case 1: tab.setText(R.string.poi_folder_name) ;
                        break;
                    default: tab.setText(R.string.overlays) ;
                        break ;

                }
            }
        });
        // Must follow setAdapter. It creates one tab per adapter item and keeps the selected tab
        // and the pager page in sync.
        mediator.attach();

        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.toolbarLayout), (v, insets) ->
                {

                    // Pads the toolbar container by the status bar height so its content starts
                    // below the bar; for example, a 24 px bar gives 24 px top padding. Returning
                    // CONSUMED keeps these insets from reaching its children.
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0,0);
                    return WindowInsetsCompat.CONSUMED ;
                }
        );

        ViewCompat.setOnApplyWindowInsetsListener(tabLayout, (v, insets) ->
                {

                    // Consumes the insets without padding, so the tab strip does not apply the
                    // system bar insets a second time below the already padded toolbar.
                    return WindowInsetsCompat.CONSUMED ;
                }
        );


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opts in to options menu callbacks for this fragment.
        setHasOptionsMenu(true);
    }


}
