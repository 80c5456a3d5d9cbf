/*
 * Lists offline maps that can still be downloaded and returns the user's pick to the calling
 * activity as a result intent. On each resume it reloads the pending-download id set from shared
 * preferences and the map catalog from OfflineMapsManager. The adapter then keeps only maps whose
 * file is missing from the preferred storage folder or whose id is pending. A connectivity
 * receiver, registered in onCreate and unregistered in onDestroy, shows the list while online and
 * a no-connection message otherwise. The pending set is written back to preferences on pause.
 */
package com.misanix.hellaspath.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.DownloadMapDialog;
import com.misanix.hellaspath.model.OfflineMapsManager;
import com.misanix.hellaspath.services.NetworkReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadMapsActivity extends BaseActivity implements DownloadMapDialog.Listener, NetworkReceiver.Listener {

    /**
     * Action and extra keys the caller reads from the result intent; the storage extra is only set
     * by onDownloadMap.
     */
    public static String ACTION_MAP_SELECTED = "map_selected";
    public static String KEY_MAP_ID = "id";
    public static String KEY_MAP_STORAGE = "storage";

    RecyclerView mapList;
    MapsAdapter adapter;
    TextView noConnectionMsg ;

    private OfflineMapsManager mapsManager ;

    private NetworkReceiver receiver ;
    private SharedPreferences prefs ;

    private Set<String> pendingDownloads;
    /**
     * Count of all catalog entries, including maps already downloaded, set by
     * MapsAdapter.populate.
     */
    int numOfflineMaps;
    private List<OfflineMapsManager.MapAsset> offlineMapAssets;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_maps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        receiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listen for connectivity changes to toggle the map list
        Application.registerReceiverCompat(this, receiver, filter);

        mapList = findViewById(R.id.download_map_list);




        noConnectionMsg = findViewById(R.id.download_map_msg);

        adapter = new MapsAdapter();
        mapList.setAdapter(adapter);
        mapList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mapsManager = OfflineMapsManager.getInstance(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void onResume(){
        super.onResume();

        // If the key has never been stored, an empty set is used, so every downloaded file counts
        // as available.
        pendingDownloads = prefs.getStringSet("pending_map_downloads", new HashSet<String>());
        // Both fields must be loaded before populate, which iterates the catalog and checks the
        // pending set.
        offlineMapAssets = mapsManager.loadOfflineMaps();
        adapter.populate();
    }

    @Override
    public void onPause(){
        super.onPause();
        prefs.edit().putStringSet("pending_map_downloads", pendingDownloads).apply();
    }

    @Override
    public void onDownloadMap(String id, int storage) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(ACTION_MAP_SELECTED);
        resultIntent.putExtra(KEY_MAP_ID, id);
        resultIntent.putExtra(KEY_MAP_STORAGE, storage);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Row data for one downloadable map; index is its 1-based position in the catalog order.
     */
    class MapInfo {
        MapInfo(String id, String title, String subTitle) { this.id = id ; this.title = title ; this.subTitle = subTitle ; }
        String id ;
        int index ;
        String subTitle ;
        String title ;
    }

    @Override
    protected void onDestroy(){
        // The receiver is unregistered before super.onDestroy so it no longer calls into this
        // activity after destruction.
        if(receiver != null) unregisterReceiver(receiver);
        super.onDestroy();
    }

    public class MapsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
        /**
         * maps holds the rows shown, and mapIdToIndex maps each id to its row position; populate
         * and sortMaps keep the two in step.
         */
        List<MapInfo> maps = new ArrayList<>() ;
        HashMap<String, Integer> mapIdToIndex = new HashMap<>() ;

        public void populate(){
            maps.clear();
            mapIdToIndex.clear();
            // limit counts every asset, listed or not, so after the loop it equals the catalog
            // size.
            int limit = 0 ;

            for(OfflineMapsManager.MapAsset m: offlineMapAssets) {

                File tmp = new File(Application.getPreferedStorageFolder(), m.localFileName);
                // A map counts as available only if its file exists and it is not pending. For
                // example, a file that exists but whose id is in pendingDownloads is listed again.
                boolean isAvailable = tmp.exists() && !pendingDownloads.contains(m.id) ;
                String name = m.title ;
                limit++ ;

                if(!isAvailable) {
                    MapInfo map = new MapInfo(m.id, name, m.desc);
                    mapIdToIndex.put(m.id, maps.size());
                    // limit was already incremented, so the third catalog entry gets index 3 even
                    // if earlier entries were skipped.
                    map.index = limit ;
                    maps.add(map);

                }
            }

            numOfflineMaps = limit ;
            // Indexes rise with catalog order, so sorting keeps rows in catalog order; the
            // comparator subtracts two small positive counts.
            sortMaps();
            notifyDataSetChanged();
        }

        void sortMaps(){
            Collections.sort(maps, new Comparator<MapInfo>() {
                public int compare(MapInfo o1, MapInfo o2) {
                    return o1.index - o2.index ;
                }
            });

            // Positions may change after sorting, so the id-to-row map is rebuilt from the sorted
            // list.
            mapIdToIndex.clear();

            for(int i=0 ; i<maps.size() ; i++){
                MapInfo item = maps.get(i) ;
                mapIdToIndex.put(item.id, i) ;
            }

        }

        public MapInfo getItem(int j) { return maps.get(j) ; }

         @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_select_map_download, parent, false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked row's adapter position picks the MapInfo; this path returns only
                    // the map id, with no storage extra.
                    int position = mapList.getChildAdapterPosition(view);
                    MapInfo info = adapter.getItem(position);

                    Intent resultIntent = new Intent();
                    resultIntent.setAction(ACTION_MAP_SELECTED);
                    resultIntent.putExtra(KEY_MAP_ID, info.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });

            return new MapViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            MapInfo item = getItem(position);
            // onCreateViewHolder only creates MapViewHolder, so this cast holds for every row.
            MapViewHolder holder = (MapViewHolder) h ;

            holder.mapTitle.setText(item.title);
            // A null subtitle hides its view with GONE, so the row takes no space for it.
            if(item.subTitle != null) {
                holder.mapSubTitle.setText(item.subTitle);
                holder.mapSubTitle.setVisibility(View.VISIBLE);
            }
            else
                holder.mapSubTitle.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return maps.size();
        }


        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }


        class MapViewHolder extends RecyclerView.ViewHolder {

            public TextView mapTitle, mapSubTitle;


            MapViewHolder(View itemView) {
                super(itemView);
                mapTitle = itemView.findViewById(R.id.map_title);
                mapSubTitle = itemView.findViewById(R.id.map_subtitle);
            }
        }
    }

    @Override
    public void onConnectionAvailable() {
        // INVISIBLE keeps the message's layout space; the list and the message are always toggled
        // opposite to each other.
        noConnectionMsg.setVisibility(View.INVISIBLE);
        mapList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionLost() {
        noConnectionMsg.setVisibility(View.VISIBLE);
        mapList.setVisibility(View.INVISIBLE);
    }
}
