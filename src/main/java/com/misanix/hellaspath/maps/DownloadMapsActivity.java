/*
 * Lists the offline maps that are not yet on the device so the user can pick one, returning the
 * choice to the calling activity. onCreate wires up the RecyclerView and a connectivity observer
 * that swaps the list for a no-connection message. It also sets up edge-to-edge inset handling.
 * onResume reloads the persisted set of pending download ids and the asset catalogue, then
 * rebuilds the adapter, and onPause writes the pending set back. Tapping a row finishes the
 * activity with RESULT_OK and an intent carrying the chosen map id.
 */
package com.misanix.hellaspath.maps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.utils.ConnectionLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadMapsActivity extends BaseActivity
{
    /**
     * Extra key under which the selected map's id is returned; ACTION_MAP_SELECTED is set as the
     * result intent's action.
     */
    public static String KEY_MAP_ID = "id" ;
    public static String KEY_MAP_STORAGE = "storage";
    public static String ACTION_MAP_SELECTED = "map_selected" ;


    private OfflineMapsManager mapsManager;

    /**
     * Set by populate to the count of all catalogue assets, whether downloaded or not.
     */
    int numOfflineMaps ;

    @Override
    protected void onCreate ( Bundle state ) {
        super.onCreate( state ) ;

        setContentView( R.layout.activity_download_maps );
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapList = (RecyclerView) findViewById(R.id.download_map_list) ;
        noConnectionMsg = (TextView) findViewById(R.id.download_map_msg) ;
        adapter = new MapsAdapter() ;

        mapList.setAdapter(adapter);

        mapList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mapsManager = OfflineMapsManager.getInstance(this) ;

        prefs = PreferenceManager.getDefaultSharedPreferences(this) ;

        network = new ConnectionLiveData(getApplicationContext()) ;

        // A null connection model leaves both views unchanged; otherwise exactly one of the list
        // and the message is shown.
        network.observe(this, new Observer<ConnectionLiveData.ConnectionModel>() {
            @Override
            public void onChanged(ConnectionLiveData.ConnectionModel connection) {
                if ( connection != null ) {
                    if ( connection.isConnected()) {
                        noConnectionMsg.setVisibility(View.INVISIBLE);
                        mapList.setVisibility(View.VISIBLE);
                    } else {
                        noConnectionMsg.setVisibility(View.VISIBLE);
                        mapList.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Pads the toolbar by the status bar height so its content sits below the system bar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, bars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

        // Keeps the list clear of the side and bottom system bars using margins, and requests
        // light status bar icons with dark navigation bar icons.
        ViewCompat.setOnApplyWindowInsetsListener(mapList, (v, windowInsets) -> {

            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams fabBarsMParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            fabBarsMParams.leftMargin = bars.left;
            fabBarsMParams.bottomMargin = bars.bottom;
            fabBarsMParams.rightMargin = bars.right;

            v.setLayoutParams(fabBarsMParams);

            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(true);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public void onResume() {
        super.onResume() ;

        // An empty set is the default when nothing has been saved; this must load before populate,
        // which reads it.
        pendingDownloads = prefs.getStringSet("pending_map_downloads", new HashSet<>()) ;

        offlineMapAssets = mapsManager.loadOfflineMaps() ;
        adapter.populate();
    }

    @Override
    public void onPause() {
        super.onPause() ;

        // Writing the set back lets pending ids survive the activity being recreated.
        prefs.edit().putStringSet("pending_map_downloads", pendingDownloads).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Set<String> pendingDownloads ;
    private List<OfflineMapsManager.MapAsset> offlineMapAssets ;
    private SharedPreferences prefs ;
    RecyclerView mapList ;
    TextView noConnectionMsg ;
    MapsAdapter adapter ;

    ConnectionLiveData network ;

    /**
     * Row model for one downloadable map; index holds the asset's 1-based position in the full
     * catalogue.
     */
    class MapInfo {
        MapInfo(String id, String title, String subTitle) {
            this.id = id ;
            this.title = title ;
            this.subTitle = subTitle ;
        }

        String id, title, subTitle ;
        int index ;
    }


    public  class MapsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class MapViewHolder extends RecyclerView.ViewHolder {

            MapViewHolder(View v) {
                super(v);
                mapTitle = v.findViewById(R.id.map_title);
                mapSubTitle = v.findViewById(R.id.map_subtitle);
            }

            public TextView mapTitle;
            public TextView mapSubTitle ;

        }

        /**
         * Rebuilds the rows from offlineMapAssets and pendingDownloads, so both must already be
         * loaded, as onResume ensures.
         */
        public void populate() {

            maps.clear();
            mapIdToIndex.clear();

            int i = 0 ;
            for( OfflineMapsManager.MapAsset m : offlineMapAssets ) {

                File offline = new File(Application.getPreferedStorageFolder(), m.localFileName) ;
                // A map counts as downloaded only if its file exists in the preferred storage
                // folder and its id is not pending, so a file whose id is still pending stays
                // listed.
                boolean downloaded = offline.exists() && !pendingDownloads.contains(m.id) ;

                String title = m.title ;
                String desc = m.desc ;
                // i advances for every asset, including skipped ones: with assets A, B, C where B
                // is downloaded, A gets index 1 and C gets index 3.
                ++i ;

                // only maps not yet available locally are offered for download
                if ( !downloaded ) {
                    MapInfo mi = new MapInfo(m.id, title, desc);

                    // This position is provisional; sortMaps rebuilds the whole map after sorting.
                    mapIdToIndex.put(m.id, maps.size());
                    mi.index = i ;

                    maps.add(mi);
                }
            }
            numOfflineMaps = i ;
            sortMaps();

            notifyDataSetChanged();
        }

        /**
         * Orders rows by catalogue position, then rebuilds mapIdToIndex so each id points at its
         * row in the sorted list.
         */
        void sortMaps() {

            Collections.sort(maps, new Comparator<MapInfo>() {
                @Override
                public int compare(MapInfo mapInfo, MapInfo t1) {
                    // Ascending by index; the values are small catalogue positions, so the
                    // subtraction stays within int range.
                    return mapInfo.index - t1.index;
                }
            });

            mapIdToIndex.clear();

            for(int I = 0 ; I<maps.size() ; I++) {
                MapInfo mi = maps.get(I) ;
                mapIdToIndex.put(mi.id, I) ;
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_select_map_download, parent, false);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view's adapter position selects the row, and only its id is sent
                    // back to the caller.
                    int position = mapList.getChildAdapterPosition(view);

                    MapInfo mi = adapter.getItem(position);

                    Intent intent = new Intent() ;

                    intent.setAction(ACTION_MAP_SELECTED) ;
                    intent.putExtra(KEY_MAP_ID, mi.id) ;

                    setResult(RESULT_OK, intent);

                    finish() ;
                }
            });



            return new MapViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder view, int i)
        {
            MapInfo mi = getItem(i) ;
            MapViewHolder holder = (MapViewHolder)view ;

            holder.mapTitle.setText(mi.title);

            // A null subtitle hides the second line entirely, so the row shows just the title.
            if ( mi.subTitle != null ) {
                holder.mapSubTitle.setText(mi.subTitle);
                holder.mapSubTitle.setVisibility(View.VISIBLE);
            }
            else holder.mapSubTitle.setVisibility(View.GONE);

        }


        @Override
        public int getItemCount() {  return maps.size(); }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public MapInfo getItem(int position) {
            return maps.get(position) ;
        }

        List<MapInfo> maps = new ArrayList<>() ;

        /**
         * Map id to row position in maps, cleared and refilled on every populate.
         */
        HashMap<String, Integer> mapIdToIndex = new HashMap<>() ;

    }

}
