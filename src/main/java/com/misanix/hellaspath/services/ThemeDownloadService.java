/*
 * Background service that downloads a remote theme whose URI arrives as the intent data. It wraps
 * the URI in a single DownloadableFile aimed at "themes/remote/" and hands it to Downloader, with
 * the data folder as root and the cache folder as working space. Downloader reports back through
 * this class's callback methods. Each callback except onDownloadFinished turns into a broadcast,
 * and success also records its time in the default shared preferences.
 */
package com.misanix.hellaspath.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.DownloadableFile;
import com.misanix.hellaspath.utils.Downloader;

import java.io.File;
import java.util.ArrayList;

public class ThemeDownloadService extends IntentService implements Downloader.DownloadCallback {

    /**
     * The action strings below are prefixed with this class name, so receivers can filter on
     * actions specific to this service.
     */
    public static final String TAG = ThemeDownloadService.class.getSimpleName() ;

    // General broadcast message used for reporting download status
    public static final String ACTION_PROGRESS_UPDATE = TAG + ".progress";
    public static final String ACTION_MSG = TAG + ".msg";
    public static final String ACTION_INSTALL_FAILED = TAG + ".failed";
    public static final String ACTION_INSTALL_FINISHED = TAG + ".finished";

    /**
     * Holds the epoch-millisecond time written by onSuccess.
     */
    public static final String KEY_LAST_UPDATE = "app.last_update";

    // One of the above broadcast messages can be accompanied with (progress, msg or reason) data
    public static final String KEY_PROGRESS_PERCENT = "progress_perc";
    public static final String KEY_MSG = "msg";

    SharedPreferences prefs ;

    public ThemeDownloadService() {
        super("ThemeDownloadService");

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService calls onCreate before any onHandleIntent, so prefs is set before onSuccess
        // can use it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the intent has no data, downloadUri.toString() throws inside the try below, and the
        // failure is only printed.
        Uri downloadUri = intent.getData();

        Context ctx = getApplicationContext();

        File root = Application.getDataFolder(ctx);
        File tmpDir = Application.getCacheFolder(ctx);


        try {

            // Passes the full URI, its last path segment and the folder "themes/remote/" to the
            // DownloadableFile. The same remote_theme string is used for both text arguments.
            DownloadableFile theme = new DownloadableFile("remote-theme", "theme", downloadUri.toString(), null, downloadUri.getLastPathSegment(), "themes/remote/", -1L, getString(R.string.remote_theme), getString(R.string.remote_theme));
            ArrayList<DownloadableFile> downloads = new ArrayList<>() ;
            downloads.add(theme);

            new Downloader(downloads, root, tmpDir, this).startDownload();

        } catch (Exception e) {
            e.printStackTrace() ;
        }
    }

    @Override
    public void onStartDownload(DownloadableFile f) {
        // The file's desc field is formatted into the "downloading" string and sent with
        // ACTION_MSG.
        String msg = getApplicationContext().getString(R.string.downloading, f.desc);

        Intent intent = new Intent();
        intent.setAction(ACTION_MSG);
        intent.putExtra(KEY_MSG, msg);

        sendBroadcast(intent);
    }

    @Override
    public void onDownloadFinished(DownloadableFile f) {

    }

    @Override
    public void onError(DownloadableFile f, String reason) {
        // The reason travels under KEY_MSG, the same extra key that ACTION_MSG uses.
        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_FAILED);
        intent.putExtra(KEY_MSG, reason);

        sendBroadcast(intent);
    }

    @Override
    public void onServerError() {
        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_FAILED);
        // Server errors share the ACTION_INSTALL_FAILED action with other failures and differ only
        // in the message text.
        intent.putExtra(KEY_MSG, getResources().getString(R.string.connectivity_error_msg));

        sendBroadcast(intent);
    }

    @Override
    public void onProgressUpdate(DownloadableFile f, long progress, long max) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PROGRESS_UPDATE);

        // Converts bytes to a whole percentage: progress 512 of max 2048 gives 25.0, sent as 25,
        // and the int cast truncates 99.9 to 99.
        intent.putExtra(KEY_PROGRESS_PERCENT, (int)(progress * 100.0/max));
        sendBroadcast(intent);
    }

    @Override
    public void onSuccess() {
        // The timestamp is saved before the finished broadcast goes out.
        prefs.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();

        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_FINISHED);
        sendBroadcast(intent);

        Log.i(TAG, "Finished");
    }
}
