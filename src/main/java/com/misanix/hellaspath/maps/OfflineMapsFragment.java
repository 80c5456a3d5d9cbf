/*
 * Shows the user's offline maps as a list where each row is ready to use, has an update available,
 * or is still downloading, and lets the user select, update, delete or cancel. The installed-maps
 * view model feeds Adapter.populate, which rebuilds the rows and an id-to-position index.
 * Broadcasts from the download service then change single rows by map id. Choices made in dialogs
 * return through fragment result listeners, and requests to select, download or import a map are
 * passed to the parent under RESULT_KEY. The adapter's list and index must be kept in step after
 * every sort or removal.
 */
package com.misanix.hellaspath.maps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.downloads.DownloadAssetsService;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.UpdatesManager;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Results sent to the parent always carry EXTRA_ACTION, and map selections also carry
 * EXTRA_MAP_ID.
 */
public class OfflineMapsFragment extends Fragment  {


    RecyclerView mapList;

    /**
     * Reports which map ids are downloading and how many bytes they have so far; populate uses it
     * to mark rows IN_PROGRESS.
     */
    AssetDownloadManager downloads ;
    /**
     * Activity-scoped, so the import progress it holds is shared with other code in the same
     * activity and outlives this fragment's view.
     */
    ImportMapModel importMapModel;
    /**
     * Screen-wide bar: it shows a percentage during an import and spins without a value while the
     * installed list reloads.
     */
    ProgressBar progressBar;
    /**
     * Made visible only when populate finds no maps at all.
     */
    TextView label;

    /**
     * Holds the current map id, which is used to bold that row's title and is reset when that map
     * is deleted.
     */
    AppPreferences prefs = AppPreferences.getInstance();

    Adapter adapter;

    /**
     * Source of the installed-map list; each load() call ends in the observer in onViewCreated,
     * which repopulates the adapter.
     */
    InstalledMapsModel installedMapsModel;

    /**
     * Catalog of downloadable assets, loaded once in onCreate; deleteMap and the update dialog
     * read file names and download details from it.
     */
    List<OfflineMapsManager.MapAsset> offlineMaps;

    OfflineMapsManager mapsManager;

    private static final String TAG = "OfflineMapsFragment";

    public static final String RESULT_KEY = "offline-maps-fragment";

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_MAP_ID = "map-id";

    /**
     * Values placed under EXTRA_ACTION in RESULT_KEY bundles.
     */
    public static final int ACTION_MAP_DOWNLOAD = 0;
    public static final int ACTION_MAP_IMPORT = 1;
    public static final int ACTION_MAP_SELECT = 2;

    public OfflineMapsFragment() {
        // Required empty public constructor
    }


    /**
     * Sets up the views, observers and dialog result listeners. It must run before onResume, which
     * calls installedMapsModel.load() and would fail if the model were still null.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
         mapList = (RecyclerView) view.findViewById(R.id.offline_map_list);

         label = view.findViewById(R.id.offline_maps_label);
         progressBar = view.findViewById(R.id.progress_bar);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {

                      // The menu dialog's choice comes back through the "add-offline-map-dialog"
                      // listener registered below.
                      DialogFragment newFragment = new AddOfflineMapMenuDialog( );
                      newFragment.show(getParentFragmentManager(), null);

                  }
        });

         adapter = new Adapter();

         mapList.setAdapter(adapter);
         mapList.setLayoutManager(new LinearLayoutManager(getContext()) );

         // The same ViewModelProvider over the activity returns the instance that the import code
         // updates.
         importMapModel = new ViewModelProvider(requireActivity()).get(ImportMapModel.class);


         importMapModel.getProgress().observe(getViewLifecycleOwner(), new Observer<ImportMapModel.Progress>() {
            @Override
            public void onChanged(ImportMapModel.Progress progress) {
                if (progress != null) {
                    if (progress.state == ImportMapModel.State.IN_PROGRESS) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The percentage is computed in floating point and then truncated, e.g.
                        // 512 of 2048 bytes gives 25.0, which becomes 25.
                        progressBar.setProgress((int) (progress.bytes * 100.0 / (float) progress.total));
                    } else if (progress.state == ImportMapModel.State.FINISHED) {
                        progressBar.setVisibility(View.GONE);
                        // Reloading after a finished import is what makes the newly imported map
                        // appear in the list.
                        loadInstalledMaps();
                    } else if (progress.state == ImportMapModel.State.FAILED) {
                        progressBar.setVisibility(View.GONE);
                     }
                }
            }
        });

         // Activity-scoped like the import model, so a reload started elsewhere in the activity
         // also reaches this observer.
         installedMapsModel = new ViewModelProvider(requireActivity()).get(InstalledMapsModel.class);
         installedMapsModel.getMaps().observe(getViewLifecycleOwner(), new Observer<List<InstalledMapsModel.MapData>>() {
            @Override
            public void onChanged(List<InstalledMapsModel.MapData>  maps) {
                if ( maps != null ) {
                    // The list is rebuilt completely. The bar is then hidden and set back to
                    // determinate, which undoes loadInstalledMaps so a later import can show a
                    // percentage again.
                    adapter.populate(maps);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setIndeterminate(false);
                }
            }
        });



        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is started. A result without "map_id" is ignored.
        getParentFragmentManager().setFragmentResultListener("delete-map-dialog", this, (requestKey, result) -> {

            String id = result.getString("map_id");
            if ( id != null ) deleteMap(id);
        });


        // Only ACTION_CANCEL_DOWNLOAD stops the download; any other action leaves it running.
        getParentFragmentManager().setFragmentResultListener("cancel-map-download-dialog", this, (requestKey, result) -> {

            String id = result.getString("map_id");

            int action = result.getInt("action");
            if ( action == CancelMapDownloadDialog.ACTION_CANCEL_DOWNLOAD )
                DownloadAssetsService.cancelDownload(getContext(), id);

        });

        // Converts the menu choice into a request for the parent: ACTION_DOWNLOAD_MAP becomes
        // ACTION_MAP_DOWNLOAD, and every other value becomes ACTION_MAP_IMPORT.
        getParentFragmentManager().setFragmentResultListener("add-offline-map-dialog", this, (requestKey, result) -> {

            int action = result.getInt("action");
            if ( action == AddOfflineMapMenuDialog.ACTION_DOWNLOAD_MAP ) {
                Bundle res = new Bundle();
                res.putInt(EXTRA_ACTION, ACTION_MAP_DOWNLOAD) ;
                getParentFragmentManager().setFragmentResult(RESULT_KEY, res);
            }
            else {
                Bundle res = new Bundle();
                res.putInt(EXTRA_ACTION, ACTION_MAP_IMPORT) ;
                getParentFragmentManager().setFragmentResult(RESULT_KEY, res);
            }

        });


   }

   /**
    * The indeterminate bar stays visible until the installed-maps observer receives a non-null
    * list and hides it.
    */
   private void loadInstalledMaps() {
       progressBar.setVisibility(View.VISIBLE);
       progressBar.setIndeterminate(true);
        installedMapsModel.load();
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both managers are obtained with the application context rather than the fragment's.
        downloads = AssetDownloadManager.getInstance(Application.getInstance());

        mapsManager = OfflineMapsManager.getInstance(Application.getInstance());
        // Read only here, so later catalog changes are not seen until the fragment is created
        // again.
        offlineMaps = mapsManager.loadOfflineMaps();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up maps that changed while the fragment was not visible.
        installedMapsModel.load();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so download events are handled only while
        // the fragment is started; events missed in between are covered by the reload in onResume.
        Application.registerReceiverCompat( getActivity(), downloadsReceiver,
                new IntentFilter(DownloadAssetsService.KEY_BROADCAST_ACTION));
    }

   @Override
    public void onStop() {
       // Any exception thrown while unregistering is ignored, so onStop always goes on to
       // super.onStop().
       try {
           getActivity().unregisterReceiver(downloadsReceiver);
       } catch (Exception ignored) {

       }
        super.onStop();
    }

        /**
         * Dispatches download service broadcasts by their "event" extra to the row whose id
         * matches the "id" extra. Intents without an id are dropped.
         */
        BroadcastReceiver downloadsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;

            int event = intent.getIntExtra("event", -1);
            String id = intent.getStringExtra("id");
            if(id == null)
                return;

                // A reload lets populate see the active download and add the map as an IN_PROGRESS
                // row.
                if(event == DownloadAssetsService.KEY_EVENT_STARTED) {
                    loadInstalledMaps();
                }
            else if(event == DownloadAssetsService.KEY_EVENT_FAILED) {
                    // The list is rebuilt after a failure so the row no longer shows progress.
                    Toast.makeText( getContext(), R.string.dowload_failed, Toast.LENGTH_SHORT ).show();
                    loadInstalledMaps();
                }
                else if(event == DownloadAssetsService.KEY_EVENT_CANCELED) {

                    // When an update is cancelled, the previously installed copy is still listed,
                    // so the row goes back to UPDATEABLE in place. Any other cancellation rebuilds
                    // the list from the installed maps.
                    boolean update = intent.getBooleanExtra("is_update", false);

                    if(update) {
                        MapInfo map = adapter.getItemById(id);
                        if ( map != null ) map.state = OfflineMapsFragment.MapDownloadState.UPDATEABLE; // set it to ready so that the progress item is removed
                        Integer index = adapter.getItemIndex(id);
                        if ( index != null ) adapter.notifyItemChanged(index);
                    } else {
                        loadInstalledMaps();
                    }
                } else if(event == DownloadAssetsService.KEY_EVENT_FINISHED) {
                    // Only the state is changed here; the whole list is redrawn instead of one
                    // row.
                    MapInfo map = adapter.getItemById(id);
                    if(map != null) {
                        map.state = MapDownloadState.DOWNLOADED; // set it to ready so that the progress item is removed
                        adapter.notifyDataSetChanged();
                    }

                }
                else if(event == DownloadAssetsService.KEY_EVENT_PROGRESS) {
                    // Both values default to 0 when the extras are missing.
                    long bytes = intent.getLongExtra("bytes", 0);
                    long total = intent.getLongExtra("total", 0);

                    MapInfo map = adapter.getItemById(id);

                    if ( map != null ) {
                        // E.g. 3,000,000 of 12,000,000 bytes gives 25. getItemIndex cannot return
                        // null here, because getItemById found the id in the same map.
                        map.progress = (int) (bytes * 100.0 / (float) total);
                        adapter.notifyItemChanged( adapter.getItemIndex(id)) ;
                    }

                }
            }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offline_maps, container, false);
    }

    /**
     * Linear search of the catalog by id; returns null when the id is not in it.
     */
    private OfflineMapsManager.MapAsset findMapAsset(String id) {
        for(OfflineMapsManager.MapAsset asset: offlineMaps) {
            if ( asset.id.equals(id) ) return asset;
        }

        return null;
    }

    /**
     * The id's prefix decides which files are removed. After that, the current-map setting falls
     * back to "osm-mapnik" if this map was selected, and the row is removed from the adapter.
     */
    public void deleteMap(String id) {

        if ( id.startsWith("mf://") ) {
            String relative = id.substring(5) ;
            File fn = new File(Application.getPreferedStorageFolder(), "/assets/maps/" + relative); // relative path
            if (fn.exists() ) fn.delete();
        }
        else if ( id.startsWith("mbtiles://") ) {
            String relative = id.substring(10) ;
            File fn = new File(Application.getPreferedStorageFolder(), "/assets/maps/" + relative); // relative path
            if (fn.exists() ) fn.delete();
        }
        else if ( id.startsWith("kmz://") ) {
            String relative = id.substring(6) ;
            File fn = new File(Application.getPreferedStorageFolder(), "/assets/maps/" + relative); // relative path

            File dir = fn.getParentFile() ;

            if ( dir != null && dir.exists() )
                FileUtil.deleteFolder(dir);
        }
        else {

            // Ids without a known prefix are catalog maps; every catalog entry with this id has
            // both its map file and, when present, its POI file deleted.
            for (OfflineMapsManager.MapAsset asset : offlineMaps) {
                if (asset.id.equals(id)) {
                    File fn = new File(Application.getPreferedStorageFolder(), asset.localFileName);
                    if (fn.exists()) fn.delete();

                    if (asset.poisFileName != null) {
                        fn = new File(Application.getPreferedStorageFolder(), asset.poisFileName);
                        if (fn.exists()) fn.delete();
                    }

                }
            }
        }

        // check if current map is deleted

        if ( id.equals(prefs.mapDisplay.getCurrentMapId()) )
            prefs.mapDisplay.setCurrentMapId("osm-mapnik");

        // Runs last, after the files are gone and the current-map setting has been checked.
        adapter.deleteItem(id);

    }



    /**
     * One list row. index records the order in which populate added the row, not its position
     * after sorting; positions come from mapIdToIndex. progress is a percentage from 0 to 100.
     */
    static class MapInfo {
        int index ;
        String id;
        String title, subTitle;
        MapDownloadState state;
        int progress = 0;

        MapInfo(String id, String title, String subTitle, MapDownloadState state) {
            this.id = id;
            this.title = title; this.subTitle = subTitle;
            this.state = state;
        }
    }


    /**
     * In onBindViewHolder, DOWNLOADED shows delete, UPDATEABLE shows update and delete, and every
     * other state shows the progress row.
     */
    enum MapDownloadState {
        PENDING,
        IN_PROGRESS,
        DOWNLOADED,
        UPDATEABLE,
    }


    /**
     * Invariant: mapIdToIndex maps each id to its current position in mapInfoList. updateIndex
     * rebuilds it after any reordering or removal. If two rows share an id, the later position
     * wins.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<MapInfo> mapInfoList = new ArrayList<>();
        HashMap<String, Integer> mapIdToIndex = new HashMap<>();
        int numOfflineMaps;

        /**
         * Returns null for ids that are not in the list.
         */
        public Integer getItemIndex(String id) {
            return mapIdToIndex.get(id);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.listitem_select_map_offline, parent, false);

            MapViewHolder vh = new MapViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MapViewHolder viewHolder = (MapViewHolder) holder;

            MapInfo info = mapInfoList.get(position);

            viewHolder.mapTitle.setText(info.title);
            // Reset on every bind because views are reused, which would otherwise leave a recycled
            // row bold.
            viewHolder.mapTitle.setTypeface(null, Typeface.NORMAL);

            if(prefs.mapDisplay.getCurrentMapId().equals(info.id)) {
                viewHolder.mapTitle.setTypeface(null, Typeface.BOLD);
            }

            if(info.subTitle != null) {
                viewHolder.mapSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mapSubTitle.setText(info.subTitle);
            }
            else
                viewHolder.mapSubTitle.setVisibility(View.GONE);

            // Sets the delete icon and black tint explicitly, since the other-state branch clears
            // the tint.
            if(info.state == MapDownloadState.DOWNLOADED) {
                viewHolder.deleteMapBtn.setVisibility(View.VISIBLE);
                viewHolder.deleteMapBtn.setImageDrawable(ResourcesCompat.getDrawable( getResources(), R.drawable.ic_delete_24px, null));
                ImageViewCompat.setImageTintList(viewHolder.deleteMapBtn, ColorStateList.valueOf( getResources().getColor(R.color.black)));
                viewHolder.progressContainer.setVisibility(View.GONE);
                viewHolder.updateMapBtn.setVisibility(View.GONE);
            } else if(info.state == MapDownloadState.UPDATEABLE) {
                viewHolder.updateMapBtn.setVisibility(View.VISIBLE);
                viewHolder.deleteMapBtn.setVisibility(View.VISIBLE);
                viewHolder.progressContainer.setVisibility(View.GONE);
            }
            else {

                viewHolder.updateMapBtn.setVisibility(View.GONE);
                viewHolder.deleteMapBtn.setVisibility(View.GONE);
                ImageViewCompat.setImageTintList(viewHolder.deleteMapBtn, null);
                viewHolder.progressContainer.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(info.progress);
            }

            viewHolder.deleteMapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The listener captures this row's MapInfo, so clicks are ignored unless the
                    // map is ready. Confirmation arrives through the "delete-map-dialog" listener.
                    if ( info.state == MapDownloadState.DOWNLOADED ||
                        info.state == MapDownloadState.UPDATEABLE ) {

                        DeleteMapDialog.newInstance(info.id).show(getParentFragmentManager(), "DeleteMapDialog" );
                    }
                }
            });


            viewHolder.cancelDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling is offered only while the row is IN_PROGRESS.
                    if(info.state == MapDownloadState.IN_PROGRESS) {
                        CancelMapDownloadDialog.newInstance(info.id, false).show(getParentFragmentManager(), "CancelMapDownloadDialog");
                    }
                }
            });

            viewHolder.updateMapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.update_map_question);

                    builder.setPositiveButton( R.string.yes_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            // Download details are taken from the catalog entry that has the row's
                            // id.
                            OfflineMapsManager.MapAsset asset = findMapAsset(info.id);

                            DownloadRequest req = new DownloadRequest(info.id, asset.title, asset.downloadUrl, asset.localFileName, asset.downloadFileName,
                                    asset.unzipFolder, true, asset.totalBytes);
                            DownloadAssetsService.startDownload(getContext(), req);

                            // The row switches to the progress view right away, before any
                            // broadcast arrives. Its position is read from the holder at click
                            // time because the list may have changed since binding.
                            info.state = MapDownloadState.IN_PROGRESS;
                            adapter.notifyItemChanged(viewHolder.getBindingAdapterPosition());
                            }
                        } ).setNegativeButton( R.string.no_button , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                           }
                        } );

                    builder.create().show();

                }
            });

        }

        @Override
        public long getItemId(int position) {
            return position ;
        }

        @Override
        public int getItemCount() {
            return mapInfoList.size();
        }

        /**
         * Numbers the rows in list order, e.g. [A, B, C] gives A→0, B→1, C→2.
         */
        void updateIndex() {
            mapIdToIndex.clear();
            int i = 0 ;
            for( MapInfo info: mapInfoList ) {
                mapIdToIndex.put(info.id, i++);
            }
        }

        void sortMaps() {
            // Case-insensitive by title, so "alps" comes before "Balkans".
            Collections.sort(mapInfoList, new Comparator<MapInfo>() {
                @Override
                public int compare(MapInfo mapInfo, MapInfo t1) {
                    return mapInfo.title.compareToIgnoreCase(t1.title);
                }
            });

            // Sorting moves rows, so the positions recorded during populate are stale until this
            // rebuild.
            updateIndex();
        }

        public class MapViewHolder extends RecyclerView.ViewHolder {
            public TextView mapTitle;
            public TextView mapSubTitle;
            public AppCompatImageView cancelDownloadBtn;
            public AppCompatImageView deleteMapBtn;
            public TextView progressMsg;
            ProgressBar progressBar;
            public AppCompatImageView updateMapBtn;
            LinearLayout progressContainer;

            public MapViewHolder(View view) {
                super(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a DOWNLOADED or UPDATEABLE row sends a selection, with its id under
                        // EXTRA_MAP_ID.
                        int pos = getBindingAdapterPosition();

                        MapInfo info = adapter.getItem(pos) ;
                        if ( info != null &&
                                ( info.state == MapDownloadState.DOWNLOADED
                                        || info.state == MapDownloadState.UPDATEABLE ) ) {

                                Bundle res = new Bundle();
                                res.putInt(EXTRA_ACTION, ACTION_MAP_SELECT) ;
                                res.putString(EXTRA_MAP_ID, info.id);
                                getParentFragmentManager().setFragmentResult(RESULT_KEY, res);

                        }

                    }
                });

                mapTitle = view.findViewById(R.id.map_title);
                mapSubTitle = view.findViewById(R.id.map_subtitle);
                deleteMapBtn = view.findViewById(R.id.map_delete_btn);
                progressBar = view.findViewById(R.id.progress_bar);
                updateMapBtn = view.findViewById(R.id.map_update_btn);
                progressContainer = view.findViewById(R.id.progress_bar_container);
                progressMsg = view.findViewById(R.id.progress_msg);
                cancelDownloadBtn = view.findViewById(R.id.stop_download_btn);
            }
        }

        public MapInfo getItem(int pos ) {
            return mapInfoList.get(pos);
        }

        /**
         * Returns null when the id has no row.
         */
        public MapInfo getItemById(String id) {
            Integer index = mapIdToIndex.get(id);
            if ( index != null) return getItem(index);
            else return null;
        }

        public void deleteItem(String id) {
            Integer index = mapIdToIndex.get(id) ;
            // The bounds check guards against an index left from an earlier list. A full refresh
            // follows because every row after the removed one moves up.
            if ( index != null && index < mapInfoList.size() ) {
                mapInfoList.remove((int) index);
                updateIndex();
                notifyDataSetChanged();
            }
        }

        /**
         * Works in two passes, internal maps first and then external ones, before sorting by
         * title. index counts rows from both passes, so it equals the number of rows added.
         */
        public void populate(List<InstalledMapsModel.MapData> maps ) {

            mapIdToIndex.clear();

            mapInfoList.clear();

            // Ids that have an update available; internal maps in this set become UPDATEABLE
            // instead of DOWNLOADED.
            Set<String> updateable= UpdatesManager.getInstance(getContext()).checkMapUpdates();
            int index = 0;
            Application.getPreferedStorageFolder();

            for( InstalledMapsModel.MapData item: maps ) {
                if (!item.isInternal) continue;


                // An internal map with an active download becomes an IN_PROGRESS row, with its
                // percentage taken from the download manager.
                if(!downloads.isDownloadActive(item.id)) {
                    String title = item.title;
                    String subTitle = item.subTitle;
                    mapIdToIndex.put( item.id, mapInfoList.size());
                    MapInfo info = new MapInfo( item.id, title, subTitle, updateable.contains(item.id) ?
                                                MapDownloadState.UPDATEABLE :
                                                MapDownloadState.DOWNLOADED);
                    info.index = index++;
                    mapInfoList.add( info );
                } else {

                        if (downloads.isDownloadActive(item.id)) {
                            mapIdToIndex.put( item.id, mapInfoList.size());

                            MapInfo info = new MapInfo(item.id, item.title, item.subTitle, MapDownloadState.IN_PROGRESS);
                            AssetDownloadManager.DownloadProgress progress = downloads.getDownloadProgress(item.id);
                            // Integer arithmetic on longs, e.g. 750 of 1000 bytes gives 75000 /
                            // 1000 = 75.
                            info.progress = (int) (progress.bytes * 100 / progress.total);
                            info.index = index++ ;
                            mapInfoList.add( info );
                        }


                }


            }

            // Maps that are not internal, such as imports, are always listed as DOWNLOADED and
            // never get update or progress states.
            for( InstalledMapsModel.MapData item: maps ) {
                if ( item.isInternal ) continue;

                String title = item.title;
                String subTitle = item.subTitle;
                MapInfo info = new MapInfo(item.id, title, subTitle, MapDownloadState.DOWNLOADED);
                mapIdToIndex.put( item.id, mapInfoList.size());
                info.index = index++ ;
                mapInfoList.add( info );

            }

            numOfflineMaps = index ;

            // The index puts made above are replaced here, because sorting changes the positions.
            sortMaps();

            // The label appears only when neither pass added a row.
            if(index == 0) // no local maps yet
                label.setVisibility(View.VISIBLE);
            else
                label.setVisibility(View.INVISIBLE);

            notifyDataSetChanged();
        }
    }

}
