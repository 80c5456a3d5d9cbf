/*
 * Fetches a list of downloadable files through a view model and lets the user tick which maps and
 * assets to update. When the data arrives, it is split by type into map and asset entries. Each
 * kind has its own adapter that keeps tick state by list position. On OK, ticked maps and then
 * ticked assets are passed to the host activity, which onAttach requires to implement Listener.
 * onAttach runs before onCreateDialog, so listener is set before the buttons exist.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.DownloadableFile;
import com.misanix.hellaspath.model.FetchUpdatesViewModelOld;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdatesDialog extends DialogFragment
{

    /**
     * Implemented by the host activity; receives the chosen files once, when OK is pressed.
     */
    public interface Listener {
        void onUpdatesSelected(ArrayList<DownloadableFile> downloadableFiles);
    }

    /**
     * Inflated in onCreateDialog; the data observer finds the list views inside it.
     */
    View dialogView ;
    TextView msgBox ;
    ProgressBar progressBar ;
    ListView assetList, mapList ;
    MapsAdapter mapsAdapter ;
    AssetsAdapter assetsAdapter ;
    View mapListFrame, assetListFrame ;

    /**
     * Rebuilt by the populate methods; an entry's index here is the position key used by the
     * matching adapter's selection array.
     */
    ArrayList<MapInfo> mapInfoList = new ArrayList<>() ;
    ArrayList<AssetInfo> assetInfoList = new ArrayList<>() ;

    TileSourceDirectory ts = TileSourceDirectory.getInstance(getContext());

    /**
     * Maps a file id to its index in mapInfoList; cleared and refilled on every populateMapInfo
     * call.
     */
    HashMap<String, Integer> mapIdToIndex = new HashMap<>() ;

    public UpdatesDialog() {}

    public static UpdatesDialog newInstance()
    {
        return new UpdatesDialog();
    }

    /**
     * Wraps one map file, showing its desc as the row subtitle.
     */
    class MapInfo
    {
        DownloadableFile file ;

        MapInfo(DownloadableFile file) {
            this.file = file ;
        }

        public String id() { return file.id ; }

        public String title() {
            return file.title ;
        }

        public String subTitle() {
            return file.desc ;
        }

    }

    class AssetInfo
    {
        DownloadableFile file ;

        AssetInfo(DownloadableFile file) {
            this.file = file ;
        }

        public String id() { return file.id ; }

        public String desc() {
            return file.desc ;
        }

    }

    /**
     * Clears first so a repeated data update does not duplicate rows, then keeps only files typed
     * "maps" in input order; types [assets, maps, maps] give map entries at indexes 0 and 1.
     */
    public void populateMapInfo(ArrayList<DownloadableFile> files)
    {
        mapInfoList.clear();

        mapIdToIndex.clear();

        for ( int i=0 ; i<files.size() ; i++ ) {
            DownloadableFile file = files.get(i);
            if ( file.type.equals("maps")) {
                // size() read before add is the index the new entry will get.
                mapIdToIndex.put(file.id, mapInfoList.size());
                mapInfoList.add(new MapInfo(file));
            }

        }

    }

    /**
     * Same filtering for files typed "assets", without an id index.
     */
    public void populateAssetInfo(ArrayList<DownloadableFile> files)
    {
        assetInfoList.clear();

        for ( int i=0 ; i<files.size() ; i++ ) {
            DownloadableFile file = files.get(i);
            if ( file.type.equals("assets"))

                assetInfoList.add(new AssetInfo(file));
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // No parent is given because AlertDialog hosts the view itself.
        dialogView = inflater.inflate(R.layout.updates_dialog, null);

        msgBox = dialogView.findViewById(R.id.updates_msg) ;
        progressBar = dialogView.findViewById(R.id.progressBar) ;

        builder.setTitle(R.string.menu_updates) ;
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Untouched positions read false from the sparse arrays, so only rows toggled on
                // are gathered.
                ArrayList<DownloadableFile> filesToDownload = new ArrayList<>() ;

                for( int i=0 ; i<mapInfoList.size() ; i++ )
                    if ( mapsAdapter.selectedMaps.get(i))
                        filesToDownload.add(mapInfoList.get(i).file);
                for( int i=0 ; i<assetInfoList.size() ; i++ )
                    if ( assetsAdapter.selectedAssets.get(i))
                        filesToDownload.add(assetInfoList.get(i).file);

                listener.onUpdatesSelected(filesToDownload);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        builder.setView(dialogView) ;

        AlertDialog dialog = builder.create();

        // Scoped to this fragment, so the fetched data follows the dialog's lifecycle.
        FetchUpdatesViewModelOld viewModel = ViewModelProviders.of(this).get(FetchUpdatesViewModelOld.class);

        viewModel.getData().observe(this, new Observer<ArrayList<DownloadableFile>>() {
            @Override
            public void onChanged(ArrayList<DownloadableFile> files) {

                populateMapInfo(files);
                populateAssetInfo(files);

                // An empty list shows the no-updates text. A non-empty list with neither maps nor
                // assets hides the text and shows no list.
                if ( files.isEmpty() ) {
                    msgBox.setVisibility(View.VISIBLE);
                    msgBox.setText(R.string.no_updates);
                } else {
                    if ( !mapInfoList.isEmpty() ) {
                        mapList = dialogView.findViewById(R.id.update_maps_list);
                        mapListFrame = dialogView.findViewById(R.id.maps_frame);

                        // A new adapter is made on each data change, so ticks from an earlier list
                        // are dropped.
                        mapsAdapter = new MapsAdapter(getContext(), mapInfoList);

                        mapList.setAdapter(mapsAdapter);
                        mapListFrame.setVisibility(View.VISIBLE);
                    }

                    if ( !assetInfoList.isEmpty() ) {
                        assetList = dialogView.findViewById(R.id.update_assets_list);
                        assetListFrame = dialogView.findViewById(R.id.assets_frame);

                        assetsAdapter = new UpdatesDialog.AssetsAdapter(getContext(), assetInfoList);
                        assetList.setAdapter(assetsAdapter);
                        assetListFrame.setVisibility(View.VISIBLE);

                    }

                    msgBox.setVisibility(View.GONE);
                }
                // Hidden in both branches once data has arrived.
                progressBar.setVisibility(View.GONE);
            }
        });

        // The spinner shows from the start of the query until the observer receives data.
        progressBar.setVisibility(View.VISIBLE);
        viewModel.query();


        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails unless the host implements Listener, and is rethrown with a message
            // naming the host.
            listener = (Listener) context ;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
    }

    /**
     * Caches a row's views so recycled rows skip repeated lookups.
     */
    class AssetListViewHolder  {

        public TextView desc;
        public CheckBox doUpdate ;

        public AssetListViewHolder(View view) {
            desc = view.findViewById(R.id.asset_desc);
            doUpdate = view.findViewById(R.id.asset_update_check_box);
        }
    }

    class MapListViewHolder {

        public TextView mapTitle, mapSubTitle;
        public CheckBox doUpdate ;

        public MapListViewHolder(View view) {
            mapTitle = view.findViewById(R.id.map_title);
            mapSubTitle = view.findViewById(R.id.map_subtitle);
            doUpdate = view.findViewById(R.id.map_update_check_box);
        }
    }

    public class AssetsAdapter extends ArrayAdapter<AssetInfo> {
        public AssetsAdapter(Context context, ArrayList<AssetInfo> tracks) {
            super(context, 0, tracks);
        }

        /**
         * Tick state by list position; positions never toggled read false.
         */
        public SparseBooleanArray selectedAssets = new SparseBooleanArray();

        public View getView(final int position, View convertView, ViewGroup parent) {

            final AssetInfo item = getItem(position);
            final AssetListViewHolder viewHolder ;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_select_asset_update, parent, false);
                viewHolder = new AssetListViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (AssetListViewHolder) convertView.getTag();
            }

            viewHolder.desc.setText(item.desc());
            // Position goes on the checkbox because rows are recycled; the click handler reads the
            // tag, so it toggles the row now shown.
            viewHolder.doUpdate.setTag(position);
            // Restores the saved tick, since a recycled checkbox may still show another row's
            // state.
            viewHolder.doUpdate.setChecked(selectedAssets.get(position));

            // Set on every bind, replacing the handler from the row's previous position.
            viewHolder.doUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) viewHolder.doUpdate.getTag();

                    if ( selectedAssets.get(pos)) {
                        selectedAssets.put(pos, false);

                    } else {
                        selectedAssets.put(pos, true);
                    }
                }
            });


            return convertView;
        }
    }

    public class MapsAdapter extends ArrayAdapter<MapInfo> {
        public MapsAdapter(Context context, ArrayList<MapInfo> tracks) {
            super(context, 0, tracks);
        }

        /**
         * Tick state by map list position, read by the OK handler in the same order as
         * mapInfoList.
         */
        public SparseBooleanArray selectedMaps = new SparseBooleanArray();

        public View getView(final int position, View convertView, ViewGroup parent) {

            final MapInfo item = getItem(position);
            final MapListViewHolder viewHolder ;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_select_map_update, parent, false);
                viewHolder = new MapListViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (MapListViewHolder) convertView.getTag();
            }

            viewHolder.mapTitle.setText(item.title());

            // Rows whose file has no description hide the subtitle view.
            if ( item.subTitle() != null )
                viewHolder.mapSubTitle.setText(item.subTitle());
            else
                viewHolder.mapSubTitle.setVisibility(View.GONE);

            // Same position tagging as the asset rows, for the same recycling reason.
            viewHolder.doUpdate.setTag(position);
            viewHolder.doUpdate.setChecked(selectedMaps.get(position));

            viewHolder.doUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) viewHolder.doUpdate.getTag();

                    if ( selectedMaps.get(pos)) {
                        selectedMaps.put(pos, false);

                    } else {
                        selectedMaps.put(pos, true);
                    }
                }
            });


            return convertView;
        }
    }

    // listener to which the selected updates are reported
    Listener listener = null ;


}
