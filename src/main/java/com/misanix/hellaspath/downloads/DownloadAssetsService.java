/*
 * Runs asset downloads as an Android foreground service. Start intents carry a JSON
 * DownloadRequest, which is registered with the shared AssetDownloadManager and submitted as a
 * DownloadTask to a background thread pool. Each task opens an HTTP connection and then streams
 * the body into a file, unzips it into a folder, or, for an update, stages it in the cache folder
 * before installing it into storage. Progress and status go back to the manager, into one
 * notification, and out as broadcast intents tagged with an event code. Success, failure and
 * cancel events each check whether any downloads are still active, and if none are, the service
 * leaves the foreground and stops itself.
 */
package com.misanix.hellaspath.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAssetsService extends Service {

    private static final String TAG = "DownloadAssetsService";
    private static final int NOTIFICATION_ID = 10;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 100;
    static final String NOTIFICATION_CHANNEL_ID = "downloads";
    static final String NOTIFICATION_CHANNEL_DESCRIPTION = "downloads";
    /**
     * Core and maximum sizes are equal, so at most one worker per available processor runs at a
     * time, and further tasks wait in the unbounded LinkedBlockingQueue.
     */
    private static final int CORE_POOL_SIZE = NUMBER_OF_CORES;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Receivers filter on this action and read the id, event, is_update, bytes and total extras
     * that postEvent fills in.
     */
    public static final String KEY_BROADCAST_ACTION = DownloadAssetsService.class.getCanonicalName() + ".broadcast";

    /**
     * These codes travel in the "event" extra, and only the progress event carries nonzero bytes
     * and total.
     */
    public static final int KEY_EVENT_STARTED = 0;
    public static final int KEY_EVENT_FINISHED = 1;
    public static final int KEY_EVENT_FAILED = 2;
    public static final int KEY_EVENT_CANCELED = 3;
    public static final int KEY_EVENT_PROGRESS = 4;


    BlockingQueue<Runnable> queue;
    ThreadPoolExecutor downloadThreadPool;
    ThreadFactory backgroundPriorityThreadFactory;
    /**
     * Maps a request id to the Future returned by submit, which cancel() uses both to interrupt a
     * running task and to pull a queued one out of the pool queue.
     */
    HashMap<String, Future<?>> tasks;
    /**
     * Keeps each request's isUpdate flag so that a task canceled before it ever runs can still
     * report the right flag.
     */
    HashMap<String, Boolean> updates = new HashMap<>();

    /**
     * Assigned in onCreate and read by the tasks and the notification builders, so onCreate must
     * run before any of them.
     */
    private static AssetDownloadManager downloadManager = null;

    File installDir, downloadDir;

    NotificationManager notificationManager;

    static Gson gson = new Gson();

    /**
     * Rebuilds the notification from the manager's current counts and reposts it under the
     * foreground id, which replaces the previous one.
     */
    private void updateNotification() {
        Notification notification = getNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void postEvent(String id, long bytes, long total, int what, boolean is_update) {

        Intent localIntent = new Intent(KEY_BROADCAST_ACTION);
        localIntent.putExtra("id", id);
        localIntent.putExtra("event", what);
        localIntent.putExtra("is_update", is_update);
        localIntent.putExtra("bytes", bytes);
        localIntent.putExtra("total", total);
        sendBroadcast(localIntent);
    }

    public void postDownloadStarted(String id) {

        updateNotification();
        postEvent(id, 0, 0, KEY_EVENT_STARTED, false);
    }

    /**
     * The request is cleared before this is called, so the active count read here decides whether
     * to drop the foreground notification and stop the service.
     */
    public void postDownloadComplete(String id) {

        updateNotification();
        postEvent(id, 0, 0, KEY_EVENT_FINISHED, false);

        long ndownloads = downloadManager.numActiveDownloads();

        if ( ndownloads == 0 ) {
            stopForeground(true);

            stopSelf();
        }
    }

    /**
     * The is_update flag is passed through so receivers can tell a canceled update from a canceled
     * first install.
     */
    public void postDownloadCanceled(String id, boolean is_update) {
        updateNotification();

        postEvent(id, 0, 0, KEY_EVENT_CANCELED, is_update);

        long ndownloads = downloadManager.numActiveDownloads();

        if ( ndownloads == 0 ) {
            stopForeground(true);

            stopSelf();
        }
    }

    public void postDownloadFailed(String id) {
        updateNotification();
        postEvent(id, 0, 0, KEY_EVENT_FAILED, false);

        long ndownloads = downloadManager.numActiveDownloads();

        if ( ndownloads == 0 ) {
            stopForeground(true);

            stopSelf();
        }
    }

    /**
     * Called from worker threads about once per megabyte written, and it updates both the
     * notification and the listeners.
     */
    public void postDownloadProgress(String id, long bytes, long total) {

        updateNotification();
        postEvent(id, bytes, total, KEY_EVENT_PROGRESS, false);
    }



    /**
     * One task per request, run on a pool thread. Cancellation arrives as a thread interrupt from
     * Future.cancel(true), and the copy loops check that flag between reads.
     */
    public class DownloadTask implements Runnable {

        private String id;
        private volatile boolean quit = false;
        boolean isUpdate;

        DownloadTask(String id, boolean is_update) {
            this.id = id;
            this.isUpdate = is_update;
        }

        @Override
        public void run() {

            doDownload();
        }

        /**
         * Extracts the zip stream as it arrives into base/unzipFolder. Progress counts
         * uncompressed bytes across every entry. The names of the entries written so far are
         * recorded so that a failure or cancel can delete them.
         */
        private void unzipFile(AssetDownloadManager.RequestInfo info, InputStream in, File base) throws IOException {

            OutputStream os = null;
            ZipInputStream zis = new ZipInputStream(in);
            byte[] buffer = new byte[32 * 1024];

            File unzipBase = new File(base, info.unzipFolder);
            unzipBase.mkdirs();

            ArrayList<String> entryNames = new ArrayList<>();

            try {
                long total_downloaded = 0;
                ZipEntry zipEntry;
                while ((zipEntry = zis.getNextEntry()) != null) {
                    File entryFile = new File(unzipBase, zipEntry.getName());

                    // Entry names such as "../x" resolve outside unzipBase after canonicalization
                    // and are rejected before anything is written.
                    if ( !isInsideFolder(unzipBase, entryFile) )
                        throw new IOException("Zip entry outside of target folder: " + zipEntry.getName());

                    // The name is recorded before writing, so a partly written file is also
                    // removed on failure.
                    entryNames.add(zipEntry.getName());

                    if( zipEntry.isDirectory()) {    // create folder
                        File newDir = entryFile;
                        newDir.mkdirs();
                        continue;
                    }

                    // Parent folders are created here because a zip need not list directory
                    // entries before the files inside them.
                    entryFile.getParentFile().mkdirs();
                    os = new FileOutputStream(entryFile);
                    long interval_downloaded = 0; // interval bytes downloaded

                    // Uses the request's total when it is set, otherwise this entry's uncompressed
                    // size, which ZipEntry reports as -1 when unknown.
                    long total_size = info.total != null ? info.total : zipEntry.getSize();

                    int len;
                    // The interrupt flag is checked only after a read returns. An interrupted loop
                    // ends and the extraction is then aborted with an InterruptedIOException.
                    while ( ( len = zis.read(buffer)) != -1 && !Thread.currentThread().isInterrupted() ) {
                        os.write(buffer, 0, len);
                        total_downloaded += len;
                        interval_downloaded += len;
                        // Reports are throttled by byte count. With full 32 KiB reads, the first
                        // report comes after 31 reads (31 × 32768 = 1,015,808 > 1,000,000), and
                        // the counter then restarts at zero.
                        if ( interval_downloaded > 1000000 ) {
                            downloadManager.setDownloadProgress(info.id, total_downloaded, total_size);
                            postDownloadProgress(info.id, total_downloaded, total_size);
                            interval_downloaded = 0;
                        }
                    }

                    if ( Thread.currentThread().isInterrupted() )
                        throw new InterruptedIOException("Download canceled");

                    // Each entry's stream is closed before os is reassigned for the next entry.
                    // The finally block closes only the last one opened.
                    os.close();
                }

            } catch ( IOException e ) {
                // we didnt finished or zip was corrupted
                // clear installed files
                for(String entry: entryNames ) {
                    // A recorded directory entry deletes that folder only. Plain file entries are
                    // deleted one by one.
                    File f= new File(unzipBase, entry);
                    if ( f.exists() ) {
                        if ( f.isDirectory() )
                            FileUtil.deleteFolder(f);
                        else
                            f.delete();
                    }
                }

                // Rethrowing lets doDownload tell a cancel (InterruptedIOException) apart from any
                // other failure.
                throw e;
            } finally {
                if ( os != null ) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // Ignore
                        e.printStackTrace();
                    }
                }
            }


        }

        /**
         * Compares canonical paths. The added separator keeps a folder "/a/app" from matching
         * "/a/app2/x", and a path equal to the folder itself is accepted.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
        }

        /**
         * total_size comes from the Content-Length header, which HttpURLConnection reports as -1
         * when the header is missing, and that value is passed through to the progress reports
         * unchanged.
         */
        private void copyFile(AssetDownloadManager.RequestInfo info, InputStream in, long total_size, File dest_base) throws IOException {
            OutputStream os = null;

            byte[] buffer = new byte[32 * 1024];

            File localFile = new File(dest_base, info.localFileName);

            try {
                os = new FileOutputStream(localFile);

                int interval_downloaded = 0; // interval bytes downloaded

                long total_downloaded = 0;
                int len;
                while ((len = in.read(buffer)) != -1 && !Thread.currentThread().isInterrupted() ) {
                    os.write(buffer, 0, len);
                    total_downloaded += len;
                    interval_downloaded += len;
                    if ( interval_downloaded > 1000000 ) {
                        downloadManager.setDownloadProgress(info.id, total_downloaded, total_size);
                        postDownloadProgress(info.id, total_downloaded, total_size);
                        interval_downloaded = 0;
                    }
                }

                // A canceled copy removes its partial file like a failed one.
                if ( Thread.currentThread().isInterrupted() )
                    throw new InterruptedIOException("Download canceled");

                // Closing here surfaces write errors into the catch block. The second close in
                // finally has no further effect on a FileOutputStream.
                os.close();

            }  catch ( IOException e ) {
                // we didnt finish the copy
                // remove the partial file
                localFile.delete();

                throw e;
            }  finally {
                if ( os != null ) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // Ignore
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Sets the status to downloading and posts the started event before connecting, so a
         * connection error produces a started event followed by a failed one. Every path clears
         * the request and posts exactly one terminal event.
         */
        public void doDownload() {

            AssetDownloadManager.RequestInfo info =  downloadManager.getRequestInfo(id);
            // The storage folder is read on every run rather than taken from the installDir field.
            final File storageFolder = Application.getPreferedStorageFolder();

            InputStream in  = null;
            HttpURLConnection connection = null;

            try {
                android.util.Log.i(TAG, "Downloading: " + info.uri);

                URL u = new URL(info.uri);

                connection  = (HttpURLConnection) u.openConnection();
                // HttpURLConnection follows redirects only within the same protocol, so a redirect
                // from http to https is not followed.
                connection.setInstanceFollowRedirects(true);

                downloadManager.setDownloadStatus(info.id, AssetDownloadManager.STATUS_DOWNLOADING);
                postDownloadStarted(id);

                connection.connect();

                // Any status other than 200 counts as a failure, including other 2xx codes such as
                // 206.
                if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    in = new BufferedInputStream(connection.getInputStream(), 8192);
                }
                else
                    throw new IOException("Failed to connect");



                // If the staged copy is interrupted, copyFile throws before anything is installed.
                // The install step runs only after the whole body is saved in downloadDir.
                if ( isUpdate ) { // an update is first downloaded to the cache folder and then installed from there
                    copyFile(info, in, connection.getContentLength(), downloadDir);

                    File tmpFile = new File(downloadDir, info.localFileName);

                    if ( tmpFile.exists() ) {
                        if ( info.unzipFolder != null ) {
                            File destFolder = new File(storageFolder, info.unzipFolder);
                            // In this path, unzipping goes through FileUtil.unzip rather than
                            // unzipFile, so the per-entry folder check and the rollback in this
                            // class are not applied.
                            FileUtil.unzip(new FileInputStream(tmpFile), destFolder, null);
                        }
                        else {
                            File destFile = new File(storageFolder, info.localFileName);
                            FileUtil.copyFile(new FileInputStream(tmpFile), destFile, null);
                        }
                    }
                }
                else {
                    if ( info.unzipFolder != null ) { // unzip file into unzip folder (i.e. a package must be unzipped)
                        unzipFile(info, in, storageFolder);
                    }
                    else { // copy asset to local file
                        copyFile(info, in, connection.getContentLength(), storageFolder);
                    }
                }


                // Cleared before the post call, which reads numActiveDownloads to decide whether
                // the service stops.
                downloadManager.clearDownloadRequest(info.id);

                // An interrupt that arrives after the loops finish is still reported as a cancel,
                // even though the files were fully written.
                if ( Thread.currentThread().isInterrupted() ) {
                    postDownloadCanceled(info.id, isUpdate);
                }
                else

                postDownloadComplete(info.id);

            } catch (InterruptedIOException ex) {
                downloadManager.clearDownloadRequest(info.id);

                postDownloadCanceled(info.id, isUpdate);
                ex.printStackTrace();
            } catch ( Exception e ) { // In case of any other kind of exception
                downloadManager.clearDownloadRequest(info.id);
                postDownloadFailed(info.id);
                e.printStackTrace();
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Picks the message by count: 0 gives the starting text, 1 names that file's title, and more
     * give the count. A total of 0 sets no progress bar. The int casts keep only the low 32 bits
     * of each byte count.
     */
    private Notification getNotification(long ndownloads, String filename, long downloaded, long total) {

        String msg = null;

        if ( ndownloads == 0 ) {
            msg = getResources().getString(R.string.starting_downloads);
        }
        else if ( ndownloads == 1 ) {
            msg = getResources().getString(R.string.download_file, filename);
        }
        else {
            msg = getResources().getString(R.string.download_files, ndownloads);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)  // the status icon
                .setTicker(msg)  // the status text
                .setWhen(System.currentTimeMillis())  // the time stamp
                .setContentTitle(getText(R.string.hellaspath))  // the label of the entry
                .setContentText(msg) // the contents of the entry
                .setOngoing(false)
                .setProgress((int) total, (int) downloaded, false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // The group and channel settings apply only on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY).setGroup("My group").setGroupSummary(false);
            nb.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        return nb.build();
    }


    /**
     * Sums total and bytes over every request the manager holds. For example, requests of 10 MB
     * and 20 MB with 5 MB and 2 MB done give 7 of 30. fn ends up as the title of whichever entry
     * the HashMap iterates last.
     */
    private Notification getNotification() {

        long ndownloads = downloadManager.numActiveDownloads();
        HashMap<String, AssetDownloadManager.RequestInfo> list = downloadManager.getRequests();

        String fn = null;
        long total = 0, downloaded = 0;

        if ( ndownloads > 0 ) {
            for( Map.Entry<String, AssetDownloadManager.RequestInfo> e: list.entrySet() ) {
                String key = e.getKey();
                AssetDownloadManager.RequestInfo info = e.getValue();
                fn = info.title;
                total += info.total;
                downloaded += info.bytes;
            }
        }

        return getNotification(ndownloads, fn, downloaded, total);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() lets running and queued tasks finish but refuses new submissions.
        downloadThreadPool.shutdown();
        Log.i("DownloadAssetsService", "OnDestroy");
    }

    /**
     * The priority is set inside the wrapped runnable because the one-argument
     * Process.setThreadPriority applies to the calling thread. If setting the priority fails, the
     * task still runs at the default priority.
     */
    public static class PriorityThreadFactory implements ThreadFactory {

        private final int mThreadPriority;

        public PriorityThreadFactory(int threadPriority) {
            mThreadPriority = threadPriority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        Process.setThreadPriority(mThreadPriority);
                    } catch ( Throwable t ) {

                    }
                    r.run();
                }
            };
            return new Thread(runnable);
        }
    }

    /**
     * cleanAll is called before any task is submitted. The channel is created only if it does not
     * exist yet, because a channel's importance cannot be changed after creation.
     */
    @Override
    public void onCreate() {

        installDir = Application.getPreferedStorageFolder();
        downloadDir = Application.getCacheFolder(getApplicationContext());

        queue = new LinkedBlockingQueue<>();
        tasks = new HashMap<>();

        downloadManager = AssetDownloadManager.getInstance(getApplicationContext());
        downloadManager.cleanAll();

        backgroundPriorityThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);

        downloadThreadPool = new ThreadPoolExecutor( CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, queue, backgroundPriorityThreadFactory);

        // create notification channel

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NotificationManager.class);

            NotificationChannel serviceChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if ( serviceChannel == null ) {
                serviceChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_DESCRIPTION,
                        NotificationManager.IMPORTANCE_HIGH
                );

                notificationManager.createNotificationChannel(serviceChannel);
            }
        }
        else
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    /**
     * Dispatches on the "action" extra. A null intent, an unknown action, or missing or unparsable
     * extras are ignored. START_NOT_STICKY means the system does not restart the service with its
     * intents after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);


        if ( intent != null ) {

            String action = intent.getStringExtra("action");

            if ( action != null ) {
                if ( action.equals("download") ) {
                    String str_request = intent.getStringExtra("request");

                    if ( str_request != null ) {
                        DownloadRequest request = gson.fromJson(str_request, DownloadRequest.class);

                        if ( request != null )
                            enqueDownload(request);
                    }

                } else if ( action.equals("cancel") ) {
                    String id = intent.getStringExtra("id");

                    if ( id != null )
                        cancel(id);
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * The request is registered first so the task's getRequestInfo can find it. startForeground is
     * called on every enqueue with a fresh notification, and this is the only place the service
     * enters the foreground.
     */
    public void enqueDownload(DownloadRequest request) {

        downloadManager.enqueDownload(request);

        Future future = downloadThreadPool.submit(new DownloadTask(request.id, request.isUpdate));

        tasks.put(request.id, future);
        updates.put(request.id, request.isUpdate);

        ServiceCompat.startForeground(this, NOTIFICATION_ID, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }



    /**
     * Serializes the request with the same Gson instance that onStartCommand uses to parse it. On
     * Android O and later the service is started as a foreground service, which it must confirm
     * through startForeground.
     */
    public static void startDownload(Context context, DownloadRequest request) {

        Intent downloadIntent = new Intent(context, DownloadAssetsService.class);

        downloadIntent.putExtra("action", "download");
        downloadIntent.putExtra("request", DownloadAssetsService.gson.toJson(request));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(downloadIntent);
        } else {
            context.startService(downloadIntent);
        }
    }

    /**
     * Uses startService even on Android O and later.
     */
    public static void cancelDownload(Context context, String id) {

        Intent downloadIntent = new Intent(context, DownloadAssetsService.class);
        downloadIntent.putExtra("action", "cancel");
        downloadIntent.putExtra("id", id);

        context.startService(downloadIntent);
    }



    public void cancel(String id) {
        Future f = tasks.get(id);
        // cancel(true) interrupts the worker thread running the task, which the copy loops watch
        // for. A task still waiting in the queue is removed and reported as canceled here.
        if ( f != null ) {
            // submit wraps each task in a FutureTask, and that object is what sits in the queue,
            // so remove succeeds only while the task has not started. A running task reports its
            // own cancel after the interrupt.
            boolean queued = downloadThreadPool.remove((Runnable) f);
            f.cancel(true);
            if ( queued ) {
                downloadManager.clearDownloadRequest(id);
                postDownloadCanceled(id, Boolean.TRUE.equals(updates.get(id)));
            }
        }
    }

    /**
     * Each Future is canceled with an interrupt, but queued tasks stay in the pool queue. A
     * canceled FutureTask skips its body when it is dequeued, so no events are posted for those
     * tasks.
     */
    public void cancelAll() {
        synchronized(this) {
            for ( Future t : tasks.values() )
                t.cancel(true);
        }
    }



    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
