/*
 * A bottom sheet that lists downloadable assets read from a bundled downloads.xml and shows each
 * one as downloaded, downloading with progress, ready to download, or unavailable offline. The
 * user can start, cancel, delete or update assets from the list. onCreate must run before
 * onCreateView, because loading the list asks the download manager which assets are active.
 * onViewCreated starts the download service and tracks connectivity in isConnected. Between
 * onStart and onStop, a broadcast receiver applies service events to the shared Asset objects and
 * refreshes the Adapter, which renders straight from the fragment's assets list and isConnected
 * flag.
 */
package com.misanix.hellaspath.activities;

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
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentDownloadsBinding;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.model.ThemeManager;
import com.misanix.hellaspath.model.UpdatesManager2;
import com.misanix.hellaspath.services.DownloadAssetsService;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.ConnectionLiveData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DownloadsFragment extends BottomSheetDialogFragment {

    private FragmentDownloadsBinding binding;

    /**
     * The same Asset instances are read by the Adapter and changed by the receiver and click
     * handlers, so a change shows up once the list is notified.
     */
    List<Asset> assets ;
    Adapter adapter;

    ConnectionLiveData network ;
    /**
     * Set by the connectivity observer; starts false, so until the first callback, assets that are
     * not downloaded or pending show the offline icon.
     */
    boolean isConnected = false ;
    SharedPreferences prefs;

    AssetDownloadManager downloads ;

    static final String TAG = "DownloadsFragment";
    ThemeManager themeManager;

    private class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public ProgressBar progressBar;
        public AppCompatImageView deleteBtn;
        public AppCompatImageView updateBtn;

    }


    /**
     * Per-row state. bytes stays null when the XML has no totalBytes, and progress holds a
     * percentage from 0 to 100 for the row's progress bar.
     */
    static class Asset {
        public String title ;
        public String desc ;
        public String id ;
        public String unzipFolder ;
        public String localFileName ;
        public String downloadFileName;
        public Long bytes;
        public String url ;
        public boolean downloadPending = false ;
        public int progress = 0 ;
        public boolean isDownloaded = false ;
        public boolean hasUpdate = false ;
    }

    /**
     * getElementsByTagName searches every descendant, so this returns the trimmed text of the
     * first matching element at any depth, or null when there is none.
     */
    static String getXMLChildElementText(Element parent, String name) {
        NodeList n = parent.getElementsByTagName(name);
        if (n == null || n.getLength() == 0) return null ;

        return n.item(0).getTextContent().trim() ;
    }

    /**
     * Builds one Asset per file element under the first resources element and sets its flags from
     * three sources: the update set, the download manager's active set, and the files in storage.
     */
    List<Asset> loadAssets(Context ctx) {
        List<Asset> assets = new ArrayList<>() ;

        File folder = Application.getPreferedStorageFolder() ;

        Set<String> updates = UpdatesManager2.getInstance(ctx).checkAssetsUpdates() ;

        InputStream inputStream ;

        // If the bundled file cannot be opened, the sheet simply shows an empty list.
        try {
            inputStream = ctx.getResources().getAssets().open("downloads.xml");
        } catch (IOException e) {
            return assets ;
        }

        try {
            Element root = (Element) (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)).getElementsByTagName("resources").item(0);

            NodeList n = root.getElementsByTagName("file");
            for (int i = 0; i < n.getLength(); i++) {
                Node fileNode = n.item(i);
                if (fileNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element fileElement = (Element) fileNode;

                    String id = fileElement.getAttribute("id");

                    String fileName = getXMLChildElementText(fileElement, "localFileName");
                    String downloadFileName = getXMLChildElementText(fileElement, "downloadFileName") ;
                    String unzipFolder = getXMLChildElementText(fileElement, "unzipFolder") ;
                    String url = getXMLChildElementText(fileElement, "downloadUrl");
                    String desc = getXMLChildElementText(fileElement, "desc");
                    String title  = getXMLChildElementText(fileElement, "title");
                    String totalBytesStr  = getXMLChildElementText(fileElement, "totalBytes");
                    // A missing totalBytes element leaves bytes null; the value is passed on as is
                    // in each DownloadRequest.
                    Long totalBytes = totalBytesStr != null ? Long.valueOf(totalBytesStr) : null ;

                    Asset asset = new Asset() ;

                    asset.bytes = totalBytes ;
                    asset.id = id ;
                    asset.unzipFolder = unzipFolder ;
                    asset.url = url ;
                    asset.localFileName = fileName ;
                    asset.downloadFileName = downloadFileName ;
                    asset.title = title ;
                    asset.desc = desc ;

                    asset.hasUpdate = updates.contains(id) ;

                    // Uses the downloads field set in onCreate, so this method must not run before
                    // onCreate.
                    boolean inDownloads = downloads.isDownloadActive(id) ;
                    File f = fileName != null ? new File(folder, fileName) : null ;

                    // A file that exists but is still being downloaded counts as pending, not
                    // downloaded. For example, when map.zip is present and id "m1" is active,
                    // isDownloaded is false and downloadPending is true.
                    asset.isDownloaded =  f != null && f.exists() &&  !inDownloads;

                    asset.downloadPending = inDownloads ;

                    assets.add(asset) ;
                }
            }

        } catch (IOException | ParserConfigurationException | SAXException ex) {
        }

        // A parse failure is caught silently and returns only the assets added before the failure.
        return assets ;

    }

    /**
     * When unzipFolder is set, the whole extracted folder is removed; otherwise only localFileName
     * is removed. If deleteDirectory throws, the flags are left as they were and the list is not
     * refreshed.
     */
    void deleteAsset(Asset asset) {
        try {
            // deleteQuietly never throws, so the catch below can only come from deleteDirectory.
            if ( asset.unzipFolder != null )
                FileUtils.deleteDirectory(new File(Application.getPreferedStorageFolder(), asset.unzipFolder));
            else
                FileUtils.deleteQuietly(new File(Application.getPreferedStorageFolder(), asset.localFileName));
            asset.isDownloaded = false ;
            asset.hasUpdate = false ;
            updateUI() ;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentDownloadsBinding.inflate(inflater, container, false);

        // Loaded once per view creation; afterwards, rows change only through the receiver, click
        // handlers and deleteAsset.
        assets = loadAssets(getContext()) ;

        adapter = new Adapter(getContext()) ;

        binding.listView.setAdapter(adapter);

        return binding.getRoot();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The service is started before any row can request a download, so its broadcasts can
        // begin reaching the receiver registered in onStart.
        getActivity().startService(new Intent(getActivity(), DownloadAssetsService.class)) ;

        network = new ConnectionLiveData(getContext().getApplicationContext()) ;
        // Bound to the view lifecycle, so updates stop once the view is destroyed; a null model is
        // ignored and keeps the last known state.
        network.observe(getViewLifecycleOwner(), new Observer<ConnectionLiveData.ConnectionModel>() {
            @Override
            public void onChanged(ConnectionLiveData.ConnectionModel isConnected) {
                if ( isConnected != null ) {
                    DownloadsFragment.this.isConnected = isConnected.isConnected() ;
                    updateUI() ;
                }
            }
        });

    }

    /**
     * Posts the refresh to the UI thread so it is safe to call from any thread. It does nothing
     * when the fragment is detached, because getActivity returns null.
     */
    void updateUI() {
        MapActivity activity = ((MapActivity) getActivity()) ;
        if (activity == null) return ;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Events are told apart by the integer "event" extra, with -1 when the extra is absent. An
     * intent without an id, or with an id not in this list, is dropped before any event is
     * handled.
     */
    BroadcastReceiver downloadsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null ) return ;

            int event = intent.getIntExtra("event", -1) ;
            String assetId = intent.getStringExtra("id") ;

            if ( assetId == null ) return ;

            Asset asset = adapter.getItemById(assetId) ;
            if (asset == null) return ;

            // Marks the row pending and resets its bar, so progress starts from 0.
            if (event == 0 ) {
                asset.downloadPending = true ;
                asset.progress = 0 ;
                updateUI() ;
            } else if (event == 4) {
                // For example, bytes 2,500,000 and total 10,000,000 give a progress of 25.
                long bytesTotal = intent.getLongExtra("bytes", 0);
                long totalBytes = intent.getLongExtra("total", 0) ;
                asset.downloadPending = true ;
                asset.isDownloaded = false ;
                asset.progress = (int) (bytesTotal * 100.0 / totalBytes) ;

                // getItemById has already found this id, so the index found here is that asset's
                // real position.
                int index = adapter.getIndexById(assetId) ;

                // child views exist only for the visible rows
                View itemView = binding.listView.getChildAt(index - binding.listView.getFirstVisiblePosition()) ;
                // Only the bar of a visible row is changed, rather than rebinding every row on
                // each progress tick. Rows that are off screen pick up asset.progress when getView
                // binds them again.
                if ( itemView != null ) {

                    ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                    progressBar.setProgress(asset.progress);
                }


            } else if (event == 2) {

            } else if (event == 1) {
                asset.downloadPending = false ;
                asset.isDownloaded = true ;
                asset.progress = 0 ;
                updateUI() ;
            } else if (event == 3) {
                // The row is first set as downloaded. When is_update is false, deleteAsset then
                // removes the files and resets isDownloaded and hasUpdate.
                asset.downloadPending = false ;
                asset.isDownloaded = true ;
                asset.progress = 0 ;

                boolean isUpdate = intent.getBooleanExtra("is_update", false) ;
                if ( !isUpdate ) {
                    deleteAsset(asset);
                }
                else
                    asset.hasUpdate = true ;

                updateUI() ;
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so broadcasts only reach the fragment while it is
        // started.
        Application.registerReceiverCompat(getActivity(), downloadsReceiver,
                new IntentFilter(DownloadAssetsService.KEY_BROADCAST_ACTION));

    }

    @Override
    public void onStop() {
        // unregisterReceiver throws when the receiver is not registered; any such failure is
        // ignored so that super.onStop still runs.
        try {
            getActivity().unregisterReceiver(downloadsReceiver);
        }
        catch (Exception e) {
        }

        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Gets the download manager from the application context rather than the fragment, so it
        // is not tied to this fragment's lifetime.
        downloads = AssetDownloadManager.getInstance(Application.getInstance()) ;

        themeManager = ThemeManager.getInstance() ;
    }

    @Override
    public void onDestroy() {
        // Clears the view binding. The receiver that uses binding.listView has already been
        // unregistered in onStop, which comes before onDestroy.
        binding = null;
        super.onDestroy();

        Log.d(DownloadsFragment.TAG, "OnDestroy") ;
    }

    public class Adapter extends BaseAdapter {

        LayoutInflater inflater ;
        Context context ;

        public Adapter(Context ctx) {
            context = ctx ;
            inflater = LayoutInflater.from(ctx) ;
        }

        @Override
        public int getCount() {
            return assets.size();
        }

        /**
         * Returns 0 when no id matches, which is the same as the first row.
         */
        int getIndexById(String id) {
            for(int i=0 ; i<assets.size() ; i++ )
                if ( assets.get(i).id.equals(id) ) return i ;
            return 0 ;

        }

        /**
         * A linear search over the list, returning null for unknown ids; the receiver relies on
         * that null to ignore events for assets it does not show.
         */
        public Asset getItemById(String id) {
            for(Asset a: assets)
                if ( a.id.equals(id) ) return a ;
            return null ;
        }

        @Override
        public Object getItem(int i) {
            // Returns null and the ListView does not use it; rows are looked up with assets.get
            // and getItemById instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Uses the view holder pattern: a recycled row keeps its ViewHolder in the view tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {

            ViewHolder holder;

            if (itemView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.list_item_download_asset, viewGroup, false);

                holder.title = (TextView) itemView.findViewById(R.id.title);
                holder.subTitle = (TextView) itemView.findViewById(R.id.subtitle);
                holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                holder.deleteBtn = (AppCompatImageView) itemView.findViewById(R.id.delete_btn) ;
                holder.updateBtn = (AppCompatImageView) itemView.findViewById(R.id.asset_update_btn) ;
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            final Asset asset = assets.get(i);

            holder.title.setText(asset.title) ;
            holder.subTitle.setText(asset.desc) ;
            // The update button shows only for an asset that is both downloaded and flagged in the
            // update set.
            holder.updateBtn.setVisibility((asset.hasUpdate && asset.isDownloaded) ? View.VISIBLE : View.GONE) ;

            // Checks are made in order: downloaded, then pending, then online, then offline. For
            // example, an asset that is downloaded and still marked pending shows the delete icon
            // and no progress bar.
            if ( asset.isDownloaded ) {
                holder.deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_24px)) ;
                holder.progressBar.setVisibility(View.GONE) ;
            }
            else if ( asset.downloadPending ) {
                holder.deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_outline_cancel_24px)) ;
                holder.progressBar.setVisibility(View.VISIBLE) ;
                holder.progressBar.setProgress(asset.progress) ;
            }
            else if ( isConnected ) {
                holder.deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_48)) ;
                holder.progressBar.setVisibility(View.GONE) ;
            }
            else {
                holder.deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_wifi)) ;
                holder.progressBar.setVisibility(View.GONE) ;
            }

            // The listener is set again on every bind, because a recycled row may now show a
            // different asset. Its branches follow the same order as the icon choice above.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( asset.downloadPending ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.cancel_map_download_question) ;
                        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The row stays pending until the service broadcasts a later event
                                // for this id.
                                DownloadAssetsService.cancelDownload(getContext(), asset.id) ;

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    else if ( asset.isDownloaded  ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.delete_asset_question) ;
                        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                deleteAsset(asset);

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if ( isConnected ) {

                        // Passes false in the boolean slot; the update button's request passes
                        // true in the same slot.
                        DownloadRequest req = new DownloadRequest(asset.id, asset.title, asset.url, asset.localFileName, asset.downloadFileName, asset.unzipFolder, false, asset.bytes) ;

                        DownloadAssetsService.startDownload(getActivity(), req) ;
                    }
 }
            }) ;

            holder.updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                            .setMessage(R.string.update_map_question)
                            .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    DownloadRequest req = new DownloadRequest(asset.id, asset.title, asset.url, asset.localFileName, asset.downloadFileName, asset.unzipFolder, true, asset.bytes) ;

                                    DownloadAssetsService.startDownload(getActivity(), req) ;

                                    // The row is set to pending and its update button hidden at
                                    // once, without waiting for the service's first broadcast.
                                    asset.downloadPending = true ;
                                    asset.hasUpdate = false ;

                                    notifyDataSetChanged() ;
                                }
                            }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }) ;

            return itemView ;
        }
    }
}
