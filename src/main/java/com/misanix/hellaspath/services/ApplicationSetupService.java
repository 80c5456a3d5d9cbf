/*
 * Installs or updates app data in the background. It asks UpdatesDownloader for the files to fetch
 * and hands them to a Downloader, which reports back through this class's callbacks. Each callback
 * becomes a broadcast carrying a message or a percentage under the KEY_ extras. The version of
 * each file and the finish time go into the default shared preferences. An empty update list is
 * reported as a connectivity error.
 */
package com.misanix.hellaspath.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.DownloadableFile;
import com.misanix.hellaspath.model.UpdatesDownloader;
import com.misanix.hellaspath.utils.Downloader;

import java.io.File;
import java.util.ArrayList;

public class ApplicationSetupService extends IntentService implements Downloader.DownloadCallback {

    public static final String KEY_MSG = "msg";
    public static final String KEY_PROGRESS_PERCENT = "progress_perc";
    public static final String KEY_LAST_UPDATE = "app.last_update";

    public static final String TAG = "ApplicationSetupService";

    public static final String ACTION_PROGRESS_UPDATE = TAG + ".progress";
    public static final String ACTION_MSG = TAG + ".msg";
    public static final String ACTION_INSTALL_FAILED = TAG + ".failed";
    public static final String ACTION_INSTALL_FINISHED = TAG + ".finished";

    /**
     * Set in onCreate, which runs before onHandleIntent, so the callbacks can use it.
     */
    SharedPreferences prefs ;

    public ApplicationSetupService() {
        super("ApplicationSetupService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UpdatesDownloader updates = new UpdatesDownloader(getApplicationContext());
        ArrayList<DownloadableFile> files = updates.fetchUpdates() ;
        if ( !files.isEmpty() ) {
            Context ctx = getApplicationContext();

            File destDir = Application.getDataFolder(ctx) ;
            File cacheDir = Application.getCacheFolder(ctx) ;
            try {
                Downloader downloader = new Downloader(files, destDir, cacheDir, this);
                downloader.startDownload();
            }
            catch ( Exception e ){
                e.printStackTrace();
                onError(null, e.toString());
            }
        } else
            onServerError();
    }

    @Override
    public void onStartDownload(DownloadableFile info) {

        Context ctx = getApplicationContext();

        String msg = ctx.getString(R.string.downloading, info.desc);
        Intent intent = new Intent();
        intent.setAction(ACTION_MSG);
        intent.putExtra(KEY_MSG, msg);
        sendBroadcast(intent);
    }

    @Override
    public void onError(DownloadableFile info, String error) {

        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_FAILED);
        intent.putExtra(KEY_MSG, error);
        sendBroadcast(intent);
    }

    @Override
    public void onServerError() {
        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_FAILED);
        String msg = getResources().getString(R.string.connectivity_error_msg);
        intent.putExtra(KEY_MSG, msg);
        sendBroadcast(intent);
    }

    @Override
    public void onProgressUpdate(DownloadableFile info, long downloaded, long total) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PROGRESS_UPDATE);

        // Computed in double so that integer division doesn't cut the ratio to 0; for example, 512
        // of 2048 bytes gives 25.
        int prg = (int)( ((double)downloaded)*100.0/((double)total) );
        intent.putExtra(KEY_PROGRESS_PERCENT, prg);
        sendBroadcast(intent);
    }

    @Override
    public void onDownloadFinished(DownloadableFile info) {
        // Saves each completed file's version under a key built as version_, then the type, an
        // underscore and the id.
        prefs.edit().putLong("version_" + info.type + "_" + info.id, info.version).apply();
    }

    @Override
    public void onSuccess() {

        // Stores the completion time in epoch milliseconds.
        prefs.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis() ).apply();

        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_FINISHED);
        sendBroadcast(intent);
        Log.i(TAG, "Finished");
    }

}
