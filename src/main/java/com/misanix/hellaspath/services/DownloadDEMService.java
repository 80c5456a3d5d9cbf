/*
 * Downloads an archive into the cache folder and unzips it into a dems folder under the data
 * folder, on a thread of its own, while a notification shows progress and offers a stop action.
 * Each onStartCommand either starts a new download thread or, when the intent carries the
 * notification extra, requests a stop. Bound clients can also call stopDownload or set a Listener.
 * The stop request is an AtomicBoolean checked after each read. The static running flag and the
 * KEY_DEM_DOWNLOAD_PENDING preference tell other components whether a download is under way.
 */
package com.misanix.hellaspath.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadDEMService extends Service {

    static final String TAG = "DownloadDEMService" ;
    static final String NOTIFICATION_CHANNEL_ID = "download-dems";
    static final String NOTIFICATION_CHANNEL_DESCRIPTION = "download-dems";


    /**
     * Preference set to true while a download runs and cleared on finish, stop, failure and
     * service creation.
     */
    public static final String KEY_DEM_DOWNLOAD_PENDING = "dem_download_pending" ;

    SharedPreferences prefs;
    /**
     * Static and volatile so that isRunning() can be read from any thread without binding.
     */
    static volatile boolean running = false ;

    private final IBinder binder = new LocalBinder();

    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "snf";

    public interface Listener {
        void onDownloadStarted() ;
        void onDownloadFinished() ;
        void onDownloadStopped() ;
        void onDownloadFailed() ;
        void onDownloadProgress(long current, long total) ;
    }

    Listener listener = null ;
    /**
     * Written by stopDownload and the notification stop action, read by the download loop on
     * another thread.
     */
    private AtomicBoolean shouldStop = new AtomicBoolean(false);
    Thread thread = null ;


    public class LocalBinder extends Binder {
        public DownloadDEMService getService() {
            return DownloadDEMService.this;
        }
    }

    public void stopDownload() {
        shouldStop.set(true);
    }

    public static boolean isRunning() {
        return running ;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(Listener l) { listener = l; }

    /**
     * Blocks until done. When started through onStartCommand it runs on that method's thread, so
     * listener callbacks arrive there. It streams the archive to the cache file, then unzips it
     * unless a stop was requested.
     */
    public void startDownload()  {

        running = true ;
        shouldStop.set(false);
        onDownloadStarted();

        Context ctx = getApplicationContext() ;

        File cachedFile = new File(Application.getCacheFolder(ctx), "dems.zip") ;
        File destDir = new File(Application.getDataFolder(ctx), "dems") ;
        destDir.mkdirs();

        prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, true).apply();

        try {

            Log.i(TAG, "Downloading: https://dem-server.example/data/dems.zip");

            // A total of 0 shows an indeterminate progress bar while the connection is made.
            onProgressUpdate(0, 0) ;

            URL url = new URL("https://dem-server.example/data/dems.zip");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Failed to connect");

            // getContentLength returns -1 when the server sends no length.
            long len = connection.getContentLength();

            InputStream is = new BufferedInputStream(connection.getInputStream());
            OutputStream os = new FileOutputStream(cachedFile.getAbsolutePath(), false);
            byte[] buf = new byte[8192] ;
            long sum = 0 ;
            long diff = 0 ;

            while (true) {
                int cnt = is.read(buf) ;
                if (cnt == -1) break;

                // Checked after every read, so a stop takes effect within one buffer and the chunk
                // just read is not written.
                if ( shouldStop.get()) break;

                sum += cnt ;
                os.write(buf, 0, cnt);
                diff += cnt ;
                // Reports only after more than 1 MiB since the last report: if each read fills the
                // 8192-byte buffer, 128 reads reach exactly 1048576, so the 129th read triggers
                // the report.
                if ( diff > 1024*1024 ) {
                    onProgressUpdate(sum, len) ;
                    diff = 0 ;
                }

                Log.i(TAG, String.format("%d %d", sum, len));
            }

            os.flush();
            os.close();
            is.close();
            connection.disconnect();

            // A stopped download leaves a partial archive behind and is not unzipped.
            if ( shouldStop.get()) {
                 clearNotification();

                onDownloadStopped();
            } else {
                showNotification(getResources().getString(R.string.unziping_file), 0, 0);

                FileUtil.unzip(new BufferedInputStream(new FileInputStream(cachedFile)), destDir, null);

                clearNotification();

                onDownloadFinished();
            }

            // Only schedules deletion for when the VM exits.
            cachedFile.deleteOnExit();
            running = false ;
        } catch (Exception e) {

            e.printStackTrace();
            clearNotification();
            onDownloadFailed();
            prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, false).apply();
            running = false ;
            stopSelf();
        }


    }


    /**
     * Posts or replaces notification id 0, the same id that clearNotification cancels. The stop
     * action restarts this service with EXTRA_STARTED_FROM_NOTIFICATION, which onStartCommand
     * treats as a stop request.
     */
    private void showNotification(String msg, long count, long total) {

        Intent restartIntent = new Intent(this, DownloadDEMService.class);
        restartIntent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        PendingIntent stopIntent ;

        // FLAG_IMMUTABLE exists from API 23; FLAG_UPDATE_CURRENT keeps any existing PendingIntent
        // but replaces its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopIntent = PendingIntent.getService(this, 0, restartIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
            stopIntent = PendingIntent.getService(this, 0, restartIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setTicker(msg)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.hellaspath))
                .setContentText(msg)
                .setOngoing(true)
                .addAction(R.drawable.ic_stop, getResources().getString(R.string.stop_downloading), stopIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        if (total == 0)
            builder.setProgress((int)total, (int)count, true);
        else
            builder.setProgress((int)total, (int)count, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }


        notificationManager.notify(0, builder.build());
    }

    private NotificationManager notificationManager ;

    private void clearNotification() {
        notificationManager.cancel(0);
    }

    @Override
    public void onCreate()  {

        // Notification channels exist from API 26; the channel is created only when it isn't
        // already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                // The user-visible name of the channel.
                CharSequence name = NOTIFICATION_CHANNEL_ID;
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

                notificationManager.createNotificationChannel(mChannel);
            }
        } else {
            notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A newly created service has no download running, so a pending flag saved earlier is
        // cleared.
        prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, false).apply();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

       Log.i(TAG, "Received start id " + startId + ": " + intent);

        boolean startFromNotif = intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false) ;

        // The stop action sets shouldStop for the running loop and stops the service without
        // starting another thread.
        if ( startFromNotif ) {
            Log.d(TAG, "Stop pressed") ;

            stopSelf() ;
            shouldStop.set(true);

            return START_NOT_STICKY ;
        }

        // Every other start launches a new download thread.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();

        return super.onStartCommand(intent, flags, startId);
    }

    public void onDownloadStarted() {
        prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, true).apply();

        if ( listener != null ) listener.onDownloadStarted();
    }

    public void onDownloadFinished() {
        prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, false).apply();

        if ( listener != null ) listener.onDownloadFinished();
        stopSelf();
    }

    public void onDownloadStopped() {
        prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, false).apply();

        if ( listener != null ) listener.onDownloadStopped();
        stopSelf();
    }

    public void onDownloadFailed() {
        prefs.edit().putBoolean(KEY_DEM_DOWNLOAD_PENDING, false).apply();

        if ( listener != null ) listener.onDownloadFailed();
        stopSelf();
    }

    /**
     * Logs, updates the notification and notifies the listener; total is the content length, so it
     * may be 0 or -1.
     */
    public void onProgressUpdate(long curr, long total) {

        Log.i(TAG, String.format("%d %d", curr, total));


        showNotification(getResources().getString(R.string.downloading_dem_database), curr, total);

        if ( listener != null ) listener.onDownloadProgress(curr, total);
    }
}
