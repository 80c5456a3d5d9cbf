/*
 * Lets the user pick the current map from one list that joins installed offline maps with online
 * tile sources. onViewCreated wires the RecyclerView and adapter, observes the activity-scoped
 * InstalledMapsModel and calls load; each non-null emission replaces offlineMaps and rebuilds the
 * rows through populate, and onResume loads again. The adapter flattens everything into MapInfo
 * rows, where a null id marks a section header. Tapping a map row stores its id in preferences
 * and, like the back button, posts the "select_map_dismissed" result to the parent fragment
 * manager.
 */
package com.misanix.hellaspath.maps;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentSelectMapBinding;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectMapFragment extends Fragment {

    public static final String TAG = "SelectMapFragment" ;

    /**
     * Replaced by each non-null model emission; populate iterates it, so populate must not run
     * before the first emission arrives.
     */
    List<InstalledMapsModel.MapData> offlineMaps ;            // all the installed maps

    /**
     * Obtained in onCreate, before any view exists, and read by populate for the built-in and
     * user-defined online sources.
     */
    TileSourceDirectory onlineMapsManager ;

    /**
     * The current map id here is read in onBindViewHolder to bold the active row and written when
     * a row is tapped.
     */
    AppPreferences prefs = AppPreferences.getInstance() ;
    /**
     * Assigned in onCreateView, which runs before onViewCreated, so backBtn exists when its
     * listener is attached.
     */
    FragmentSelectMapBinding binding;
    InstalledMapsModel installedMapsModel ;

    RecyclerView mapList ;
    private Adapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapList = view.findViewById(R.id.map_list) ;

        adapter = new Adapter();
        mapList.setAdapter(adapter);
        mapList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Scoped to the activity, so the loaded list is kept across recreations of this fragment
        // and shared with anything else asking the same activity for this model.
        installedMapsModel =  new ViewModelProvider(requireActivity()).get(InstalledMapsModel.class) ;

        // Bound to the view lifecycle so no update reaches a destroyed view; a null value is
        // ignored and the previous rows stay shown.
        installedMapsModel.getMaps().observe(
                getViewLifecycleOwner(),
                offlineMaps -> {
                    if ( offlineMaps != null ) {
                        this.offlineMaps = offlineMaps ;
                        adapter.populate() ;
                    }
                }
        ) ;


        installedMapsModel.load();

        // The result carries an empty Bundle, so a chosen map is conveyed only by the preference
        // written before the same result is posted on a tap.
        binding.backBtn.setOnClickListener((v) -> getParentFragmentManager().setFragmentResult("select_map_dismissed", new Bundle()) ) ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        onlineMapsManager = TileSourceDirectory.getInstance(getContext()) ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // installedMapsModel is set in onViewCreated, which precedes onResume, so the list is
        // refreshed every time the fragment comes back to the foreground.
        installedMapsModel.load();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentSelectMapBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * One list row: a null id marks a section header whose title is the header text, and a null
     * subTitle hides the subtitle line.
     */
    class MapInfo {
        MapInfo(String _id, String _title, String _subTitle) {
            id = _id ;
            title = _title ;
            subTitle = _subTitle ;
        }

        String id, title, subTitle ;
    }

    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<MapInfo> mapInfoList = new ArrayList<>() ;

        /**
         * Filled by populate with each map id's row position; if an id appears in more than one
         * source, the later row's position wins.
         */
        HashMap<String, Integer> mapIdToIndex = new HashMap<>() ;


        public Adapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_select_map, viewGroup, false);

            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One listener per view holder is reused across bindings, so the
                            // position is looked up at click time; it is NO_POSITION while the row
                            // is being removed or laid out.
                            int idx = mapList.getChildAdapterPosition(v);
                            if (idx == RecyclerView.NO_POSITION) return;
                            MapInfo mapInfo = adapter.getItem(idx);
                            // Header rows have a null id, so tapping them does nothing.
                            if (mapInfo == null || mapInfo.id == null) return; // skip headers
                            prefs.mapDisplay.setCurrentMapId(mapInfo.id);

                            getParentFragmentManager().setFragmentResult("select_map_dismissed", new Bundle()) ;
                        }
                    }
            ) ;

            return new MapViewHolder(view);


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MapViewHolder mapHolder = (MapViewHolder) holder ;

            MapInfo info = mapInfoList.get(position) ;

            // A recycled holder may have shown either kind of row, so each branch sets the
            // visibility of the views it relies on.
            if ( info.id != null ) {
                mapHolder.mapTitle.setVisibility(View.VISIBLE);
                mapHolder.mapHeader.setVisibility(View.GONE);
                mapHolder.mapTitle.setText(info.title);

                // Reset first because a recycled holder may still be bold from the previously
                // selected row.
                mapHolder.mapTitle.setTypeface(null, Typeface.NORMAL );

                // Only the row whose id matches the stored current map is bolded; the style
                // changes only when rows are rebound.
                if ( prefs.mapDisplay.getCurrentMapId().equals(info.id) ) {
                    mapHolder.mapTitle.setTypeface(null, Typeface.BOLD);
                }

                if ( info.subTitle != null ) {
                    mapHolder.mapSubTitle.setVisibility(View.VISIBLE);
                    mapHolder.mapSubTitle.setText(info.subTitle) ;
                } else {
                    mapHolder.mapSubTitle.setVisibility(View.GONE);
                }
            } else {
                mapHolder.mapTitle.setVisibility(View.GONE);
                mapHolder.mapSubTitle.setVisibility(View.GONE);
                mapHolder.mapHeader.setVisibility(View.VISIBLE);
                mapHolder.mapHeader.setText(info.title);
            }
        }

        @Override
        public int getItemCount() {
            return mapInfoList.size();
        }

        /**
         * Rebuilds every row from scratch in a fixed order: offline header, offline maps, online
         * header, built-in online sources, then user sources. With 2 offline maps, 3 built-in
         * sources and no user sources there are 7 rows: header 0, maps 1–2, header 3, sources 4–6.
         */
        public void populate() {
            mapIdToIndex.clear() ;
            mapInfoList.clear();

            mapInfoList.add(new MapInfo( null,  getString(R.string.offline_maps), null)) ;

            for( InstalledMapsModel.MapData map: offlineMaps) {
                // The size is read before add, so it equals the index the new row gets.
                mapIdToIndex.put(map.id, mapInfoList.size()) ;
                mapInfoList.add(new MapInfo( map.id, map.title, map.subTitle)) ;
            }

            mapInfoList.add(new MapInfo( null,  getString(R.string.online_maps), null)) ;

            Iterator<TileSourceDirectory.SourceDefinition> sourceIter = onlineMapsManager.getOnlineSourceIterator() ;
            while( sourceIter.hasNext() ) {
                TileSourceDirectory.SourceDefinition def = sourceIter.next() ;
                mapIdToIndex.put(def.id, mapInfoList.size()) ;
                mapInfoList.add(new MapInfo(def.id, def.title, def.description));
            }
            // User-defined sources follow the built-in ones under the same online header.
            Iterator<TileSourceDirectory.SourceDefinition> userSourceIter = onlineMapsManager.getUserSourceIterator() ;
            while( userSourceIter.hasNext() ) {
                TileSourceDirectory.SourceDefinition def = userSourceIter.next() ;
                mapIdToIndex.put(def.id, mapInfoList.size()) ;
                mapInfoList.add(new MapInfo(def.id, def.title, def.description));
            }

            // A full refresh is used because the row count and order can change completely.
            notifyDataSetChanged();
        }


        /**
         * Throws for a position outside the list, so callers must drop NO_POSITION first, as the
         * click handler does.
         */
        public MapInfo getItem(int i) {
            return mapInfoList.get(i) ;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id follows the row slot rather than the map
            // shown there.
            return position;
        }


        /**
         * Looks up the three text views once per holder, so binding only sets text and visibility.
         */
        public class MapViewHolder extends RecyclerView.ViewHolder {

            public TextView mapTitle ;
            public TextView mapSubTitle ;
            public TextView mapHeader ;

            public MapViewHolder(@NonNull View itemView) {
                super(itemView);

                mapTitle = itemView.findViewById(R.id.map_title) ;
                mapSubTitle = itemView.findViewById(R.id.map_subtitle) ;
                mapHeader = itemView.findViewById(R.id.map_header) ;
            }
        }
    }

}
