/*
 * Downloads one offline map as a WorkManager job and reports progress to observers and to a
 * foreground notification. doWork reads the map id from the input data and finds that map in the
 * list from OfflineMapsManager. It wraps the match in a DownloadableFile and runs a Downloader
 * into the preferred storage and cache folders, with this worker as the Downloader's callback. The
 * progress callbacks publish Data and post a notification under id 0, and onSuccess cancels that
 * same id. The constructor makes sure the "downloads" channel exists on Android O and later before
 * any notification is built.
 */
package com.misanix.hellaspath.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.DownloadableFile;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.utils.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The worker is also the Downloader.DownloadCallback, so it receives its own download events
 * during doWork.
 */
public class DownloadMapWorker extends Worker implements Downloader.DownloadCallback {

    /**
     * Observers read an int percentage from 0 to 100 under TAG_PROGRESS_PERC, and the file
     * description under TAG_PROGRESS_FILE once a download starts.
     */
    public static final String TAG_PROGRESS_PERC = "progress.perc";
    public static final String TAG_PROGRESS_FILE = "progress.file";

    /**
     * doWork reads the map id from the worker's input data under this key.
     */
    public static final String KEY_MAP_ID = "id";
    public static final String KEY_MAP_STORAGE = "storage";
    public static final String KEY_LAST_UPDATE = "app.last_update";

    SharedPreferences prefs;
    Context ctx;
    NotificationManager notificationManager;
    /**
     * This matches the literal "downloads" used when the channel is created and when the builder
     * is made, so all three refer to one channel.
     */
    static final String NOTIFICATION_CHANNEL_ID = "downloads";
    static final String NOTIFICATION_CHANNEL_DESCRIPTION = "downloads";
    private List<OfflineMapsManager.MapAsset> offlineMaps;


    public DownloadMapWorker(Context context, WorkerParameters params) {
        super(context, params);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ctx = getApplicationContext();


        // A channel is created with high importance only when the lookup returns null, so later
        // worker instances reuse the existing channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the notification manager:
            notificationManager = ctx.getSystemService(NotificationManager.class);

            // Android O requires a Notification Channel.

            NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (channel == null) // Create the NotificationChannel
            {
                CharSequence name = NOTIFICATION_CHANNEL_DESCRIPTION;
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel("downloads", name, importance);
                notificationManager.createNotificationChannel(channel);
            }
        } else notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds an ongoing notification with a determinate progress bar and a cancel action, wrapped
     * as ForegroundInfo. Progress and max are cast to int for setProgress.
     */
    @NonNull
    private ForegroundInfo showNotification(String title, long progress, long max) {

        String msg = ctx.getString(R.string.download_map_file, title);

        // The cancel intent targets this work request's id, so the action cancels this download
        // and no other work.
        PendingIntent intent = WorkManager.getInstance(ctx).createCancelPendingIntent(getId());

        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, "downloads")
                .setSmallIcon(R.drawable.ic_hellaspath_nc)  // the status icon
                .setTicker(msg)  // the status text
                .setWhen(System.currentTimeMillis())  // the time stamp
                .setContentTitle(ctx.getString(R.string.hellaspath)) // the label of the entry
                .setContentText(msg)  // the contents of the entry
                .addAction(R.id.cancel_act, ctx.getString(R.string.cancel), intent)
                .setOngoing(true)
                .setProgress((int)max, (int)progress, false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                    .setGroup("My group").setGroupSummary(false);
            b.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Notification notification = b.build();

        // Id 0 is also the id that clearNotification cancels, so both methods address the same
        // notification.
        return new ForegroundInfo(0, notification);

    }

    private void clearNotification() {

        notificationManager.cancel(0);
    }


    /**
     * Returns failure when the id matches no known map, when the Downloader reports false, or when
     * any exception is thrown. Otherwise it returns success.
     */
    @NonNull
    @Override
    public Result doWork() {

        String id = getInputData().getString(KEY_MAP_ID);
        Context context = getApplicationContext();

        File prefFolder = Application.getPreferedStorageFolder();
        File cacheFolder = Application.getCacheFolder(context);

        OfflineMapsManager manager = OfflineMapsManager.getInstance(context);

        offlineMaps = manager.loadOfflineMaps();

        DownloadableFile mapFile = null;

        // The loop does not stop at a match, so if several maps share an id the last one is used.
        for ( OfflineMapsManager.MapAsset map : offlineMaps ) {
            if ( map.id.equals(id) ) {
                mapFile = new DownloadableFile( id, "map", map.downloadUrl, map.localFileName, map.downloadFileName,
                        map.unzipFolder, 0, map.title, map.desc );
            }
        }

        // An unknown or missing id fails here before any Downloader is created.
        if ( mapFile == null )
            return Result.failure();

        List<DownloadableFile> resourcesFiles = new ArrayList<>();
        resourcesFiles.add( mapFile );

        Downloader d = null;
        try {
            d = new Downloader(resourcesFiles, prefFolder, cacheFolder, this);
            // This call runs the download on the worker thread, and its boolean result becomes the
            // work Result.
            boolean st = d.startDownload();

            if ( st )
                return Result.success();
            else return Result.failure();
        } catch ( Exception e ) {
            e.printStackTrace();
            return Result.failure();
        }

    }

    @Override
    public void onError(DownloadableFile file, String error) {

    }

    @Override
    public void onStartDownload(DownloadableFile file) {
        Data.Builder data = new Data.Builder();
        data.putString(TAG_PROGRESS_FILE, file.desc);
        setProgressAsync(data.build());
    }

    /**
     * The percentage is computed in double before the int cast to avoid integer division. For
     * example, progress 512 of max 2048 gives 25. Each update also re-posts the foreground
     * notification.
     */
    @Override
    public void onProgressUpdate(DownloadableFile file, long progress, long max) {
        Data.Builder data = new Data.Builder();
        data.putInt(TAG_PROGRESS_PERC, (int)(100 * progress/(double)max));
        setForegroundAsync(showNotification(file.title, progress, max));
        setProgressAsync(data.build());
    }

    @Override
    public void onDownloadFinished(DownloadableFile file) {

    }

    @Override
    public void onServerError() {

    }

    /**
     * Removes the progress notification posted under id 0.
     */
    @Override
    public void onSuccess() {
        clearNotification();
    }
}
