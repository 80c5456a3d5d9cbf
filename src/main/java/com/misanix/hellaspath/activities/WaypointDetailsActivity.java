/*
 * Shows one waypoint, picked by the "id" intent extra, in two swipeable tabs: an info fragment and
 * the attachments fragment. The toolbar title holds the waypoint name, and the menu opens dialogs
 * to edit the waypoint, add a photo or change its marker style, or jumps to the map. Dialog
 * results arrive through FragmentResult listeners registered in onCreate or through the
 * PhotoCreateDialog.Listener callback; each writes to TrackLogDatabase and then refreshes the
 * affected tab through the fragment references PagerAdapter keeps.
 */
package com.misanix.hellaspath.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.EditWaypointDialog;
import com.misanix.hellaspath.catalog.POIMarkerStyleDialog;
import com.misanix.hellaspath.dialogs.PhotoCreateDialog;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaypointDetailsActivity extends BaseActivity implements PhotoCreateDialog.Listener {


    private ViewPager viewPager;
    /**
     * Holds the references to both tab fragments that onEditWaypoint and onCreatePhoto call into.
     */
    private PagerAdapter pagerAdapter;

    long wptId ;

    TrackLogDatabase db ;

    ActionBar ab ;

    /**
     * Loaded once in onCreate.
     */
    WayPoint wpt ;


    public void onPOIMarkerStyleChanged(int kind, List<Long> wptIds, List<Long> folderIds, MarkerStyle style) {
        // action_style opens the dialog with kind 1 and a list holding wptId, so wptIds carries
        // the waypoint ids here. folderIds is not used.
        if ( kind == POIMarkerStyleDialog.DATA_IS_WPTS ){
            // Only this kind is handled; any other kind leaves the database unchanged.
            db.updateWaypointsStyle(wptIds, style) ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waypoint_details);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // -1 is the fallback when the extra is missing.
        wptId = getIntent().getLongExtra("id", -1) ;

        db = TrackLogDatabase.getInstance(getApplicationContext());

        wpt = db.getWaypoint(wptId) ;



        ab.setTitle(wpt.name) ;


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.info));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.attachments));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), wptId) ;
        viewPager.setAdapter(pagerAdapter);
        // The two listeners keep tabs and pages in step both ways: swiping selects the matching
        // tab and tapping a tab moves the pager.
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

        // The edit and style dialogs return their results by FragmentResult.
        getSupportFragmentManager().setFragmentResultListener(EditWaypointDialog.REQUEST_KEY, this, (key, result) ->
                onEditWaypoint(result.getLong(EditWaypointDialog.EXTRA_ID), result.getString(EditWaypointDialog.EXTRA_NAME), result.getString(EditWaypointDialog.EXTRA_DESC)));
        // Both listeners use this activity as lifecycle owner, so results are delivered only while
        // it is at least started. The ids travel under EXTRA_TRACKS and are cast to List<Long>
        // without a check; a missing style string gives a null style.
        getSupportFragmentManager().setFragmentResultListener(POIMarkerStyleDialog.REQUEST_KEY, this, (key, result) -> {
            String json = result.getString(POIMarkerStyleDialog.EXTRA_STYLE);
            onPOIMarkerStyleChanged(result.getInt(POIMarkerStyleDialog.EXTRA_TYPE), (List<Long>) result.getSerializable(POIMarkerStyleDialog.EXTRA_TRACKS),
                    (List<Long>) result.getSerializable(POIMarkerStyleDialog.EXTRA_FOLDERS), json != null ? MarkerStyle.parseJson(json) : null);
        });
    }



    public void onEditWaypoint(long id, String name, String description) {
        db.updateWaypoint(id, name, description) ;
        // Refreshes the info tab through the reference instantiateItem keeps current, then shows
        // the new name in the title.
        pagerAdapter.wptInfoFragment.updateInfo() ;
        ab.setTitle(name) ;
    }



    @Override
    public void onCreatePhoto(final String fileName, String title, String description) {
        db.addPhoto(wptId, fileName, title, description);
        // The attachments tab reloads from the database, so the new photo appears at once.
        pagerAdapter.wptAttachmentsFragment.populateAttachmentList() ;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_waypoint_details_menu, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit:
                EditWaypointDialog dialog = EditWaypointDialog.newInstance(wptId) ;
                dialog.show(getSupportFragmentManager(), null);
                return true ;
            case R.id.action_show_on_map:
                Intent intent = new Intent(this, MapActivity.class);
                // NEW_TASK with CLEAR_TASK clears the current task, this activity included, before
                // MapActivity starts; the extras carry the action, the context and the waypoint
                // id.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
                intent.putExtra("action", "zoom") ;
                intent.putExtra("context", "waypoint") ;
                intent.putExtra("id", wptId) ;
                startActivity(intent);
                return true ;
            case R.id.action_add_photo:
                // The dialog gets the waypoint name; its result comes back in onCreatePhoto.
                PhotoCreateDialog dlg = PhotoCreateDialog.newInstance( wpt.name );
                dlg.show(getSupportFragmentManager(), null);
                return true ;
            case R.id.action_style:
                MarkerStyle style = db.getWaypointMarkerStyle(wptId) ;
                // The current style is loaded and passed in, with the single id wrapped in an
                // ArrayList; the result returns through the POIMarkerStyleDialog listener set in
                // onCreate.
                POIMarkerStyleDialog sDialog = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_WPTS, new ArrayList<Long>(Collections.singletonList(wptId)), style, true) ;
                sDialog.show(getSupportFragmentManager(), null) ;
                return true ;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Both fragments are created once and returned by getItem, and instantiateItem keeps the fields
     * on the fragments the pager really shows, so the activity can call them directly. getCount
     * must match the two tabs added in onCreate.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        WaypointInfoFragment wptInfoFragment ;
        WaypointAttachmentsFragment wptAttachmentsFragment ;


        PagerAdapter(FragmentManager fm, long wptId)
        {
            super(fm);

            wptInfoFragment = WaypointInfoFragment.newInstance(wptId) ;
            wptAttachmentsFragment = WaypointAttachmentsFragment.newInstance(wptId) ;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter calls getItem only when no saved fragment exists for a
            // position, so after a state restore the fields are replaced here; otherwise the
            // activity would call into fragments that are not displayed.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) wptInfoFragment = (WaypointInfoFragment) f;
            else if (position == 1) wptAttachmentsFragment = (WaypointAttachmentsFragment) f;
            return f;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return 2;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            // Positions follow the tab order set in onCreate: 0 is info, 1 is attachments.
            switch (position)
            {
                case 0:
                    return wptInfoFragment ;
                case 1:
                    return wptAttachmentsFragment ;
            }

            return null;
        }


    }

}
