/*
 * Shows details of the track being recorded in a three-tab pager (statistics, waypoints, preview)
 * and handles the menu actions that save, delete or restyle it. onCreate links tabs and ViewPager
 * both ways, loads the database handle and registers fragment result listeners. Menu items only
 * open dialogs. Their answers come back through those listeners, which save the log or call
 * onLineStyleChanged and onPOIMarkerStyleChanged. All paths use track id -1 and the database
 * handle set in onCreate, so onCreate must run before any menu action or result.
 */
package com.misanix.hellaspath.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.LineStyleDialog;
import com.misanix.hellaspath.catalog.POIMarkerStyleDialog;
import com.misanix.hellaspath.dialogs.DeleteActiveTrackDialog;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.map.controls.SaveTrackLogDialog;
import com.misanix.hellaspath.map.features.TrackProfileFragment;
import com.misanix.hellaspath.map.features.TrackStatisticsFragment;
import com.misanix.hellaspath.map.features.WaypointListFragment;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ActiveTrackDetailsActivity extends BaseActivity
{
    private PagerAdapter adapter ;
    private ViewPager viewPager;
    /**
     * Singleton handle set in onCreate; the style callbacks, menu actions and result listeners all
     * read it.
     */
    private TrackLogDatabase db;
    private SharedPreferences prefs;

    private static final String TAG = "ActiveTrackDetailsActivity";

    /**
     * Writes the style only when the dialog reports track data; any other type does nothing, and
     * folderIds is ignored. style is null when the dialog result carried no style string.
     */
    public void onPOIMarkerStyleChanged(int type, ArrayList<Long> trackIds, ArrayList<Long> folderIds, MarkerStyle style) {
        // type 2 denotes tracks
        if ( type == POIMarkerStyleDialog.DATA_IS_TRACKS)
            db.updateTracksMarkerStyle(trackIds, style);
    }

    /**
     * Applies one line style to every listed track; folderIds is not read here.
     */
    public void onLineStyleChanged(ArrayList<Long> trackIds, ArrayList<Long> folderIds, LineStyle style) {
        db.updateTracksLineStyle(trackIds, style);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.active_track_details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch breaks to the super call below, so the base class also sees each item,
        // handled or not.
        int id = item.getItemId();
        // Fixed at -1, the same id onCreate gives the pager, so the style dialogs load and change
        // the track this screen shows.
        long trackId = -1;

        switch (id){
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_save:
            {
                // The answer arrives in the SaveTrackLogDialog.REQUEST_KEY listener registered in
                // onCreate.
                SaveTrackLogDialog dialog = new SaveTrackLogDialog() ;
                dialog.show(getSupportFragmentManager(), null);
                break;
            }
            case R.id.action_delete: {
                DeleteActiveTrackDialog  dialog = new DeleteActiveTrackDialog() ;
                dialog.show(getSupportFragmentManager(), null);
                break;
            }
            case R.id.action_line_style: {
                LineStyle style = db.getTrackLineStyle(trackId);
                // The single id is wrapped in a mutable list with an empty folder list, matching
                // the two lists onLineStyleChanged gets back.
                LineStyleDialog dlg = LineStyleDialog.newInstance(new ArrayList<Long>(Collections.singletonList(trackId)), new ArrayList<Long>(), style, false);
                dlg.show(getSupportFragmentManager(), "LineStyleDialog");
                break;
            }
            case R.id.action_marker_style: {
                MarkerStyle ms = db.getTrackMarkerStyle(trackId);
                // Type 2 must match the check in onPOIMarkerStyleChanged, or the chosen style is
                // never saved. The folder list is empty because this screen only shows a track.
                POIMarkerStyleDialog dlg = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_TRACKS, new ArrayList<>(Arrays.asList(new Long[]{trackId})), new ArrayList<Long>(), ms, false);
                dlg.show(getSupportFragmentManager(), "MarkerStyleDialog");
                break;
            }
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_details);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar() ;

        ab.setDisplayHomeAsUpEnabled(true);

        // Tab order must match PagerAdapter.getItem: 0 statistics, 1 waypoints, 2 map preview
        // built from the profile fragment.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.track_statistics));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.waypoints));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.map_preview));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        db = TrackLogDatabase.getInstance(getApplicationContext());

        // the active track is stored under id -1
        long id = -1 ;
        String title = db.getTrackName(id);
        ab.setTitle(title);

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new PagerAdapter
                (getSupportFragmentManager(), id);
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the selected tab, and the listener below moves the pager when a
        // tab is tapped.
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

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The save and style dialogs return their results by FragmentResult.
        getSupportFragmentManager().setFragmentResultListener(SaveTrackLogDialog.REQUEST_KEY, this, (key, result) -> {
            // Any other action, including a missing one, opens the delete dialog instead of
            // saving.
            if (SaveTrackLogDialog.ACTION_SAVE_TRACKLOG.equals(result.getString(SaveTrackLogDialog.EXTRA_ACTION))) {
                // Recording stops before the log is saved with the name, folder and visibility
                // taken from the result.
                RecordingService.stop(getApplicationContext());
                db.saveTrackLog(result.getString(SaveTrackLogDialog.EXTRA_NAME), result.getLong(SaveTrackLogDialog.EXTRA_FOLDER),
                        result.getBoolean(SaveTrackLogDialog.EXTRA_VISIBLE), true);
                Toast.makeText(this, R.string.track_log_saved, Toast.LENGTH_SHORT).show();
            }
            else new DeleteActiveTrackDialog().show(getSupportFragmentManager(), null);
        });
        // The lists come back as Serializable and are cast to ArrayList<Long>, so the dialog must
        // store them as ArrayLists.
        getSupportFragmentManager().setFragmentResultListener(LineStyleDialog.REQUEST_KEY, this, (key, result) ->
                onLineStyleChanged((ArrayList<Long>) result.getSerializable(LineStyleDialog.EXTRA_TRACK_LIST), (ArrayList<Long>) result.getSerializable(LineStyleDialog.EXTRA_FOLDER_LIST),
                        LineStyle.parseJson(result.getString(LineStyleDialog.EXTRA_LINE_STYLE))));
        getSupportFragmentManager().setFragmentResultListener(POIMarkerStyleDialog.REQUEST_KEY, this, (key, result) -> {
            // A missing style string gives null instead of being parsed.
            String json = result.getString(POIMarkerStyleDialog.EXTRA_STYLE);
            onPOIMarkerStyleChanged(result.getInt(POIMarkerStyleDialog.EXTRA_TYPE), (ArrayList<Long>) result.getSerializable(POIMarkerStyleDialog.EXTRA_TRACKS),
                    (ArrayList<Long>) result.getSerializable(POIMarkerStyleDialog.EXTRA_FOLDERS), json != null ? MarkerStyle.parseJson(json) : null);
        });
    }

    /**
     * Builds the three pages for one track id; the state adapter may destroy pages and recreate
     * them later, so each is made fresh from the id.
     */
    class PagerAdapter extends FragmentStatePagerAdapter
    {
        private long id;

        PagerAdapter(FragmentManager fm, long id) {
            super(fm);
            this.id = id ;
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TrackStatisticsFragment.newInstance(id);
                case 1:
                    return WaypointListFragment.newInstance(id);
                case 2:
                    return TrackProfileFragment.newInstance(id);
            }
            // Reached only for positions outside 0 to 2, which getCount keeps the pager from
            // requesting.
            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate.
            return 3;
        }
    }
}
