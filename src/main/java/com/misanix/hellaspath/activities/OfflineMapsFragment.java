/*
 * Shows the maps stored on the device in a list, with each row's state, and lets the user open,
 * delete, update or cancel a map. InstalledMapsModel.load() publishes a list of installed maps,
 * and the maps observer hands it to Adapter.populate, which builds sorted MapInfo rows and an
 * id-to-position index. A broadcast receiver, registered only between onStart and onStop, changes
 * rows in place as the download service reports events. Dialog results come back through the three
 * dialog listener interfaces, and map selection goes out through the host's Listener.
 */
package com.misanix.hellaspath.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.AddOfflineMapMenuDialog;
import com.misanix.hellaspath.dialogs.CancelMapDownloadDialog;
import com.misanix.hellaspath.dialogs.DeleteMapDialog;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.model.ImportMapModel;
import com.misanix.hellaspath.model.InstalledMapsModel;
import com.misanix.hellaspath.model.KMLSuperOverlayFile;
import com.misanix.hellaspath.model.MBTilesDatabase;
import com.misanix.hellaspath.model.OfflineMapsManager;
import com.misanix.hellaspath.model.UpdatesManager2;
import com.misanix.hellaspath.services.DownloadAssetsService;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;

/**
 * Target of the add, delete and cancel dialogs. Lifecycle order matters: onAttach resolves the
 * listener, onCreate loads preferences and the asset catalog, onViewCreated builds the adapter and
 * observers, onStart registers the receiver, and onResume asks for a load.
 */
public class OfflineMapsFragment extends Fragment implements DeleteMapDialog.Listener, CancelMapDownloadDialog.Listener, AddOfflineMapMenuDialog.Listener {


    /**
     * Implemented by the target fragment if there is one, otherwise by the host activity (see
     * onAttach).
     */
    public interface Listener {
        void onOfflineMapSelected(String id);
        void onMapDownload();
        void onMapImport();
    }

    RecyclerView mapList;
    Adapter adapter;
    SharedPreferences prefs;
    TextView label;
    Listener listener = null;
    ProgressBar progressBar;
    /**
     * Asked once per internal map in populate whether a download for that id is running.
     */
    AssetDownloadManager downloads;
    boolean isBound = false;
    ImportMapModel importMapModel;
    InstalledMapsModel installedMapsModel;
    OfflineMapsManager mapsManager;
    /**
     * Catalog of downloadable assets, loaded once in onCreate. findMapAsset and onDeleteMap search
     * it by map id.
     */
    List<OfflineMapsManager.MapAsset> offlineMaps;


    private static final String TAG = "OfflineMapsFragment";

    /**
     * Only asks the service to stop. The row changes later, when the service broadcasts.
     */
    @Override
    public void onCancelMapDownload(String id) {
        DownloadAssetsService.cancelDownload(getContext(), id);
    }

    @Override
    public void onCancelMapUpdate(String id) {

    }

    /**
     * DOWNLOADED and UPDATEABLE rows can be opened and deleted. Any other state shows a progress
     * bar and a cancel icon.
     */
    enum MapDownloadState {
        PENDING,
        IN_PROGRESS,
        DOWNLOADED,
        UPDATEABLE
    }

    /**
     * Keeps mapInfoList in display order and mapIdToIndex from map id to list position. Any change
     * to the list's order must be followed by updateIndex, or the receiver's id lookups would
     * reach the wrong row.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Number of entries added by the last populate. It decides whether the empty-list label is
         * shown.
         */
        int numOfflineMaps;
        ArrayList<MapInfo> mapInfoList = new ArrayList<>();

        /**
         * The entries populate puts in are replaced by updateIndex after sorting, so only the
         * post-sort positions survive.
         */
        HashMap<String, Integer> mapIdToIndex = new HashMap<>();

        /**
         * Returns null for an id that is not in the list.
         */
        public Integer getItemIndex(String id) {
            return mapIdToIndex.get(id) ;
        }

        public class MapViewHolder extends RecyclerView.ViewHolder {
            public TextView mapTitle, mapSubTitle;
            public AppCompatImageView deleteMapBtn;
            public AppCompatImageView updateMapBtn;
            ProgressBar progressBar;

            public MapViewHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so a row that has moved since
                        // binding still maps to its current MapInfo.
                        int idx = getBindingAdapterPosition();
                        MapInfo info = adapter.getItem(idx);
                        // Only finished maps are forwarded for opening. Rows that are downloading
                        // ignore taps.
                        if ( info != null && ( info.state == MapDownloadState.DOWNLOADED ||
                                info.state == MapDownloadState.UPDATEABLE )) {

                            listener.onOfflineMapSelected(info.id);

                        }
                    }
                });

                mapTitle = view.findViewById(R.id.map_title);
                mapSubTitle = view.findViewById(R.id.map_subtitle);
                deleteMapBtn = view.findViewById(R.id.map_delete_btn);
                progressBar = view.findViewById(R.id.progress_bar);
                updateMapBtn = view.findViewById(R.id.map_update_btn);

            }
        }

        /**
         * Item ids are plain positions, so they change whenever the list is re-sorted or an entry
         * is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_select_map_offline, parent, false);
            return new MapViewHolder(view);
        }

        /**
         * Holders are recycled, so each state branch below resets the visibility of every view it
         * uses.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            MapViewHolder vh = (MapViewHolder) holder;


            MapInfo info = mapInfoList.get(position) ;

            vh.mapTitle.setText(info.title);
            vh.mapTitle.setTypeface(null, Typeface.NORMAL);
            // The title is bold only when this row's id matches the map saved under "current-map".
            if ( prefs.getString("current-map", "").equals(info.id) )
                vh.mapTitle.setTypeface(null, Typeface.BOLD);


            if ( info.subTitle != null ) {
                vh.mapSubTitle.setVisibility(View.VISIBLE);
                vh.mapSubTitle.setText(info.subTitle);
            } else vh.mapSubTitle.setVisibility(View.GONE);

            // Downloaded row: black-tinted delete icon, no progress bar and no update button.
            if ( info.state == MapDownloadState.DOWNLOADED ) {
                vh.deleteMapBtn.setVisibility(View.VISIBLE) ;
                vh.deleteMapBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_24px, null));
                ImageViewCompat.setImageTintList(vh.deleteMapBtn, ColorStateList.valueOf(getResources().getColor(R.color.black)));
                vh.deleteMapBtn.setVisibility(View.VISIBLE) ;
                vh.progressBar.setVisibility(View.GONE);
                vh.updateMapBtn.setVisibility(View.GONE);
            }
            else if ( info.state == MapDownloadState.UPDATEABLE ) {
                vh.updateMapBtn.setVisibility(View.VISIBLE);
                vh.deleteMapBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_24px, null));
                ImageViewCompat.setImageTintList(vh.deleteMapBtn, ColorStateList.valueOf(getResources().getColor(R.color.black)));
                vh.deleteMapBtn.setVisibility(View.VISIBLE) ;
                vh.progressBar.setVisibility(View.GONE);
            }
            else {
                vh.updateMapBtn.setVisibility(View.GONE);



                vh.deleteMapBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_outline_cancel_24px, null));
                vh.deleteMapBtn.setVisibility(View.VISIBLE) ;
                ImageViewCompat.setImageTintList(vh.deleteMapBtn, null);

                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressBar.setProgress(info.progress);
            }

            // The state is read when clicked, not when bound, so in-place state changes made by
            // the receiver or the update button take effect. Rows in PENDING state do nothing
            // here.
            vh.deleteMapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if ( info.state == MapDownloadState.DOWNLOADED || info.state == MapDownloadState.UPDATEABLE ) {

                        DeleteMapDialog dlg = DeleteMapDialog.newInstance(info.id);
                        // The target fragment routes the dialog's result back to onDeleteMap or
                        // onCancelMapDownload on this fragment.
                        dlg.setTargetFragment(OfflineMapsFragment.this, 0);
                        dlg.show(getParentFragmentManager(), "DeleteMapDialog");
                    } else if ( info.state == MapDownloadState.IN_PROGRESS ) {
                        CancelMapDownloadDialog dlg = CancelMapDownloadDialog.newInstance(info.id, false) ;
                        dlg.setTargetFragment(OfflineMapsFragment.this, 0);
                        dlg.show(getParentFragmentManager(), "CancelMapDownloadDialog");
                    }
                }
            });

            // After confirmation, this starts a download built from the catalog entry, marks the
            // row IN_PROGRESS, and rebinds it so the cancel icon and progress bar appear.
            vh.updateMapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.update_map_question)
                            .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    OfflineMapsManager.MapAsset map = findMapAsset(info.id) ;

                                    // Title, URL, file names, folder and size all come from the
                                    // catalog entry found by id, not from the installed map data.
                                    DownloadRequest req = new DownloadRequest(info.id, map.title, map.downloadUrl,
                                            map.localFileName, map.downloadFileName, map.unzipFolder, true, map.totalBytes);

                                    DownloadAssetsService.startDownload(getContext(), req);
                                    info.state = MapDownloadState.IN_PROGRESS ;
                                    adapter.notifyItemChanged(vh.getBindingAdapterPosition());
                                }
                            })
                            .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // Create the AlertDialog object and show it
                    builder.create().show();

                }
            });
        }

        @Override
        public int getItemCount() {
            return mapInfoList.size();
        }

        /**
         * Rebuilds positions 0..n-1 in the current list order. If two entries share an id, the
         * later position wins.
         */
        void updateIndex() {
            mapIdToIndex.clear();
            int idx = 0 ;
            for( MapInfo i: mapInfoList )
                mapIdToIndex.put(i.id, idx ++);
        }

        /**
         * Case-insensitive sort by title. For example, "alps", "Berlin" and "crete" stay in that
         * order, and "Berlin" does not come before "alps". The index is then rebuilt to match.
         */
        void sortMaps() {
            Collections.sort( mapInfoList, new Comparator<MapInfo>() {
                @Override
                public int compare(MapInfo mapInfo, MapInfo t1) {
                    return mapInfo.title.compareToIgnoreCase(t1.title);
                }
            } );

            updateIndex();
        }

        /**
         * Rebuilds every row. Internal maps are added first, then all others, and the final sort
         * makes that order irrelevant to what is shown. An internal map with a running download
         * becomes IN_PROGRESS even if it is also in the updateable set. Otherwise it is UPDATEABLE
         * when listed there, and DOWNLOADED if not.
         */
        public void populate(List<InstalledMapsModel.MapData> installedMaps) {

            mapIdToIndex.clear();
            mapInfoList.clear();

            // Update availability is checked again on every populate.
            Set<String> updateable = UpdatesManager2.getInstance(getContext()).checkMapUpdates();

            int idx = 0 ;
            Application.getPreferedStorageFolder();

            for ( InstalledMapsModel.MapData map: installedMaps ) {

                if ( !map.isInternal ) // skip other
                    continue ;

                boolean active = downloads.isDownloadActive(map.id) ;
                String title = map.title ;
                String subtitle = map.subTitle ;

                if ( !active ) {
                    mapIdToIndex.put(map.id, mapInfoList.size());
                    MapInfo mapInfo = new MapInfo(map.id, title, subtitle, updateable.contains(map.id) ? MapDownloadState.UPDATEABLE: MapDownloadState.DOWNLOADED) ;
                    mapInfo.index = idx++ ;
                    mapInfoList.add(mapInfo) ;
                } else if ( downloads.isDownloadActive(map.id) ) {
                    mapIdToIndex.put(map.id, mapInfoList.size());
                    MapInfo mapInfo = new MapInfo(map.id, title, subtitle, MapDownloadState.IN_PROGRESS) ;
                    mapInfo.index = idx++ ;
                    mapInfoList.add(mapInfo) ;
                }

            }


            // Non-internal maps are never given the download or update states, so they always show
            // as downloaded.
            for ( InstalledMapsModel.MapData map: installedMaps ) {

                if ( map.isInternal ) // internal maps were added above
                    continue ;

                MapInfo info = new MapInfo(map.id, map.title, map.subTitle, MapDownloadState.DOWNLOADED) ;
                mapIdToIndex.put(map.id, mapInfoList.size());
                info.index = idx++;
                mapInfoList.add(info);
            }

            // idx counts every entry added in both passes, so the empty label appears only when no
            // map was added at all.
            numOfflineMaps = idx ;

            sortMaps();

            // INVISIBLE hides the label but keeps its layout space. GONE would remove the space.
            if ( numOfflineMaps == 0 )
                label.setVisibility(View.VISIBLE);
            else
                label.setVisibility(View.INVISIBLE);

            notifyDataSetChanged();

        }



        /**
         * ArrayList.get throws for an index outside 0..size-1.
         */
        public MapInfo getItem(int index) {
            return mapInfoList.get(index) ;
        }

        /**
         * Returns null when the id is not indexed, so callers must check for null.
         */
        public MapInfo getItemById(String id) {
            Integer idx = mapIdToIndex.get(id) ;
            return idx != null ? getItem(idx) : null ;
        }

        /**
         * An unknown id, or a stale index past the end, leaves the list untouched. After a
         * removal, updateIndex shifts every later row down by one.
         */
        public void deleteItem(String id) {
            Integer idx = mapIdToIndex.get(id) ;
            if ( idx != null && idx < mapInfoList.size() ) {
                mapInfoList.remove(idx.intValue());
                updateIndex();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Forwards the choice from the add-map menu to the host. This relies on the listener set in
     * onAttach.
     */
    @Override
    public void onDownloadMapSelected() {

        listener.onMapDownload() ;
    }

    @Override
    public void onImportMapSelected() {
        listener.onMapImport() ;
    }

    /**
     * Mutable row model. The receiver and the update button change state on the same object that
     * the row's click handlers read.
     */
    static class MapInfo {
        MapInfo(String id, String title, String subTitle, MapDownloadState state) {
            this.id = id ;
            this.title = title ;
            this.subTitle = subTitle ;
            this.state = state ;
        }

        String id, title, subTitle ;
        MapDownloadState state ;
        /**
         * Order in which populate added the entry, not its position after sorting.
         */
        int index ;
        int progress = 0 ;
    }

    /**
     * Reads an int "event" and a String "id", and ignores intents that have no id. Event 0 reloads
     * the whole list. Event 1 marks the row DOWNLOADED and redraws everything. Event 4 draws
     * progress. Event 3 either reloads or marks the row UPDATEABLE, depending on "is_update".
     */
    BroadcastReceiver downloadsReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent == null ) return ;

            int event = intent.getIntExtra("event", -1);
            String id = intent.getStringExtra("id");

            if ( id == null ) return ;

            if ( event == 0 ) {
                loadInstalledMaps();
            } else if ( event == 1 ) {
                MapInfo info = adapter.getItemById(id) ;
                if ( info != null ) {
                    info.state = MapDownloadState.DOWNLOADED ;
                    adapter.notifyDataSetChanged();
                }
            }
            else if ( event == 4 ) {
                // Percentage worked example: bytes 25,000,000 of total 100,000,000 gives 100.0 ×
                // 0.25 = 25. Only a holder that is on screen is updated. Rows off screen keep
                // their stored progress.
                long numBytes = intent.getLongExtra("bytes", 0);
                long totalBytes = intent.getLongExtra("total", 0) ;
                Integer idx = adapter.getItemIndex(id) ;
                if ( idx != null ) {


                    Adapter.MapViewHolder vh = (Adapter.MapViewHolder) mapList.findViewHolderForAdapterPosition(idx);
                    if ( vh != null ) {
                        vh.progressBar.setProgress((int)(100.0 * numBytes / (float)totalBytes));
                    }
                }
            }
            else if ( event == 3 ) {
                // When "is_update" is absent or false, the list is rebuilt from the installed maps
                // instead of changing one row.
                if (!intent.getBooleanExtra("is_update", false)) // initial install?
                    loadInstalledMaps();
                else {
                    MapInfo info = adapter.getItemById(id) ;
                    if ( info != null ) {
                        info.state = MapDownloadState.UPDATEABLE ;
                    }

                    // Only the affected row is rebound, not the whole list.
                    Integer idx = adapter.getItemIndex(id) ;
                    if ( idx != null ) {
                        adapter.notifyItemChanged(idx);
                    }
                }
            }

        }
    };


    /**
     * The adapter must exist before the maps observer is attached, because that observer calls
     * populate on it.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {

        mapList = view.findViewById(R.id.offline_map_list) ;
        label = view.findViewById(R.id.offline_maps_label) ;
        progressBar = view.findViewById(R.id.progress_bar);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AddOfflineMapMenuDialog dlg = new AddOfflineMapMenuDialog() ;
                dlg.setTargetFragment(OfflineMapsFragment.this, 0);
                dlg.show(getParentFragmentManager(), null);
            }
        });


        adapter = new Adapter() ;
        mapList.setAdapter(adapter);
        mapList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Both ViewModels are scoped to the activity and so outlive this view, while the observers
        // are tied to the view's lifecycle and stop when it is destroyed.
        importMapModel = new ViewModelProvider(requireActivity()).get(ImportMapModel.class) ;
        importMapModel.getProgress().observe(getViewLifecycleOwner(), new Observer<ImportMapModel.Progress>() {
            @Override
            public void onChanged(ImportMapModel.Progress progress) {

                if ( progress != null ) {
                    if ( progress.state == ImportMapModel.State.IN_PROGRESS ) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Same percentage formula as the receiver. For example, 5 of 20 bytes
                        // gives 25.
                        progressBar.setProgress((int)(100.0 * progress.bytes / (float)progress.total));
                    } else if ( progress.state == ImportMapModel.State.FINISHED ) {
                        progressBar.setVisibility(View.GONE);
                        // A finished import adds a map, so the installed list is reloaded.
                        loadInstalledMaps();
                    } else if ( progress.state == ImportMapModel.State.FAILED ) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        installedMapsModel = new ViewModelProvider(requireActivity()).get(InstalledMapsModel.class) ;
        installedMapsModel.getMaps().observe(getViewLifecycleOwner(), new Observer<List<InstalledMapsModel.MapData>>() {
            @Override
            public void onChanged(List<InstalledMapsModel.MapData> mapData) {
                // Hides and resets the indeterminate bar that loadInstalledMaps turned on.
                if ( mapData != null ) {
                    adapter.populate(mapData);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setIndeterminate(false);
                }
            }
        });

    }

    /**
     * Shows a spinning bar until the maps observer receives the loaded list.
     */
    private void loadInstalledMaps() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        installedMapsModel.load();

    }

    /**
     * The catalog is loaded once per fragment instance, so later catalog changes are not seen by
     * findMapAsset or onDeleteMap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        downloads = AssetDownloadManager.getInstance(Application.getInstance()) ;

        mapsManager = OfflineMapsManager.getInstance(Application.getInstance()) ;
        offlineMaps = mapsManager.loadOfflineMaps() ;

    }

    /**
     * Reloads on every resume, so the list refreshes when the user comes back. This depends on
     * onViewCreated having already set installedMapsModel.
     */
    @Override
    public void onResume() {
        super.onResume() ;

        installedMapsModel.load();
    }

    /**
     * While the fragment is started, download broadcasts reach downloadsReceiver. They stop once
     * onStop unregisters it.
     */
    @Override
    public void onStart() {
        super.onStart();

        Application.registerReceiverCompat(getActivity(), downloadsReceiver, new IntentFilter(DownloadAssetsService.KEY_BROADCAST_ACTION));
    }

    @Override
    public void onStop() {
        try {
            // Any exception thrown while unregistering is swallowed, so stopping never fails
            // because of the receiver.
            getActivity().unregisterReceiver(downloadsReceiver);
        } catch (Exception e) {
            // receiver was not registered
        }
        super.onStop();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_offline_maps, container, false);
    }

    /**
     * Linear search of the catalog. Returns null when no asset has this id.
     */
    private OfflineMapsManager.MapAsset findMapAsset(String id) {
        for (OfflineMapsManager.MapAsset asset: offlineMaps ) {
            if ( asset.id.equals(id) ) return asset ;
        }

        return null ;
    }


    @Override
    public void onDeleteMap(String id) {

        if ( id.startsWith("mf://") ) {

            String localFileName = id.substring(5) ;
            File folder = Application.getPreferedStorageFolder() ;

            File mapFile = new File(folder, "/assets/maps/" + localFileName);
            if (mapFile.exists()) mapFile.delete();
        } else if ( id.startsWith("mbtiles://") ) {
            String localFileName = id.substring(10) ;
            File folder = Application.getPreferedStorageFolder() ;

            File mapFile = new File(folder, "/assets/maps/" + localFileName);
            if (mapFile.exists()) mapFile.delete();
        } else if ( id.startsWith("kmz://") ) {
            String localFileName = id.substring(6) ;
            File folder = Application.getPreferedStorageFolder() ;

            File mapFile = new File(folder, "/assets/maps/" + localFileName);

            // A KMZ id names a doc.kml file, so the whole folder that contains it is removed.
            File rootFolder = mapFile.getParentFile();

            if ( rootFolder != null && rootFolder.exists() )
                FileUtil.deleteFolder(rootFolder);
        } else {
            for ( OfflineMapsManager.MapAsset asset: offlineMaps ) {

                if ( asset.id.equals(id) ) { // found

                    File folder = Application.getPreferedStorageFolder() ;

                    File mapFile = new File(folder, asset.localFileName);
                    if ( mapFile.exists() ) mapFile.delete() ;
                }
            }
        }

        // If the deleted map was the selected one, selection falls back to "osm-mapnik". That is
        // also the default used when nothing is saved.
        if ( id.equals(prefs.getString("current-map", "osm-mapnik"))) // currently selected map?
            prefs.edit().putString("current-map", "osm-mapnik").apply();

        adapter.deleteItem(id);
    }


    /**
     * Reads the file's header with the mapsforge reader and uses its comment as the subtitle and
     * the file name as the title. Returns null when the reader throws MapFileException.
     */
    static MapInfo checkMapsforgeMap(File folder, String filename) {

        File file = new File(folder, filename) ;

        try {
            String description = new MapFile(file).getMapFileInfo().comment;
            String id = "mf://" + filename ; // special prefix for mapsforge maps on local storage

            return new MapInfo(id, file.getName(), description, MapDownloadState.DOWNLOADED) ;
        }
        catch (MapFileException e) {
            return null ;
        }
    }

    /**
     * Returns null when the database cannot be opened. Otherwise, the stored description becomes
     * the subtitle.
     */
    static MapInfo checkMBTilesMap(File folder, String filename) {

        File file = new File(folder, filename) ;

        try {
            MBTilesDatabase db = new MBTilesDatabase() ;
            if ( !db.open(file) ) return null ;
            String description = db.getDescription() ;



                String id = "mbtiles://" + filename ; // special prefix for MBTiles maps on local storage

                return new MapInfo(id, file.getName(), description, MapDownloadState.DOWNLOADED);

        }
        catch (MapFileException e) {
            return null ;
        }
    }

    /**
     * Only a file named exactly "doc.kml" is accepted. Any RuntimeException while parsing it gives
     * null, and otherwise the KML's name becomes the title.
     */
    static MapInfo checkKMZMap(File folder, String filename) {

        File file = new File(folder, filename) ;

        if ( file.getName().equals("doc.kml") ) {
            String id = "kmz://" + filename;

            try {

                KMLSuperOverlayFile kml = new KMLSuperOverlayFile(file) ;

                return new MapInfo(id, kml.name, null, MapDownloadState.DOWNLOADED);
            } catch (RuntimeException e) {
                return null;
            }

        } else return null ;
    }


    /**
     * The target fragment takes priority over the host. The cast throws ClassCastException if the
     * chosen object does not implement Listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getTargetFragment() ;
        if ( parent != null ) {
            listener = (Listener) parent;
        }
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Clearing the listener keeps the fragment from holding the host after detach.
        listener = null;
        super.onDetach();
    }

}
