/*
 * Lists the offline map assets that still need downloading and returns the one the user taps.
 * onResume reloads the pending-download id set from the default SharedPreferences and the asset
 * list from OfflineMapsManager, then rebuilds the adapter; onPause writes the pending set back. A
 * tap puts the asset id in a fragment result under REQUEST_KEY on the parent fragment manager and
 * pops the back stack. A ConnectionLiveData observer swaps the list for a no-connection message
 * while offline. onViewCreated must run before onResume, because it creates the adapter, manager
 * and preferences that onResume uses.
 */
package com.misanix.hellaspath.maps;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.ActivityDownloadMapsBinding;
import com.misanix.hellaspath.utils.ConnectionLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadMapsFragment extends Fragment {
    private SharedPreferences prefs;
    /**
     * Ids of assets whose download has not finished, stored under "pending_map_downloads"; an id
     * in this set keeps its asset listed even when a local file already exists.
     */
    private Set<String> pendingDownloads;
    private List<OfflineMapsManager.MapAsset> offlineMapAssets;
    private OfflineMapsManager mapsManager;

    RecyclerView mapList;
    TextView noConnectionMsg;
    MapsAdapter adapter;

    ConnectionLiveData network;

    public static final String REQUEST_KEY = "download_map_request";
    public static String KEY_MAP_ID = "id";
    public static String KEY_MAP_STORAGE = "storage";
    public static String ACTION_MAP_SELECTED = "map_selected";


    /**
     * Set in onCreateView and read in onViewCreated; it is cleared in onDestroyView, so it must
     * not be used after the view is gone.
     */
    private ActivityDownloadMapsBinding binding;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = ActivityDownloadMapsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = binding.toolbar;

        Drawable backArrow = ContextCompat.getDrawable(requireContext(), R.drawable.ic_back);

        if (backArrow != null) {

            // Mutating the wrapped copy keeps the white tint off other drawables loaded from the
            // same resource, which share its state.
            Drawable wrapped = DrawableCompat.wrap(backArrow).mutate();
            DrawableCompat.setTint(wrapped, Color.WHITE);
            toolbar.setNavigationIcon(wrapped);
        }
        // Going back this way sets no fragment result, so the caller receives nothing.
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());

        mapList = binding.downloadMapList;
        noConnectionMsg = binding.downloadMapMsg;

        adapter = new MapsAdapter();
        mapList.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(requireContext());
        mapList.setLayoutManager(llm);

        // The application context is passed to the long-lived objects so they keep no reference to
        // the activity.
        mapsManager = OfflineMapsManager.getInstance(requireContext().getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());

        network = new ConnectionLiveData(requireContext().getApplicationContext());
        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // A null status changes nothing and leaves the current visibility.
        network.observe(getViewLifecycleOwner(), networkStatus -> {

            if (networkStatus != null) {
                if (networkStatus.isConnected()) {
                    noConnectionMsg.setVisibility(View.INVISIBLE);
                    mapList.setVisibility(View.VISIBLE);
                } else {
                    noConnectionMsg.setVisibility(View.VISIBLE);
                    mapList.setVisibility(View.INVISIBLE);
                }
            }

        });


        // Pads the toolbar down by the top system-bar inset so its contents sit below the status
        // bar.
        ViewCompat.setOnApplyWindowInsetsListener( toolbar, (v, windowInsets) -> {

            Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, statusBars.top, 0, 0);

            return windowInsets;
        });

        // Gives the list side and bottom margins equal to the system-bar insets and sets the bar
        // icon appearance. Returning CONSUMED stops the insets from reaching the list's children.
        ViewCompat.setOnApplyWindowInsetsListener( mapList, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);
            WindowCompat.getInsetsController(requireActivity().getWindow(), requireActivity().getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(requireActivity().getWindow(), requireActivity().getWindow().getDecorView()).setAppearanceLightNavigationBars(true);

            return WindowInsetsCompat.CONSUMED;
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty set is the default, so the first run behaves as if no downloads are pending.
        pendingDownloads =  prefs.getStringSet("pending_map_downloads", new HashSet<>());

        offlineMapAssets = mapsManager.loadOfflineMaps();

        // populate reads both fields assigned just above, so it has to come after them.
        adapter.populate();
    }

    @Override
    public void onPause() {
        super.onPause();

        // apply writes the set back asynchronously under the same key that onResume reads.
        prefs.edit().putStringSet("pending_map_downloads", pendingDownloads).apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


    public class MapsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class MapViewHolder extends RecyclerView.ViewHolder {

            public TextView mapTitle;
            public TextView mapSubTitle;

            MapViewHolder(View v) {
                super(v);

                mapTitle = v.findViewById(R.id.map_title);
                mapSubTitle = v.findViewById(R.id.map_subtitle);

            }
        }

        /**
         * maps holds the rows that are shown, and mapIdToIndex maps an asset id to its position in
         * maps.
         */
        List<MapInfo> maps = new ArrayList<>();
        HashMap<String, Integer> mapIdToIndex = new HashMap<>();

        /**
         * Rebuilds the rows from offlineMapAssets and pendingDownloads. Both must be loaded first,
         * and the previous contents are thrown away.
         */
        public void populate() {

            maps.clear();
            mapIdToIndex.clear();

            int count = 0;

            for( OfflineMapsManager.MapAsset asset: offlineMapAssets ) {

                File file = new File(Application.getPreferedStorageFolder(), asset.localFileName);

                // An asset is hidden only when its file exists and it is not pending. So a pending
                // download is listed again even if a partial file is present.
                boolean hasFile = file.exists() && !pendingDownloads.contains(asset.id);

                String title = asset.title;
                String subTitle = asset.desc;

                // The counter advances before the skip, so index is the asset's 1-based position
                // in the full asset list. Example: with A present, B missing and C missing, only B
                // (index 2) and C (index 3) are listed, and numOfflineMaps is 3.
                count++;

                if ( hasFile )
                    continue;

                MapInfo info = new MapInfo(asset.id, title, subTitle);

                // This entry is only provisional; sortMaps rebuilds the whole map after
                // reordering.
                mapIdToIndex.put(asset.id, maps.size());

                info.index = count;

                maps.add(info);

            }

            numOfflineMaps = count;

            sortMaps();

            // The whole list is replaced, so a full data-set change is signalled.
            notifyDataSetChanged();
        }

        /**
         * Sorts the rows by ascending index and then rebuilds the id-to-position map, so both stay
         * consistent after any reordering.
         */
        void sortMaps() {
            Collections.sort(maps, new Comparator<MapInfo>() {
                public int compare(MapInfo lhs, MapInfo rhs) {
                    return (lhs.index - rhs.index);
                }
            });

            mapIdToIndex.clear();

            for( int i=0 ; i<maps.size() ; i++ ) {
                MapInfo info = maps.get(i);
                mapIdToIndex.put(info.id, i);
            }
        }

        public MapInfo getItem(int position) {
            return maps.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_map_download, parent, false);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read from the clicked view at click time, so a recycled row
                    // view resolves to the row it shows now.
                    int itemPosition = mapList.getChildAdapterPosition(view);
                   MapInfo item = adapter.getItem(itemPosition);

                   Bundle result = new Bundle();
                   result.putString(KEY_MAP_ID, item.id);

                   // The result carries only KEY_MAP_ID. It is set before popping, so the listener
                   // for REQUEST_KEY receives it as this fragment leaves.
                   getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                   getParentFragmentManager().popBackStack();
                }
            });

            return new MapViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MapInfo item = getItem(position);

            MapViewHolder mv = (MapViewHolder) holder;

            mv.mapTitle.setText(item.title);
            // Holders are recycled, so visibility is set in both branches. A null subtitle uses
            // GONE, which collapses its space.
            if ( item.subTitle != null ) {
                mv.mapSubTitle.setText(item.subTitle);
                mv.mapSubTitle.setVisibility(View.VISIBLE);
            }
            else mv.mapSubTitle.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return maps.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * index is the 1-based position of the asset in the list OfflineMapsManager returned, and it
     * sets the display order.
     */
    private static class MapInfo {
        MapInfo(String id, String title, String subTitle) { this.id = id; this.title = title; this.subTitle = subTitle; }
        String id, title, subTitle;
        int index;
    }

    /**
     * Total number of assets from the last populate call, counting the ones that were skipped.
     */
    int numOfflineMaps;


}
