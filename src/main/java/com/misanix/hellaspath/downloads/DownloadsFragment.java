/*
 * Shows a bottom-sheet list of downloadable assets and lets the user start, cancel, update or
 * delete each one. onCreate fetches the shared download manager, onCreateView loads the asset list
 * and seeds each item's pending flag and percent from downloads already running, and onViewCreated
 * starts the download service and watches connectivity. While the fragment is started, a broadcast
 * receiver turns service events into changes on the same Asset objects the adapter binds, so each
 * redraw reflects them. Row buttons call back into the handle methods, which confirm through
 * dialogs and then call the service.
 */
package com.misanix.hellaspath.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FragmentDownloadsBinding;
import com.misanix.hellaspath.model.Asset;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.storage.AssetLoader;
import com.misanix.hellaspath.storage.ThemeManager;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.ConnectionLiveData;

import java.util.List;

public class DownloadsFragment extends AutoExpandBottomSheetDialogFragment  {
    static final String TAG = "DownloadsFragment";

    ConnectionLiveData network ;
    /**
     * Starts false, so until the first connectivity value arrives, rows that are not downloaded
     * show the no-wifi icon and tapping them does nothing.
     */
    boolean isConnected = false ;

    SharedPreferences prefs;
    /**
     * The one list shared by the adapter, the receiver and the handlers; its order defines adapter
     * positions, and its Asset objects are changed in place rather than replaced.
     */
    List<Asset> assets ;

    AssetAdapter adapter ;

    AssetDownloadManager downloads ;
    private FragmentDownloadsBinding binding;

    ThemeManager themeManager;


    /**
     * Each broadcast carries an "event" code and an asset "id"; intents without an id, or whose id
     * is not in the list, are ignored.
     */
    BroadcastReceiver downloadsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if ( intent == null ) return ;

            int event = intent.getIntExtra("event", -1) ;
            String id = intent.getStringExtra("id") ;

            if ( id == null ) return ;

            Asset asset = adapter.getItemById(id) ;

            if ( asset == null ) return ;

            // Entering the pending state with progress 0 makes the row switch to its progress bar
            // on the next redraw.
            if ( event == DownloadAssetsService.KEY_EVENT_STARTED ) {
                asset.downloadPending = true ;
                asset.progress = 0 ;
                updateUI() ;
            }
            else if ( event == DownloadAssetsService.KEY_EVENT_FAILED ) {
                // not needed
            }
            else if ( event == DownloadAssetsService.KEY_EVENT_CANCELED ) {
                // After a cancel, a fresh download's files are removed through
                // AssetLoader.deleteAsset. An interrupted update keeps the existing copy and sets
                // hasUpdate again, so the update button is offered once more.
                asset.downloadPending = false ;
                asset.isDownloaded = true;
                asset.progress = 0 ;

                boolean update = intent.getBooleanExtra("is_update", false) ;

                if ( !update )
                {
                    AssetLoader.deleteAsset(asset);
                    updateUI() ;
                }
                else asset.hasUpdate = true ;

                updateUI() ;


            }
            else if ( event == DownloadAssetsService.KEY_EVENT_FINISHED ) {
                asset.downloadPending = false ;
                asset.isDownloaded = true;
                asset.progress = 0 ;
                updateUI() ;
            }
            else if ( event == DownloadAssetsService.KEY_EVENT_PROGRESS ) {

                // Percent is computed in floating point and then truncated; for example, 512 of
                // 2048 bytes gives 25.0 and then 25.
                long bytes = intent.getLongExtra("bytes", 0L) ;
                long total = intent.getLongExtra("total", 0L) ;

                asset.downloadPending = true ;
                asset.isDownloaded = false;
                asset.progress = (int)(bytes * 100.0 / total );

                // Only this row is redrawn, not the whole list, since progress events can arrive
                // often; the id was already found above, so the position is not -1 here.
                int position = adapter.getPositionById(id) ;
                adapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * One row button serves three roles chosen by state: cancel while pending, delete when
     * downloaded, otherwise start a download. When offline and not downloaded, a tap has no
     * effect.
     */
    void handleDelete(Asset asset) {
        if ( asset.downloadPending )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;

            builder.setMessage(R.string.cancel_map_download_question);
            builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // No flags change here; the row updates when the service's canceled event
                    // comes back through the receiver.
                    DownloadAssetsService.cancelDownload(getContext(), asset.id);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if ( asset.isDownloaded  ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;

            builder.setMessage(R.string.delete_asset_question);
            builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Removes the asset's files, then redraws the whole list through updateUI.
                    AssetLoader.deleteAsset(asset);
                    updateUI() ;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }
        else if (isConnected) {
                // The false flag marks a fresh download, in contrast to the true passed by
                // handleUpdate.
                DownloadRequest r = new DownloadRequest(asset.id, asset.title, asset.url, asset.localFileName, asset.downloadFileName, asset.unzipFolder, false, asset.bytes) ;
                DownloadAssetsService.startDownload(getActivity(), r);
        }
    }

    /**
     * After confirmation, asks the service to download the asset again as an update, passing true
     * where handleDelete passes false.
     */
    void handleUpdate(Asset asset) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;

        builder.setMessage(R.string.update_map_question);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DownloadRequest r = new DownloadRequest(asset.id, asset.title, asset.url, asset.localFileName, asset.downloadFileName, asset.unzipFolder, true, asset.bytes) ;
                DownloadAssetsService.startDownload(getActivity(), r);
                // The flags are set locally at once so the row shows its progress bar and hides
                // the update button without waiting for the started event.
                asset.isDownloaded = false ;
                asset.downloadPending = true ;
                asset.hasUpdate = false ;

                int position = adapter.getPositionById(asset.id) ;
                adapter.notifyItemChanged(position);
            }
        })
                .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }) ;

        AlertDialog dialog = builder.create() ;
        dialog.show() ;
    }


    /**
     * Unlike the cancel path in handleDelete, this clears the pending and update flags locally as
     * soon as the user confirms.
     */
    void handleStopDownload(Asset asset) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;

        builder.setMessage(R.string.stop_downloading_msg);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                DownloadAssetsService.cancelDownload(getActivity(), asset.id);
                asset.downloadPending = false ;
                asset.hasUpdate = false ;

                int position = adapter.getPositionById(asset.id) ;
                adapter.notifyItemChanged(position);
            }
        })
                .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }) ;

        AlertDialog dialog = builder.create() ;
        dialog.show() ;

    }

    public DownloadsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        binding = FragmentDownloadsBinding.inflate(inflater, container, false);

        // Needs downloads, which onCreate sets before onCreateView runs. Percent here uses integer
        // math: 300 of 1200 bytes gives 30000 / 1200 = 25.
        assets = AssetLoader.loadAssets(getContext()) ;
        for( Asset asset: assets ) {
            asset.downloadPending = downloads.isDownloadActive(asset.id) ;
            if ( asset.downloadPending ) {
                AssetDownloadManager.DownloadProgress progress = downloads.getDownloadProgress(asset.id) ;
                asset.progress = (int)(progress.bytes * 100L / progress.total) ;
            }
        }

        // The adapter keeps no copy of the list; it reads the fragment's assets field on every
        // call.
        adapter = new AssetAdapter(getContext()) ;

        binding.listView.setLayoutManager(new LinearLayoutManager(getContext())) ;
        binding.listView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Starts the download service explicitly when the view is ready.
        getActivity().startService(new Intent(getActivity(), DownloadAssetsService.class)) ;

        // Observed with the view's lifecycle, so updates stop when the view is destroyed. Each
        // non-null value stores the connection state and redraws, so the download and no-wifi
        // icons follow it.
        network = new ConnectionLiveData(getContext().getApplicationContext()) ;
        network.observe(getViewLifecycleOwner(), new Observer<ConnectionLiveData.ConnectionModel>() {
            @Override
            public void onChanged(@Nullable ConnectionLiveData.ConnectionModel connection) {
                if ( connection != null ) {
                    isConnected = connection.isConnected() ;
                    updateUI() ;

                }
            }
        });
    }

    /**
     * Callers include the broadcast receiver and dialog listeners, so the refresh is posted to the
     * UI thread. It is skipped once the fragment has no activity, and the host is cast to
     * MapActivity, so the fragment expects to be shown from that activity.
     */
    void updateUI() {

        MapActivity activity = (MapActivity)getActivity() ;
        if ( activity != null )
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged() ;
                }
            });

    }


    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so service events are handled only while
        // the fragment is started.
        Application.registerReceiverCompat(getActivity(), downloadsReceiver, new IntentFilter(DownloadAssetsService.KEY_BROADCAST_ACTION)) ;
    }

    public void onStop() {
        try {
            // If the receiver was never registered, unregisterReceiver throws; that exception is
            // caught so onStop still reaches super.onStop().
            getActivity().unregisterReceiver(downloadsReceiver);
        } catch (Exception e) {
            // Not registered
        }
        super.onStop();

    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Uses the application instance so the manager is not tied to this fragment's context.
        downloads = AssetDownloadManager.getInstance(Application.getInstance()) ;
        themeManager = ThemeManager.getInstance();
    }

    @Override
    public void onDestroy() {
        // Drops the view binding reference before the fragment is destroyed.
        binding = null;
        super.onDestroy();
        Log.d(TAG, "OnDestroy");
    }

    public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.DownloadViewHolder> {

        private final Context context ;

        public AssetAdapter(Context context) {
            this.context = context ;
        }


        @NonNull
        @Override
        public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // create a new view
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_download_asset, parent, false);

            return new DownloadViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
            // State precedence is downloaded, then pending, then not downloaded. The update button
            // needs both hasUpdate and isDownloaded, and the pending branch hides it again.
            Asset asset = assets.get(position) ;

            holder.title.setText(asset.title);
            holder.subTitle.setText(asset.desc);
            holder.updateBtn.setVisibility(asset.hasUpdate && asset.isDownloaded? View.VISIBLE:View.GONE);


            if ( asset.isDownloaded )
            {
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.deleteBtn.setImageResource(R.drawable.ic_delete_24px);
                holder.progressContainer.setVisibility(View.GONE);
            }
            else if (asset.downloadPending ) {

                holder.updateBtn.setVisibility(View.GONE);
                holder.deleteBtn.setVisibility(View.GONE);
                holder.progressContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(asset.progress);

            }
            else {
                holder.deleteBtn.setVisibility(View.VISIBLE);
                // Shows the download or no-wifi icon for the current connection state;
                // handleDelete also checks isConnected before starting a download.
                holder.deleteBtn.setImageResource( isConnected ? R.drawable.ic_download_48 : R.drawable.ic_no_wifi);
                holder.progressContainer.setVisibility(View.GONE);
            }

            // Listeners are set on every bind because holders are recycled, so each one must
            // capture the asset now at this position.
            holder.deleteBtn.setOnClickListener(view -> handleDelete(asset)) ;
            holder.updateBtn.setOnClickListener(view -> handleUpdate(asset)) ;
            holder.stopDownloadBtn.setOnClickListener(view -> handleStopDownload(asset)) ;
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list has not been loaded.
            return assets != null ? assets.size() : 0 ;
        }

        /**
         * Linear search by id; returns null when no asset matches, which the receiver treats as
         * "ignore".
         */
        public Asset getItemById(String id) {
            for( Asset asset: assets ) {
                if ( asset.id.equals(id) ) return asset ;
            }

            return null ;
        }

        /**
         * Linear search by id for the adapter position; returns -1 when absent.
         */
        public int getPositionById(String id) {
            for( int i=0 ; i<assets.size() ; i++ ) {
                Asset asset = assets.get(i) ;
                if ( asset.id.equals(id) ) return i ;
            }

            return -1 ;
        }


        /**
         * Looks up each row's views once at creation, so binding only sets text, visibility and
         * listeners.
         */
        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            public TextView title, subTitle ;
            public ProgressBar progressBar ;
            public AppCompatImageView deleteBtn, updateBtn, stopDownloadBtn;
            public TextView progressMsg ;
            public LinearLayout progressContainer;


            public DownloadViewHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.title);
                subTitle = itemView.findViewById(R.id.subtitle);
                progressBar = itemView.findViewById(R.id.progress_bar) ;
                deleteBtn = itemView.findViewById(R.id.delete_btn);
                updateBtn = itemView.findViewById(R.id.asset_update_btn);
                stopDownloadBtn = itemView.findViewById(R.id.stop_download_btn);
                progressMsg = itemView.findViewById(R.id.progress_msg) ;
                progressContainer = itemView.findViewById(R.id.progress_bar_container) ;

            }
        }
    }
}
