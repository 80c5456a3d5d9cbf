/*
 * Shows the online tile sources held by TileSourceDirectory: built-in ones first, then user-added
 * ones, and only the user-added rows offer a delete button. Tapping a row posts that source's id
 * to the parent fragment manager under RESULT_KEY. The floating button opens a menu dialog whose
 * result opens a WMS or TMS dialog. Their results build a new source definition with a random
 * UUID, store it, and rebuild the list. onCreate obtains the directory before onViewCreated first
 * fills the adapter.
 */
package com.misanix.hellaspath.maps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.layers.TMSLayerDialog;
import com.misanix.hellaspath.map.layers.WMSLayerDialog;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class OnlineMapsFragment extends Fragment {

    private static final String TAG = "BrowseMapsActivity";
    private static final String KEY_CURRENT_MAP_ID = "current-map";
    /**
     * Result key for a row tap; the bundle carries the chosen source id under EXTRA_MAP_ID.
     */
    public static final String RESULT_KEY = "online-maps-fragment";

    public static final String EXTRA_MAP_ID = "map-id";

    RecyclerView mapList;
    TileSourceDirectory ts;
    Adapter adapter;
    /**
     * Read while binding, to bold the row of the current map, and written when the current map is
     * deleted.
     */
    AppPreferences prefs = AppPreferences.getInstance();

    public OnlineMapsFragment() {}

    /**
     * Needs ts and adapter, so it works only after onCreate and onViewCreated. Each call gets a
     * fresh UUID, so adding identical values twice creates two separate sources.
     */
    public void addWMSLayer(String title, String desc, String url, String layerName, String format, String crs, String version) {
        TileSourceDirectory.WMSTileSourceDefinition src = new TileSourceDirectory.WMSTileSourceDefinition();
        src.title = title;
        src.description = desc;
        src.url = url;
        src.layers = layerName;
        src.version = version;
        src.crs = crs;
        src.format = format;
        src.id = UUID.randomUUID().toString();

        ts.addUserSource(src);

        adapter.populate();
    }

    public void addTMSLayer(String title, String desc, String url, String[] serverParts, byte maxZoom) {
        TileSourceDirectory.OnlineTileSourceDefinition src = new TileSourceDirectory.OnlineTileSourceDefinition();
        src.title = title;
        src.description = desc;
        src.url = url;
        src.serverParts = serverParts;
        // A maxZoom of -1 keeps the definition's own default; any other value, including 0,
        // replaces it.
        src.maxZoom = maxZoom == -1 ? src.maxZoom : maxZoom ;
        src.id = UUID.randomUUID().toString();

        ts.addUserSource(src);

        adapter.populate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here so it exists before onViewCreated populates the list.
        ts = TileSourceDirectory.getInstance(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_online_maps, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Same view that onCreateView returned, since onViewCreated runs after it.
        View v = getView();

        mapList = (RecyclerView) v.findViewById(R.id.online_map_list);

        adapter = new Adapter();
        mapList.setAdapter(adapter);
        mapList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.populate();

        FloatingActionButton fab = view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AddOnlineMapMenuDialog dlg = new AddOnlineMapMenuDialog();
                dlg.show(getParentFragmentManager(), null);
            }
        });

        // Registered with this fragment as lifecycle owner. The key and bundle keys must match
        // what the dialogs post, otherwise the values read as null.
        getParentFragmentManager().setFragmentResultListener("wms-layer-dialog", this, (requestKey, bundle) -> {
                    String title = bundle.getString("title");
                    String desc = bundle.getString("desc");
                    String url = bundle.getString("url");
                    String layers = bundle.getString("layer");
                    String format = bundle.getString("format");
                    String crs = bundle.getString("crs");
                    String version = bundle.getString("version");

                    addWMSLayer(title, desc, url, layers, format, crs, version);
                }
        );

        getParentFragmentManager().setFragmentResultListener("tms-layer-dialog", this, (requestKey, bundle) -> {
                    String title = bundle.getString("title");
                    String desc = bundle.getString("desc");
                    String url = bundle.getString("url");
                    String[] servers = bundle.getStringArray("server-parts");
                    // Bundle.getByte returns 0 when "max_zoom" is absent, and only -1 selects the
                    // default zoom.
                    byte maxZoom = bundle.getByte("max_zoom");

                    addTMSLayer(title, desc, url, servers, maxZoom);
                }
        );

        getParentFragmentManager().setFragmentResultListener("add-online-map-menu-dialog", this, (requestKey, bundle) -> {
                    String type = bundle.getString("map-type");

                    // Values other than "WMS" or "TMS" open no dialog.
                    if ( type.equals("WMS") ) {

                        WMSLayerDialog dlg = new WMSLayerDialog();
                        dlg.show(getParentFragmentManager(), null);

                    } else if ( type.equals("TMS") ) {

                        TMSLayerDialog dlg = new TMSLayerDialog();
                        dlg.show(getParentFragmentManager(), null);

                    }
                }
        );

    }

    /**
     * One row's display data; canDelete marks user-defined sources.
     */
    class MapInfo {
        String title, subTitle, id;
        boolean canDelete;
        int index;

        MapInfo(String id, String title, String subTitle, boolean canDelete) {
            this.id = id;
            this.title = title;
            this.subTitle = subTitle;
            this.canDelete = canDelete;
        }
    }


    /**
     * Row positions follow mapInfoList order, and mapIdToIndex maps each source id to its
     * position; the index must be rebuilt after any removal shifts later rows.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<MapInfo> mapInfoList = new ArrayList<> ();
        HashMap<String, Integer> mapIdToIndex = new HashMap<>();

        void updateIndex() {

            mapIdToIndex.clear();

            int i = 0 ;
            for( MapInfo info: mapInfoList ) {

                mapIdToIndex.put(info.id, i);
                i++;
            }

        }

        /**
         * Unknown ids are ignored. Example: for rows [a, b, c], deleting b removes index 1, and
         * updateIndex remaps c from 2 to 1.
         */
        public void deleteItem(String itemId) {
            Integer index = mapIdToIndex.get(itemId);
            if ( index != null && index < mapInfoList.size() ) {
                mapInfoList.remove(index.intValue());
                updateIndex();
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_map_online, parent, false);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The adapter position of the tapped item view selects which MapInfo's id is
                    // posted.
                    int position = mapList.getChildAdapterPosition(view);
                    final MapInfo info = adapter.getItem(position);
                    if ( info != null ) {

                        Bundle b = new Bundle();
                        b.putString(EXTRA_MAP_ID, info.id);
                        getParentFragmentManager().setFragmentResult(RESULT_KEY, b);

                    }
                }
            });

            return new MapViewHolder(v);

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

            MapViewHolder holder = (MapViewHolder) viewHolder;

            final MapInfo info = mapInfoList.get(position);

            holder.mapTitle.setText(info.title);
            // Reset first because holders are recycled; without it a bold title would carry over
            // to another row.
            holder.mapTitle.setTypeface(null, Typeface.NORMAL);

            String id = prefs.mapDisplay.getCurrentMapId();
            // Requires getCurrentMapId to be non-null, since equals is called on it.
            if (id.equals(info.id))
                holder.mapTitle.setTypeface(null, Typeface.BOLD);

            if (info.subTitle != null) {
                holder.mapSubTitle.setVisibility(View.VISIBLE);
                holder.mapSubTitle.setText(info.subTitle);
            } else
                holder.mapSubTitle.setVisibility(View.GONE);

            holder.deleteBtn.setVisibility( info.canDelete? View.VISIBLE: View.GONE) ;
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                                                .setTitle(R.string.delete_map)
                                                .setMessage(R.string.delete_map_question)
                                                .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes the source from the directory and from the
                                                // list. If it was the current map, the current map
                                                // falls back to "osm-mapnik".
                                                ts.deleteUserSource(info.id);
                                                deleteItem(info.id);

                                                String id = prefs.mapDisplay.getCurrentMapId();
                                                if (info.id.equals(id))
                                                    prefs.mapDisplay.setCurrentMapId("osm-mapnik");
                                            }
                                        })
                                    .setNegativeButton(android.R.string.cancel, null)
                                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                                .show();

                }
            });
        }

        @Override
        public int getItemCount() {
            return mapInfoList.size();
        }

        /**
         * Rebuilds both structures from scratch. Each id is mapped to the list size just before
         * its add, which equals its position, so no updateIndex call is needed here.
         */
        public void populate() {

            mapIdToIndex.clear();
            mapInfoList.clear();

            TileSourceDirectory.SourceDefinition src;

            // populate available online tile sources

            Iterator<TileSourceDirectory.SourceDefinition> it = ts.getOnlineSourceIterator();
            while ( it.hasNext() ) {

                src = it.next();

                mapIdToIndex.put(src.id, mapInfoList.size());

                mapInfoList.add(new MapInfo(src.id, src.title, src.description, false));
            }

            // populate user defined sources

            it = ts.getUserSourceIterator();
            while ( it.hasNext() ) {
                src = it.next();
                mapIdToIndex.put(src.id, mapInfoList.size());
                mapInfoList.add(new MapInfo(src.id, src.title, src.description, true));
            }


            notifyDataSetChanged();
        }


        public MapInfo getItem(int position)  {
            return mapInfoList.get(position);
        }

        /**
         * Returns null for an id not in the index.
         */
        private MapInfo getItemById(String id) {
            Integer i = mapIdToIndex.get(id);
            if ( i != null )
                return getItem(i);
            else return null;
        }

        /**
         * Returns the position itself, so a row's id changes when a row before it is deleted.
         */
        @Override
        public long getItemId(int index) {
            return index;
        }

        public class MapViewHolder extends RecyclerView.ViewHolder {

            public TextView mapTitle, mapSubTitle;
            public AppCompatImageView deleteBtn;

            public MapViewHolder(View itemView) {
                super(itemView);

                mapTitle = (TextView) itemView.findViewById(R.id.map_title);
                mapSubTitle = (TextView) itemView.findViewById(R.id.map_subtitle);
                deleteBtn = (AppCompatImageView) itemView.findViewById(R.id.map_delete_btn);
            }
        }

    }


}
