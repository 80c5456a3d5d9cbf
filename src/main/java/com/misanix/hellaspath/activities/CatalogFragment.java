/*
 * Shows a two-tab catalog screen: a toolbar with a white back arrow that pops the parent back
 * stack, and a ViewPager2 whose pages are a track list and a POI list, with tab titles set by a
 * TabLayoutMediator. The toolbar's sort action reads the pager's current page to choose between
 * the track and POI sort dialogs. Because of this, the pager field must be assigned in
 * onViewCreated before any menu click can be handled. Each sort dialog gets this fragment as its
 * target fragment and is shown on the parent fragment manager.
 */
package com.misanix.hellaspath.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.POISortDialog;
import com.misanix.hellaspath.dialogs.TracksSortDialog;

public class CatalogFragment extends Fragment {

    public static final String TAG = "CatalogFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Toolbar appBar = view.findViewById(R.id.toolbar);

        // The drawable is tinted white before it is set as the navigation icon, so the icon is
        // shown white.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        DrawableCompat.setTint(drawable, Color.WHITE);
        appBar.setNavigationIcon(drawable);

        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops the parent manager's back stack and does not finish the
                // activity.
                getParentFragmentManager().popBackStack();
            }
        });

        appBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only action_sort is handled here; any other item returns false so it is left to
                // other handlers.
                switch (item.getItemId()) {
                    case R.id.action_sort:
                        // Page 0 is the track list (see CatalogPagerAdapter.createFragment), so
                        // the dialog matches the visible page; every other page gets the POI sort
                        // dialog.
                        if(pager.getCurrentItem() == 0 ){
                            TracksSortDialog dlg = new TracksSortDialog();
                            dlg.setTargetFragment(CatalogFragment.this, 0);
                            dlg.show(getParentFragmentManager(), null);
                        } else {
                            POISortDialog dlg = new POISortDialog();
                            dlg.setTargetFragment(CatalogFragment.this, 0);
                            dlg.show(getParentFragmentManager(), null);
                        }
                        return true;
                }
                return false;
            }
        } );


        pager = view.findViewById(R.id.pager);

        // Using the child fragment manager and this fragment's lifecycle ties the page fragments
        // to this fragment rather than to the activity.
        adapter = new CatalogPagerAdapter(getChildFragmentManager(), getLifecycle()) ;
        pager.setAdapter(adapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Positions 0 and 1 get titles; any other position would keep no text, which matches the
        // adapter's fixed count of two.
        mediator = new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy()
        {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position)  {
                switch (position) {
                    case 0 :
                        tab.setText(R.string.my_tracks);
                        break;
                    case 1 :
                        tab.setText(R.string.poi_folder_name);
                        break;
                }
            }
        }
        );
        // attach links tabs to pages and must run after setAdapter, since TabLayoutMediator
        // refuses to attach to a ViewPager2 without an adapter.
        mediator.attach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        // Enables the options menu callbacks; onCreateOptionsMenu adds nothing, and sort clicks
        // arrive through the toolbar's own listener.
        setHasOptionsMenu(true);



    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

    }


    CatalogPagerAdapter adapter;
    /**
     * Read by the toolbar menu listener to tell which tab is showing when sort is pressed.
     */
    ViewPager2 pager;
    private TabLayoutMediator mediator;

    /**
     * Fixed two-page adapter: position 0 builds a TrackListFragment, every other position a
     * POIListFragment, and getItemCount bounds positions to 0 and 1.
     */
    public static class CatalogPagerAdapter extends FragmentStateAdapter {


        public CatalogPagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new TrackListFragment();
                default:
                    return new POIListFragment();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

}
