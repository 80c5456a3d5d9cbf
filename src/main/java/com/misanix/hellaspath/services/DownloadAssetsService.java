/*
 * Runs asset downloads inside an Android service that stays in the foreground while work is
 * pending. Start intents arrive in onStartCommand and carry either a JSON download request or a
 * cancel id. Each request is registered with AssetDownloadManager and then run as a DownloadTask
 * on a fixed-size thread pool at background priority. A task fetches its URL over HTTP and then
 * does one of three things: unzips the stream into a folder of the storage directory, copies it to
 * a file, or, for updates, saves it in the cache folder first and then unpacks or copies it.
 * Progress and outcome go into the shared manager and out as broadcasts with an event code, while
 * the notification is rebuilt from the manager's totals. The service stops itself when a finish,
 * failure or cancel leaves no active downloads.
 */
package com.misanix.hellaspath.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

// the service ensures that downloads are run even when the app is not in visible state


public class DownloadAssetsService extends Service {

    // download priority
    public class PriorityThreadFactory implements ThreadFactory {

        private final int mThreadPriority;

        public PriorityThreadFactory(int threadPriority) {
            mThreadPriority = threadPriority;
        }

        /**
         * Process.setThreadPriority changes the priority of the calling thread, so the call is
         * made inside the wrapper, on the new thread itself, before the task runs. Any failure
         * there is swallowed so the task still runs, at the default priority.
         */
        @Override
        public Thread newThread(Runnable r) {
            Runnable wrapperRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Process.setThreadPriority(mThreadPriority);
                    } catch (Throwable t) {
                    }
                    r.run();
                }
            };
            return new Thread(wrapperRunnable);
        }
    }

    // calculate threads

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    // thread pool size

    private static final int CORE_POOL_SIZE = NUMBER_OF_CORES;
    /**
     * Core and maximum sizes are equal, so the pool keeps one thread per available processor and
     * any further tasks wait in the unbounded LinkedBlockingQueue.
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;
    private static final int KEEP_ALIVE_TIME = 100;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // notification identifier

    private static final int NOTIFICATION_ID = 10 ;

    // class tag

    private static final String TAG = "DownloadAssetsService";

    // constants sent to broadcast receivers

    public static final String KEY_BROADCAST_ACTION = DownloadAssetsService.class.getCanonicalName() + ".broadcast";

    /**
     * Event codes go in the "event" extra of every broadcast with KEY_BROADCAST_ACTION. Receivers
     * also read "id", plus "bytes" and "total" for progress or "is_update" for a cancel.
     */
    public static final int KEY_EVENT_STARTED = 0x00;
    public static final int KEY_EVENT_FINISHED = 0x01;
    public static final int KEY_EVENT_FAILED = 0x02;
    public static final int KEY_EVENT_CANCELED = 0x03;
    public static final int KEY_EVENT_PROGRESS = 0x04;

    // notification channel info

    static final String NOTIFICATION_CHANNEL_ID = "downloads" ;
    static final String NOTIFICATION_CHANNEL_DESCRIPTION = "downloads" ;

    // download request manager

    private static AssetDownloadManager downloadManager = null;

    // gson for serialization
    static Gson gson = new Gson();

    /*
      thread pool
     */

    ThreadFactory backgroundPriorityThreadFactory;
    /**
     * installDir is the preferred storage folder and downloadDir the app cache folder, both set in
     * onCreate. Update downloads land in downloadDir before being copied or unpacked into storage.
     */
    File installDir, downloadDir;
    ThreadPoolExecutor downloadThreadPool;
    NotificationManager notificationManager ;
    BlockingQueue<Runnable> queue;
    /**
     * tasks maps a request id to the Future returned when its DownloadTask was submitted, and
     * updates maps the same id to its update flag. This lets cancel remove or interrupt the task
     * and report the right kind of cancel.
     */
    HashMap<String, Future<?>> tasks;
    private final HashMap<String, Boolean> updates = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through the start
        // intents built by startDownload and cancelDownload.
        return null;
    }

    /**
     * Each post method first refreshes the notification from the manager's current state, then
     * broadcasts the request id and event code. They are called from pool threads as well as from
     * cancel.
     */
    public void postDownloadStarted(String id) {

        updateNotification();

        Intent req = new Intent() ;
        req.setAction(KEY_BROADCAST_ACTION);
        req.putExtra("id", id) ;
        req.putExtra("event", KEY_EVENT_STARTED) ;
        sendBroadcast(req);

    }

    public void postDownloadComplete(String id) {
        updateNotification();

        Intent req = new Intent() ;
        req.setAction(KEY_BROADCAST_ACTION);
        req.putExtra("id", id) ;
        req.putExtra("event", KEY_EVENT_FINISHED) ;
        sendBroadcast(req);

        // After a finish, the service leaves the foreground, which removes its notification, and
        // stops itself once the manager reports no active downloads.
        if( downloadManager.numActiveDownloads() == 0 ) {
            stopForeground(true);
            stopSelf();
        }
    }

    public void postDownloadCanceled(String id, boolean isUpdate) {
        updateNotification();

        Intent req = new Intent() ;
        req.setAction(KEY_BROADCAST_ACTION);
        req.putExtra("id", id) ;
        req.putExtra("event", KEY_EVENT_CANCELED) ;
        // is_update lets receivers tell a cancelled update apart from a cancelled first download.
        req.putExtra("is_update", isUpdate) ;
        sendBroadcast(req);

        if( downloadManager.numActiveDownloads() == 0 ) {
            stopForeground(true);
            stopSelf();
        }

    }

    public void postDownloadFailed(String id) {
        updateNotification();

        Intent req = new Intent() ;
        req.setAction(KEY_BROADCAST_ACTION);
        req.putExtra("id", id) ;
        req.putExtra("event", KEY_EVENT_FAILED) ;

        sendBroadcast(req);

        if( downloadManager.numActiveDownloads() == 0 ) {
            stopForeground(true);
            stopSelf();
        }

    }

    /**
     * Progress events never stop the service. The loops in DownloadTask send them only after more
     * than 1,000,000 bytes have been written since the last report.
     */
    public void postDownloadProgress(String id, long bytes, long total) {
        updateNotification();

        Intent req = new Intent() ;
        req.setAction(KEY_BROADCAST_ACTION);
        req.putExtra("id", id) ;
        req.putExtra("event", KEY_EVENT_PROGRESS) ;
        req.putExtra("bytes", bytes) ;
        req.putExtra("total", total) ;

        sendBroadcast(req);
    }


    /**
     * One DownloadTask runs per request on a pool thread. It looks up its RequestInfo by id and
     * reports through the post methods on that worker thread.
     */
    public class DownloadTask implements Runnable {

        private String id ;
        private volatile boolean quit = false;
        boolean isUpdate ;

        DownloadTask(String id, boolean isUpdate) {
            this.id = id;
            this.isUpdate = isUpdate ;
        }

        @Override
        public void run() {
            doDownload();
        }

        /**
         * Extracts the zip stream entry by entry into destDir/unzipFolder, reporting progress as
         * it writes. Any IOException, including the InterruptedIOException raised on cancel,
         * deletes every file and folder recorded so far and is then rethrown so doDownload can
         * report a failure or a cancel.
         */
        private void unzipFile(AssetDownloadManager.RequestInfo request, InputStream in, File destDir) throws IOException {

            ZipInputStream zipIn = new ZipInputStream(in);

            File outputDir =  new File(destDir, request.unzipFolder) ;
            outputDir.mkdirs() ;

            ZipEntry entry ;
            ArrayList<String> entries = new ArrayList<>() ;
            FileOutputStream outputStream = null ;

            try {

                byte[] buffer = new byte[32 * 1024];
                // totalBytesRead counts bytes written across all entries, while remaining counts
                // bytes since the last progress report.
                long totalBytesRead = 0, remaining = 0 ;
                long totalSize = 0 ;

                while ((entry = zipIn.getNextEntry()) != null) {
                     String file = entry.getName() ;
                    // resolveEntry runs before the name is recorded, so an entry that would escape
                    // the output folder aborts the unzip, and the cleanup only deletes names that
                    // resolved inside it.
                    File outputFile = resolveEntry(outputDir, file);
                    entries.add(file) ;

                    if (!entry.isDirectory()) {
                        outputFile.getParentFile().mkdirs();
                        outputStream = new FileOutputStream(outputFile);

                        // A total on the request serves as the denominator for the whole archive.
                        // Without one, each entry's own size is used, which ZipEntry reports as -1
                        // when unknown.
                        if ( request.total != null )
                            totalSize = request.total ;
                        else
                            totalSize = entry.getSize() ;

                        while (true) {
                            int readBytes = zipIn.read(buffer);
                            // A cancel interrupts this thread, and the unzip is aborted at the
                            // next read.
                            if (readBytes == -1)
                                break;
                            // The bytes just read are dropped; the exception is caught below and
                            // triggers the cleanup.
                            if (Thread.currentThread().isInterrupted())
                                throw new InterruptedIOException();

                            outputStream.write(buffer, 0, readBytes);

                            totalBytesRead += readBytes ;
                            remaining += readBytes ;

                            // With full 32 KiB reads, 30 reads give 983,040 bytes, still under the
                            // limit. The 31st gives 1,015,808, so progress is stored and broadcast
                            // then and the counter restarts at zero.
                            if ( remaining > 1000000) {
                                downloadManager.setDownloadProgress(request.id, totalBytesRead, totalSize) ;
                                postDownloadProgress(request.id, totalBytesRead, totalSize);
                                remaining = 0 ;
                            }

                        }

                        // Closing and nulling the stream per entry means the finally block only
                        // closes a stream left open by an error mid-entry.
                        outputStream.close();
                        outputStream = null ;

                    } else {
                        String f = entry.getName();
                        File dir = new File(outputDir, f );
                        dir.mkdirs() ;
                    }

                }
            } catch ( IOException e2) {
                // Folders are deleted recursively, so a later-listed file inside one may already
                // be gone; the exists check skips it.
                for( String dir: entries ) {
                    File d = new File(outputDir, dir) ;
                    if ( d.exists() ) {
                        if ( d.isDirectory() )
                            FileUtil.deleteFolder(d);
                        else d.delete() ;
                    }
                }

                throw e2 ;

            } finally {
                if ( outputStream != null ) {
                    try {
                        outputStream.close();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Returns dir/name only if its canonical path is dir itself or lies under it. The
         * separator is added before the prefix test so that a sibling such as dir-other does not
         * match dir. For example, with dir /data/a the name ../b resolves to /data/b and is
         * rejected.
         */
        private File resolveEntry(File dir, String name) throws IOException {
            File target = new File(dir, name);
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String path = target.getCanonicalPath();
            if (!path.equals(base) && !path.startsWith(prefix))
                throw new IOException("Zip entry outside of target folder: " + name);
            return target;
        }

        /**
         * Streams in to destDir/localFileName. Unlike unzipFile, an interrupt ends the loop
         * quietly and keeps what was written; doDownload then sees the interrupt flag and reports
         * a cancel. On IOException the file is deleted and the error is rethrown.
         */
        private void copyFile( AssetDownloadManager.RequestInfo request, InputStream in, long totalSize, File destDir) throws IOException {

            byte[] buffer = new byte[32 * 1024];
            File outputFile = new File(destDir, request.localFileName) ;
            FileOutputStream out = null ;

            try {
                out = new FileOutputStream(outputFile);
                long bytes = 0 ;
                // remaining resets whenever it passes 1,000,000, so an int holds it well within
                // range.
                int remaining = 0 ;
                while (true) {
                    int readBytes = in.read(buffer);
                    if ( readBytes == -1 || Thread.currentThread().isInterrupted() )
                        break;
                    out.write(buffer, 0, readBytes);

                    bytes += readBytes ;
                    remaining += readBytes ;

                    if ( remaining > 1000000 ) {
                        downloadManager.setDownloadProgress(request.id, bytes, totalSize) ;
                        postDownloadProgress(request.id, bytes, totalSize);
                        remaining = 0 ;
                    }

                }

                out.close() ;
                out = null ;

            } catch ( IOException e2 ) {
                outputFile.delete() ;
                throw e2 ;
            } finally {
                if ( out != null ) {
                    try {
                        out.close();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs one request end to end. It clears the request from the manager before posting a
         * complete, cancel or fail event. The finally block closes the stream and disconnects on
         * every path.
         */
        public void doDownload() {

            AssetDownloadManager.RequestInfo requestInfo = downloadManager.getRequestInfo(id) ;

            File outputDir = Application.getPreferedStorageFolder();

            HttpURLConnection conn = null ;

            InputStream inputStream = null ;

            try {

                Log.i(TAG, "Downloading: " + requestInfo.uri) ;

                URL url = new URL(requestInfo.uri);
                conn = (HttpURLConnection) url.openConnection();
                // HttpURLConnection follows redirects only within the same protocol, so any final
                // response other than 200 is treated as a failure below.
                conn.setInstanceFollowRedirects(true);

                // status 2: download started
                downloadManager.setDownloadStatus(requestInfo.id, 2);
                // The started event is posted before connect, so receivers see it even when the
                // connection then fails.
                postDownloadStarted(id);

                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Failed to connect");
                }

                inputStream = new BufferedInputStream(conn.getInputStream(), 8192);

                // An update is first saved whole to the cache folder. Only if that file exists and
                // the task was not interrupted is it unpacked or copied into storage, so an
                // interrupted update writes nothing to the storage folder.
                if ( isUpdate ) {

                    // getContentLength returns -1 when the server sends no length, and that value
                    // then becomes the total in progress events.
                    copyFile(requestInfo, inputStream, conn.getContentLength(), downloadDir) ;

                    File updateFile = new File(downloadDir, requestInfo.localFileName);
                    if( updateFile.exists() && !Thread.currentThread().isInterrupted() ) {

                        if ( requestInfo.unzipFolder != null ) {

                            File f = new File(outputDir, requestInfo.unzipFolder) ;

                            FileUtil.unzip( new FileInputStream(updateFile), f, null) ;
                        }
                        else {
                            File f = new File(outputDir, requestInfo.localFileName) ;

                            FileUtil.copyFile( new FileInputStream(updateFile), f, null) ;

                        }

                    }
                }
                else if (requestInfo.unzipFolder != null) {
                    unzipFile(requestInfo, inputStream, outputDir);
                }
                else {
                    copyFile(requestInfo, inputStream, conn.getContentLength(), outputDir) ;
                }

                // isInterrupted reads the flag without clearing it, so a cancel that arrived
                // during copyFile, which returns normally, is still reported as a cancel here.
                downloadManager.clearDownloadRequest(requestInfo.id);

                if ( Thread.currentThread().isInterrupted() )
                    postDownloadCanceled(requestInfo.id, isUpdate);
                else
                    postDownloadComplete(requestInfo.id);

            } catch (InterruptedIOException e) {
                // Reached when unzipFile aborts on interrupt or any I/O call throws this type. It
                // is caught before the general handler so it reports as a cancel, not a failure.
                downloadManager.clearDownloadRequest(requestInfo.id);
                postDownloadCanceled(requestInfo.id, isUpdate);
                e.printStackTrace();
            } catch (Exception e) {
                // Any other error, such as a non-200 response or a malformed URL, becomes a failed
                // event.
                downloadManager.clearDownloadRequest(requestInfo.id);
                postDownloadFailed(requestInfo.id);
                e.printStackTrace();
            } finally {
                if ( inputStream != null ) {
                    try {
                        inputStream.close();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }

            }
        }

    }

    /**
     * Posts under the same id used for startForeground, so the new notification replaces the
     * foreground one.
     */
    private void updateNotification() {
        Notification notification = getNotification() ;

        if ( notification != null )
            notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The text depends on nfiles: 0 gives the starting message, 1 names the single file and more
     * shows the count. A progress max of 0, as when no download is active, removes the bar.
     */
    private Notification getNotification(long nfiles, String name, long bytes, long total) {

        String text ;

        if ( nfiles == 0 ) text = getResources().getString(R.string.starting_downloads) ;
        else if ( nfiles == 1 ) text = getResources().getString(R.string.download_file, name) ;
        else text = getResources().getString(R.string.download_files, nfiles) ;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_hellaspath_nc)
                    .setTicker(text)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getText(R.string.hellaspath))
                    .setContentText(text)
                    .setOngoing(false)
                    .setProgress((int)total, (int)bytes, false)
                    .setPriority(Notification.PRIORITY_DEFAULT);

        // Group settings and the channel id are set only on Android O and later, where channels
        // exist.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY)
                    .setGroup("My group")
                    .setGroupSummary(false);

            builder.setChannelId(NOTIFICATION_CHANNEL_ID) ;
        }

        return builder.build();

    }

    /**
     * Sums bytes and totals over every request the manager holds, but only when some are active.
     * The title kept is that of the last entry the iteration visits, and it is shown only when
     * exactly one download is active.
     */
    private Notification getNotification() {

        long nActive = downloadManager.numActiveDownloads() ;

        HashMap<String, AssetDownloadManager.RequestInfo> requests = downloadManager.getRequests() ;

        long bytes = 0, total = 0 ;
        String title = null ;
        if ( nActive > 0 ) {
            for (Map.Entry<String, AssetDownloadManager.RequestInfo> entry : requests.entrySet()) {
                String id = entry.getKey();
                AssetDownloadManager.RequestInfo request = entry.getValue();
                title = request.title ;
                total += request.total ;
                bytes += request.bytes ;
            }
        }

        return getNotification(nActive, title, bytes, total) ;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown accepts no new tasks but does not interrupt running workers or drop queued
        // ones.
        if ( downloadThreadPool != null )
            downloadThreadPool.shutdown();

        Log.i(TAG, "OnDestroy");

    }


    @Override
    public void onCreate() {
        // onCreate runs before any onStartCommand of this instance, so every field used by
        // enqueDownload and cancel is ready by then.
        installDir = Application.getPreferedStorageFolder() ;
        downloadDir = Application.getCacheFolder(getApplicationContext()) ;

        queue = new LinkedBlockingQueue<Runnable>();

        tasks = new HashMap<> ();

        // The manager is kept in a static field so the post methods and every DownloadTask reach
        // the same instance.
        downloadManager = AssetDownloadManager.getInstance(getApplicationContext()) ;
        downloadManager.cleanAll() ;

        backgroundPriorityThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);

        downloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, queue, backgroundPriorityThreadFactory);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager =  getSystemService(NotificationManager.class);

            // The channel is created only if missing, so an existing channel keeps its current
            // settings.
            if ( notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null ) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_DESCRIPTION,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }
        else notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);

        if ( intent != null ) {

            String action = intent.getStringExtra("action");

            if ( action != null ) {
                if (action.equals("download")) {
                    String requestString = intent.getStringExtra("request");
                    if (requestString != null) {
                        // The request arrives as JSON in the "request" extra, the same form
                        // startDownload writes with the shared Gson instance.
                        DownloadRequest request = gson.fromJson(requestString, DownloadRequest.class);
                        if (request != null)
                            enqueDownload(request);
                    }
                }
                else if (action.equals("cancel")) {
                    String id = intent.getStringExtra("id") ;
                    if ( id != null )
                        cancel(id) ;
                }
            }
        }

        // With START_NOT_STICKY, a killed process does not recreate the service unless start
        // intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * The request is registered with the manager first because the task reads its RequestInfo by
     * id once it runs. Calling startForeground on each enqueue refreshes the notification and puts
     * a service launched by startForegroundService into the foreground; 1 is passed as the
     * foreground service type.
     */
    public void enqueDownload(DownloadRequest request ) {
        downloadManager.enqueDownload(request) ;
        // submit wraps the task in a FutureTask, and that wrapper is what sits in the queue, which
        // is why cancel can pass the Future to remove.
        Future<?> t = downloadThreadPool.submit(new DownloadTask(request.id, request.isUpdate)) ;
        tasks.put(request.id, t) ;
        updates.put(request.id, request.isUpdate) ;

        ServiceCompat.startForeground(this, NOTIFICATION_ID, getNotification(), 1) ;
    }

    public static void startDownload(@NonNull final Context context, @NonNull final DownloadRequest request) {

        Intent downloadIntent = new Intent(context, DownloadAssetsService.class);
        downloadIntent.putExtra("action", "download");
        downloadIntent.putExtra("request", gson.toJson(request)) ;

        // On Android O and later, startForegroundService obliges the service to call
        // startForeground, which enqueDownload does.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
             context.startForegroundService(downloadIntent);
        else
            context.startService(downloadIntent);

    }

    public static void cancelDownload(@NonNull final Context context, @NonNull final String id) {

        Intent downloadIntent = new Intent(context, DownloadAssetsService.class);
        downloadIntent.putExtra("action", "cancel");
        downloadIntent.putExtra("id", id) ;

        // startService is used rather than startForegroundService, so this intent does not oblige
        // a startForeground call.
        context.startService(downloadIntent);
    }

    /**
     * remove succeeds only while the task still waits in the queue. Such a task will never run, so
     * its request is cleared and the cancel is posted here. A running task is interrupted by
     * cancel(true) and reports its own cancel from doDownload. An unknown id does nothing.
     */
    public void cancel( String id ) {

        Future<?> t = tasks.get(id) ;
        if( t != null ) {
            boolean queued = downloadThreadPool.remove((Runnable) t) ;
            t.cancel(true) ;
            if ( queued ) {
                downloadManager.clearDownloadRequest(id);
                postDownloadCanceled(id, Boolean.TRUE.equals(updates.get(id)));
            }
        }
    }

    /**
     * Cancels every submitted task with interruption. Unlike cancel, it removes nothing from the
     * queue, clears nothing in the manager and posts no events itself.
     */
    public void cancelAll() {
        synchronized (this) {
            for (Future<?> t : tasks.values())
                t.cancel(true);
        }
    }


}
