/*
 * Shows one recorded track in three swipeable tabs (statistics, waypoints, map preview) and lets
 * the user restyle or hide it from the toolbar menu. onCreate reads the track id, opens
 * TrackLogDatabase, titles the toolbar with the track name, and keeps TabLayout and ViewPager in
 * step in both directions. The menu opens LineStyleDialog or MarkerStyleDialog for this single
 * track. The marker dialog reports back through the Listener interface and the line dialog through
 * a fragment result, and each handler writes the chosen style to the database. The show action
 * flips the track's visibility flag and its eye icon.
 */
package com.misanix.hellaspath.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.LineStyleDialog;
import com.misanix.hellaspath.dialogs.MarkerStyleDialog;
import com.misanix.hellaspath.map.features.TrackStatisticsFragment;
import com.misanix.hellaspath.map.features.WaypointListFragment;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TrackDetailsActivity extends BaseActivity implements MarkerStyleDialog.Listener {

    private static final String TAG = "TrackDetailsActivity" ;

    private TrackLogDatabase db ;
    /**
     * The track being shown, read from the "track_id" extra with default 0 in both onCreate and
     * onResume. The menu treats -1 as no track.
     */
    long trackId ;

    public final static String EXTRA_TRACK_ID = "track_id" ;
    private ViewPager viewPager;

    private PagerAdapter adapter;     private SharedPreferences prefs ;


    @Override
    public void onMarkerStyleChanged(ArrayList<Long> trackIds, ArrayList<Long> wptIds, MarkerStyle style) {
        // Writes the marker style to every track id the dialog passed back; the waypoint id list
        // is not used here.
        db.updateTracksMarkerStyle(trackIds, style);
    }

    @Override
    public void onWptMarkerStyleChanged(ArrayList<Long> wptIds, MarkerStyle style) {

    }

    /**
     * Invoked by the fragment result listener registered in onCreate; the second id list is
     * ignored and only the listed tracks are updated.
     */
    public void onLineStyleChanged(ArrayList<Long> trackIds, ArrayList<Long> ids, LineStyle style) {

        db.updateTracksLineStyle(trackIds, style);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the app bar if it is present.
        getMenuInflater().inflate(R.menu.track_details_menu, menu) ;

        MenuItem item = menu.findItem(R.id.action_show);

        // The eye icon mirrors the stored visibility when the menu is built, so it is right on
        // first display; with a track id of -1 the toggle is removed altogether.
        if ( trackId != -1) {
            boolean showing = db.getTrackVisibility(trackId) ;
            if ( showing )
                item.setIcon(getResources().getDrawable(R.drawable.ic_eye_dark));
            else
                item.setIcon(getResources().getDrawable(R.drawable.ic_eye_off));
        } else
            menu.removeItem(R.id.action_show) ;

        return super.onCreateOptionsMenu(menu) ;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break ;
            case R.id.action_line_style:
                LineStyle ls = db.getTrackLineStyle(trackId) ;
                // The dialog receives a one-element track list, an empty second list, the current
                // style as its starting value, and whether the track id differs from -1.
                LineStyleDialog.newInstance(new ArrayList<>(Collections.singletonList(trackId)), new ArrayList<Long>(),
                        ls, trackId != -1L).show(getSupportFragmentManager(), "LineStyleDialog") ;
                break;
            case R.id.action_marker_style:
                MarkerStyle ms = db.getTrackMarkerStyle(trackId) ;
                MarkerStyleDialog.newInstance(new ArrayList<>(Collections.singletonList(trackId)), new ArrayList<Long>(),
                        ms, trackId != -1L).show(getSupportFragmentManager(), "MarkerStyleDialog") ;
                break;
            case R.id.action_show:
                // Reads the stored flag and negates it, so each tap toggles. The icon is then set
                // from the new value rather than by re-reading the database.
                boolean showing = !db.getTrackVisibility(trackId) ;
                ArrayList<Long> trackIds = new ArrayList<>(Arrays.asList(trackId)) ;
                db.setTracksVisibility(trackIds, showing, true);
                if ( showing )item.setIcon(getResources().getDrawable(R.drawable.ic_eye_dark));
                else
                    item.setIcon(getResources().getDrawable(R.drawable.ic_eye_off));

                break;

        }
        return super.onOptionsItemSelected(item) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_track_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Tab order must match PagerAdapter.getItem positions 0 to 2, because tab and page indexes
        // are used interchangeably.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.track_statistics));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.waypoints));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.map_preview));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        trackId = getIntent().getLongExtra("track_id", 0);
db = TrackLogDatabase.getInstance(getApplicationContext());
        actionBar.setTitle(db.getTrackName(trackId));

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new PagerAdapter(getSupportFragmentManager(), trackId);
        viewPager.setAdapter(adapter);
        // Two listeners keep the widgets in sync: swiping selects the matching tab, and selecting
        // a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this) ;

        // The line style dialog returns its result by FragmentResult.
        getSupportFragmentManager().setFragmentResultListener(LineStyleDialog.REQUEST_KEY, this, (key, result) ->
                onLineStyleChanged((ArrayList<Long>) result.getSerializable(LineStyleDialog.EXTRA_TRACK_LIST),
                        (ArrayList<Long>) result.getSerializable(LineStyleDialog.EXTRA_FOLDER_LIST), LineStyle.parseJson(result.getString(LineStyleDialog.EXTRA_LINE_STYLE))));
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        trackId = getIntent().getLongExtra("track_id", 0);

    }

    /**
     * Creates each tab's fragment on demand through its newInstance factory with the fixed track
     * id. FragmentStatePagerAdapter may destroy and recreate pages as they scroll out of range.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        private long id ;
        PagerAdapter(FragmentManager fm, long id) {
            super(fm);
            this.id = id ;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return TrackStatisticsFragment.newInstance(id);
                case 1: return WaypointListFragment.newInstance(id);
                case 2: return TrackPreviewFragment.newInstance(id) ;
                default:
                    return null;
            }
        }


        @Override
        public int getCount() {
            // Must equal the number of tabs and of cases in getItem; any position past 2 yields
            // null.
            return 3 ;
        }
    }

}
