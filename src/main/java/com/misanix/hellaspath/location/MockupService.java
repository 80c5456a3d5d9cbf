/*
 * Replays the points of a GPX file from the app's data folder as a simulated location feed.
 * onStartCommand reads a file name and speed from the intent, startMockupThread parses the file
 * and starts a MockupThread, and on success the service goes foreground with a notification. The
 * worker thread walks every point of every track, sleeping between points. For each point it calls
 * onLocationChanged, which stores currentLocation, posts a local broadcast of it as JSON and
 * refreshes the notification. currentLocation is shared between the worker thread and the
 * handler's runnable.
 */
package com.misanix.hellaspath.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.model.MockupLocation;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.GPXImporter;
import com.misanix.hellaspath.storage.Importer;
import com.misanix.hellaspath.utils.CoordDisplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class MockupService extends Service {

    private static final String PACKAGE_NAME = "com.misanix.hellaspath";

    private static final String TAG = MockupService.class.getSimpleName();
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    private static final String EXTRA_NOTIFICATION_ACTION = "com.misanix.hellaspath.notification_action";


    private static final String KEY_CURRENT_LOCATION_TIME = "mockup.location.time";
    private static final String KEY_CURRENT_LOCATION_LAT = "mockup.location.lat";
    private static final String KEY_CURRENT_LOCATION_LON = "mockup.location.lon";


    public static final String KEY_MOCKUP_STATE = "mockup.state";
    public static final int MOCKUP_STATE_RUNNING = 0;
    public static final int MOCKUP_STATE_PAUSED = 1;
    public static final int MOCKUP_STATE_STOPPED = 2;


    private static final int NOTIFICATION_ID = 101;

    private static final String CHANNEL_ID = "com.misanix.hellaspath.mockup";

    SharedPreferences prefs;

    /**
     * Last replayed point; null until the worker emits its first point, which getLocationText
     * shows as a waiting message.
     */
    private MockupLocation currentLocation;
    /**
     * File name and speed are kept so the notification's restart action can send them back to
     * onStartCommand.
     */
    private String gpxFileName = null;
    private float speedMultiplier = 1;  // default speed


    Handler mHandler = new Handler();
    MockupThread thread = null;

    private final LocalBinder binder = new LocalBinder();

    private NotificationManager mNotificationManager;

    Gson gson = new Gson();

    public interface Listener {
        void updateLocation(Location location);
    }


    /**
     * Gives in-process clients the service instance and holds a Listener they set.
     */
    public class LocalBinder extends Binder {
        public MockupService getService() {
            return MockupService.this;
        }

        Listener listener;

        public void setListener(Listener lst) {
            listener = lst;
        }


    }

    @Override
    public void onCreate() {

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//notification manager

        createNotificationChannels();
    }


    /**
     * Returns false for a null name or when opening or parsing fails. It returns true only once a
     * new replay thread has started.
     */
    boolean startMockupThread(String gpxFile, float speed) {

        if ( gpxFile == null )
            return false;

        gpxFileName = gpxFile;
        speedMultiplier = speed;

        // Stops a replay still running so two threads never emit locations at once. join blocks
        // until the old thread sees the flag, which can take up to one sleep interval.
        if ( thread != null && thread.isAlive() )
            {
                thread.exit();
                try {
                    thread.join();
                    thread = null;
                    }
                catch (InterruptedException e) {

                }
            }

        // The extra is a name resolved against the default data folder, not a full path.
        File outFile = new File(Application.getDefaultDataFolder(getApplicationContext()), gpxFile);

            try {

                try (FileInputStream fis = new FileInputStream(outFile)) {
                    // An IOException or ParseException skips thread creation and lands in the
                    // catch below, so the method returns false.
                    ImportedTrackContainer tracks = GPXImporter.getInstance().read(fis);

                    thread = new MockupThread(tracks.tracks, speed);
                    thread.start();
                }

                return true;
            } catch (IOException | Importer.ParseException e) {
                e.printStackTrace();
            }

        return false;
    }

    /**
     * The speed defaults to 1 when the extra is absent. The service goes foreground only when a
     * replay actually started. START_NOT_STICKY keeps the system from recreating the service after
     * it is killed.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        String gpxFile = intent.getStringExtra("gpx_file");
        float speed = intent.getFloatExtra("speed",1);

        if ( startMockupThread(gpxFile, speed) )
            startForeground(NOTIFICATION_ID, getNotification());

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Channels exist only from Android O on. On older versions the builder's channel id is unused.
     */
    private void createNotificationChannels() {

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager notificationManager = getSystemService(NotificationManager.class);

            CharSequence name = getString(R.string.mockup_channel_description);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

    }



    // Notifications

    private Notification getNotification() {

        // The action targets this service with the same extras onStartCommand reads, so tapping it
        // reruns startMockupThread with the current file and speed. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing pending intent with these.
        Intent intent = new Intent(this, MockupService.class);

        String text = getLocationText(currentLocation);

        String title = getString(R.string.gps_simulation_is_active);

         String actionText = getString(R.string.gps_simulation_restart);
            intent.putExtra(EXTRA_NOTIFICATION_ACTION, "restart_mockup");
            intent.putExtra("gpx_file", gpxFileName);
            intent.putExtra("speed", speedMultiplier);

        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_hellaspath_nc, actionText,
                        servicePendingIntent)
                .setContentText(text)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setOngoing(true)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

                // The notification priority is set in the channel, not in the notification.

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(CHANNEL_ID); // Channel ID
                }

                return builder.build();
    }


    /**
     * Before any point has been replayed, this shows the waiting text. Afterwards it shows the
     * formatted coordinates followed by the elevation.
     */
    String getLocationText(MockupLocation location) {

        if (location == null)
            return getResources().getString(R.string.waiting_for_location);

        String coords = CoordDisplay.formatCoords(location.lat, location.lon, ", ");

        return getResources().getString(R.string.mockup_location_notification_msg, coords, location.ele);
    }

    /**
     * Called on the worker thread for each point. The notification is reposted under the same id,
     * so it updates in place rather than stacking.
     */
    public void onLocationChanged(MockupLocation location) {

        currentLocation = location;

        sendMessage();


        mNotificationManager.notify(NOTIFICATION_ID, getNotification());

    }



    /**
     * The runnable serializes currentLocation when it runs on the handler's thread, not when it is
     * posted. A faster replay can therefore broadcast a later point than the one that triggered
     * it.
     */
    private void sendMessage() {
        try {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("mockup_gps_location");
                    intent.putExtra("location", gson.toJson(currentLocation));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            });
        }
        catch (Exception e) {}
    }

    /**
     * Interrupting wakes a thread blocked in sleep, and its InterruptedException branch returns at
     * once instead of waiting out the delay.
     */
    @Override
    public void onDestroy(){
        if ( thread != null ) {
            thread.exit();
            thread.interrupt();
        }
        super.onDestroy();
    }


    class MockupThread extends Thread {

        List<ImportedTrackContainer.Track> tracks ;

        float speedMultiplier;
        /**
         * volatile so a flag set by exit() on another thread is seen by the worker's loop.
         */
        private volatile boolean should_exit = false;
        /**
         * While this is false, point timestamps are ignored and every step uses the fixed delay.
         */
        boolean useGPXts = false;

        MockupThread(List<ImportedTrackContainer.Track> tracks, float speedMultiplier) {
            this.tracks = tracks;
            this.speedMultiplier = speedMultiplier;
        }

        public void exit() {
            should_exit = true;
        }

        @Override
        public void run() {

            long t0 = System.currentTimeMillis();

            Long prevTs = null;

            for(ImportedTrackContainer.Track track: tracks ) {
                for (TrackPoint pt : track.pts) {

                    // The flag is checked once per point, so without an interrupt a stop takes
                    // effect only after the current sleep.
                    if ( should_exit )
                        return;

                    MockupLocation loc = new MockupLocation(pt.lat, pt.lon, pt.ele);

                    // The first point is emitted immediately and only seeds prevTs.
                    if ( prevTs == null ) {
                        prevTs = ( pt.hasTime() && useGPXts) ? pt.ts: System.currentTimeMillis();
                        currentLocation = loc;
                    }
                    else {
                        // The sleep is dt divided by the speed. For example, 2000 ms at speed 2
                        // sleeps 1000 ms, and at speed 0.5 it sleeps 4000 ms.
                        long delay = 2000;
                        long ts = ( pt.hasTime() && useGPXts) ? pt.ts: prevTs + delay;
                        long dt = ts - prevTs;
                        Log.i(TAG, String.format("%d %d %d", ts, prevTs, dt) );
                        prevTs = ts;
                        try {
                            Thread.sleep( (long)(dt / speedMultiplier ));
                        }
                        catch (InterruptedException e) {
                            return ;
                        }
                        currentLocation= loc;
                    }

                    Log.i(TAG, CoordDisplay.formatCoords(pt.lat, pt.lon, ", ") );

                    onLocationChanged(currentLocation);


                }
            }

        }

    }


}
