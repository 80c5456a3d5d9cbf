/*
 * Hosts the map browser as two tabs, offline and online, each backed by a ViewPager2 page. Child
 * fragments and dialogs report back through fragment results and activity results. Picking a map
 * stores its id in preferences and restarts MapActivity. A download request looks up the asset in
 * the offline map list loaded in onCreate and hands it to DownloadAssetsService. An import first
 * lets the user pick a file, then shows ImportMapDialog, whose result starts ImportMapModel, and
 * the model's progress is reported as toasts.
 */
package com.misanix.hellaspath.maps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.downloads.DownloadAssetsService;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.util.List;

public class BrowseMapsActivity extends BaseActivity {

    private static final String TAG = "BrowseMapsActivity";

    private ViewPager2 viewPager;
    private PagerAdapter adapter;

    private AppPreferences prefs = AppPreferences.getInstance();

    TabLayout tabLayout;
    TileSourceDirectory ts;
    ImportMapModel importMapModel;
    /**
     * Loaded once in onCreate; downloadMap searches only this snapshot.
     */
    private List<OfflineMapsManager.MapAsset> offlineMaps;

    /**
     * Both launchers are registered in onCreate, because AndroidX requires activity-result
     * registration before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> queryMapListener;
    ActivityResultLauncher<Intent> importMapListener;

    /**
     * Saves the chosen map as current. NEW_TASK with CLEAR_TASK then removes every activity in the
     * task, including this one, so MapActivity starts fresh and Back does not return here.
     */
    void selectMap(String id) {

        prefs.mapDisplay.setCurrentMapId(id);

        Intent intent = new Intent(BrowseMapsActivity.this, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tab_layout);

        // Tab order must match PagerAdapter positions: 0 is offline and 1 is online.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.offline_maps));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.online_maps));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);

        adapter = new PagerAdapter(this);
        viewPager.setAdapter(adapter);

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This syncs tab to pager. The page callback below syncs a swiped pager back to
                // the tabs.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Swiping the pager selects the matching tab. The isSelected check avoids reselecting a
        // tab that a tap has already selected, which would send setCurrentItem again.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null && !tab.isSelected()) tab.select();
            }
        });

        ts = TileSourceDirectory.getInstance(getApplicationContext());

        queryMapListener = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            // The caller must return the map id under
                            // DownloadMapsFragment.KEY_MAP_ID; the id is then resolved against
                            // offlineMaps.
                            String id = data.getStringExtra(DownloadMapsFragment.KEY_MAP_ID);
                            downloadMap(id);
                        }
                    }
                }
        );

        importMapListener = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            // A picker that returns OK without data is ignored. Otherwise the
                            // picked URI goes to ImportMapDialog, which collects the details
                            // posted back as "import_map_dialog".
                            if (data == null) return;
                            Uri uri =  data.getData();
                            ImportMapDialog dialog = ImportMapDialog.newInstance(uri);
                            dialog.show(getSupportFragmentManager(), null);
                        }
                    }
                }
        );

        OfflineMapsManager mapsManager = OfflineMapsManager.getInstance(this);
        offlineMaps = mapsManager.loadOfflineMaps();

        importMapModel = new ViewModelProvider(this).get(ImportMapModel.class);

        importMapModel.getProgress().observe(this, new Observer<ImportMapModel.Progress>() {
            @Override
            public void onChanged(ImportMapModel.Progress progress) {
                // Only FAILED and FINISHED produce a toast; any other state is ignored.
                if ( progress == null ) return;
                if ( progress.state == ImportMapModel.State.FAILED ) {
                    Toast.makeText(BrowseMapsActivity.this, R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
                } else if ( progress.state == ImportMapModel.State.FINISHED )
                    Toast.makeText(BrowseMapsActivity.this, R.string.import_sucess_msg, Toast.LENGTH_SHORT).show();
            }
        });


        // Apply window insets

        ViewCompat.setOnApplyWindowInsetsListener(toolbar,
                (v, windowInsets) -> {
                // The toolbar is padded down by the top system bar inset so its content sits below
                // the status bar.
                Insets navBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(0, navBar.top, 0, 0);
                return WindowInsetsCompat.CONSUMED;
            });

        // Apply window insets

        ViewCompat.setOnApplyWindowInsetsListener(tabLayout,
                (v, windowInsets) -> WindowInsetsCompat.CONSUMED );

        // Only left, right and bottom are applied to the pager, because the toolbar already
        // absorbs the top inset. Returning CONSUMED stops the insets from reaching the pager's
        // children.
        ViewCompat.setOnApplyWindowInsetsListener(viewPager,
                (v, windowInsets) -> {
                    Insets navBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

                    mlp.leftMargin = navBar.left;
                    mlp.bottomMargin = navBar.bottom;
                    mlp.rightMargin = navBar.right;
                    v.setLayoutParams(mlp);

                    // Status bar icons are styled for a dark background and navigation bar icons
                    // for a light one.
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(true);

                    return WindowInsetsCompat.CONSUMED;
                });

        // Asks for an insets pass so the listeners above run for the current window.
        viewPager.requestApplyInsets();


        // Set fragment result listeners

        getSupportFragmentManager().setFragmentResultListener("offline-maps-fragment", this,
                (requestKey, result) -> {
            // Here the action decides between opening the download list, launching the file
            // picker, or, for any other value, treating the result as a map selection carrying
            // "map-id".
            int action = result.getInt("action");
            if ( action == OfflineMapsFragment.ACTION_MAP_DOWNLOAD ) {
                Fragment fragment = new DownloadMapsFragment();
                // The download list replaces fragment_container with a back-stack entry, so Back
                // returns to the tabs.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, fragment)
                        .addToBackStack(null)
                        .commit();
            } else if ( action == OfflineMapsFragment.ACTION_MAP_IMPORT ) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is allowed; CATEGORY_OPENABLE limits the picker to content that
                // can be opened as a stream.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                importMapListener.launch(intent);

            }
            else {  // selecting a downloaded offline map
                String id = result.getString("map-id");
                selectMap(id);
            }

        });

        getSupportFragmentManager().setFragmentResultListener("online-maps-fragment", this,
                (requestKey, result) -> {

            String id = result.getString("map-id");
            selectMap(id);
        });

        getSupportFragmentManager().setFragmentResultListener("import_map_dialog", this,
                (requestKey, result) -> {

                    Uri uri = result.getParcelable("uri");
                    String name = result.getString("name");
                    String desc = result.getString("desc");

                    // Starts the import with the URI, name and description from ImportMapDialog;
                    // progress then arrives through the observer above.
                    importMapModel.load(uri, name, desc);
                });

        getSupportFragmentManager().setFragmentResultListener("download_map_request", this,
                (requestKey, result) -> {
                    String id = result.getString(DownloadMapsFragment.KEY_MAP_ID);
                    downloadMap(id);
                });
    }

    /**
     * Linear search by id; returns null when no loaded asset matches. Each asset's id must be
     * non-null for the equals call.
     */
    OfflineMapsManager.MapAsset findMapAsset(String id ) {
        for( OfflineMapsManager.MapAsset asset: offlineMaps )
            if ( asset.id.equals(id) ) return asset;
        return null;
    }

    /**
     * Requires the id to match an asset loaded in onCreate, since selAsset is dereferenced without
     * a check. The trailing false and totalBytes are passed straight into the DownloadRequest.
     */
    void downloadMap(String id)
    {
        OfflineMapsManager.MapAsset selAsset = findMapAsset(id);

        DownloadAssetsService.startDownload(this, new DownloadRequest(id, selAsset.title, selAsset.downloadUrl, selAsset.localFileName, selAsset.downloadFileName, selAsset.unzipFolder, false, selAsset.totalBytes));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow behaves like the Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies the two tab pages; FragmentStateAdapter recreates them by position as needed.
     */
    public class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {

            switch (position) {
                case 0 : return new OfflineMapsFragment();
                case 1: {
                    return new OnlineMapsFragment();
                }
                default: return null;
            }
        }

        @Override
        public int getItemCount() {
            // With the count fixed at 2, the pager never asks for positions beyond 0 and 1, so the
            // default branch is not reached from the pager.
            return 2;
        }
    }
}
