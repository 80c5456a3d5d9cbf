/*
 * Records a GPS track log as a foreground Android service and, when a track to follow is set in
 * preferences, reports progress along it with notifications and sound or vibration alerts. A bound
 * client talks to it through a Messenger: REGISTER_CLIENT stores the reply Messenger,
 * START_RECORDING runs initRecording and then starts the LocationClient, and PAUSE_RECORDING or
 * STOP_RECORDING end updates and the service. Each fix other than a last known location is
 * projected to the Greek grid, may be dropped by a distance filter, gets an elevation, and goes
 * through TrackLogFilter. It is then persisted to shared preferences and the track database and
 * queried against the TrackFollower, and the result is pushed to the client and shown in the
 * notification. A read-write lock guards the tracker and its measurements, which updateTracker
 * replaces whenever the navigation preferences change.
 */
package com.misanix.hellaspath.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.utils.DEMInterpolator;
import com.misanix.hellaspath.recording.DistanceFilter;
import com.misanix.hellaspath.model.LastKnownLocation;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.utils.Navigator;
import com.misanix.hellaspath.utils.TrackFollower;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.GreekGridProjection;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

/**
 * Implements LocationClient.Listener, so the LocationClient built in onCreate calls back into
 * onLocationChanged, onStartLocationUpdates and the other listener methods of this service.
 */
public class RecordingServiceOld extends Service implements LocationClient.Listener {

    static final double MIN_WPT_ALERT_DISTANCE = 5;
    /**
     * Action of the intents built in onSatelliteStatus and onLocationUnavailable.
     */
    public static final String ACTION_BROADCAST = "com.misanix.hellaspath.broadcast";
    public static final String EXTRA_RECORDING_STOPPED = "com.misanix.hellaspath.stopped";
    public static final String EXTRA_SATELLITE_STATUS_NUM = "com.misanix.hellaspath.num_satellites";
    public static final String EXTRA_SATELLITE_STATUS_TOTAL = "com.misanix.hellaspath.total_satellites";
    public static final String EXTRA_LOCATION_UNAVAILABLE = "com.misanix.hellaspath.unavailable";


    /**
     * Extras on the intents behind notification actions; onStartCommand reads
     * EXTRA_STARTED_FROM_NOTIFICATION and EXTRA_NOTIFICATION_ACTION to tell "stop_recording" from
     * "stop_tracking" and from a plain start.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "com.misanix.hellaspath.started_from_notification";
    private static final String EXTRA_STARTED_FROM_ALERT_NOTIFICATION = "com.misanix.hellaspath.started_from_alert_notification";
    private static final String PACKAGE_NAME = "com.misanix.hellaspath";
    private static final String EXTRA_NOTIFICATION_ACTION = "com.misanix.hellaspath.notification_action";

    /**
     * Preference flag for whether location updates are on; onStartLocationUpdates sets it true and
     * onStopLocationUpdates sets it false.
     */
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "recording-location";

    /**
     * Modes for initRecording when an active track and a stored location exist: NEW_SEGMENT adds
     * one to the stored segment number and restores stats, CONTINUE keeps the segment number and
     * restores stats, NEW_TRACK keeps the stored segment number but restores no stats.
     */
    public static final int MODE_NEW_SEGMENT = 0;
    public static final int MODE_CONTINUE = 1;
    public static final int MODE_NEW_TRACK = 2;


    private NotificationManager mNotificationManager;
    private MediaPlayer mediaPlayer ;
    private LocationClient locationClient;
    private static final String TAG = RecordingServiceOld.class.getSimpleName();
    private static final String CHANNEL_ID = PACKAGE_NAME + ".recording";         // The channel id for the notification.
    private static final String ALERT_CHANNEL_ID = PACKAGE_NAME + ".follow_track";         // The channel id for the alert notifications.
    /**
     * True between onConfigurationChanged and the next onBind or onRebind, so onUnbind can tell an
     * unbind caused by a configuration change.
     */
    private boolean mChangingConfiguration = false;
    private static final int NOTIFICATION_ID = 100;
    /**
     * Smallest box holding every recorded point of the current track; grown on each recorded fix
     * and saved as JSON under KEY_CURRENT_BBOX.
     */
    private BoundingBox currentBoundingBox = null;
    private Location currentLocation;
    /**
     * Distance to the target below which the target alert fires, once per tracker, and the
     * notification text reads as approaching the target.
     */
    private static final double DISTANCE_TO_TARGET_THRESHOLD = 50;
    private TrackFollower tracker = null;
    /**
     * Null means no distance filtering; initRecording sets 3, 5 or 8 from the filter level
     * preference.
     */
    Double distanceFilterThreshold = null;
    float splitInterval, splitDistance;
    /**
     * Segment number stored with each point; incremented whenever TrackLogFilter.update reports a
     * split.
     */
    int currentSegment = 0;
    int mode = MODE_NEW_TRACK;
    Navigator.Measurements currentMeasurements = null;

    /**
     * updateTracker holds the write lock while it swaps the tracker and resets alert state; the
     * query and notification steps of onLocationChanged hold the read lock, so they never see a
     * half-replaced tracker.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    /**
     * Where elevation comes from, chosen in initRecording: raw GPS altitude, the third component
     * of the grid projection, or the DEM interpolator.
     */
    private static final int GPS_ELEVATION = 0;
    private static final int GPS_CORRECTED_ELEVATION = 1;
    private static final int SRTM_ELEVATION = 2;

    /**
     * Keys under which onLocationChanged saves progress on every fix, so initRecording can resume
     * a track after the service is recreated.
     */
    private static final String KEY_CURRENT_SEGMENT = "recording.segment";
    public static final String KEY_RECORDING_STATE = "recording.state";
    private static final String KEY_CURRENT_LOCATION_LAT = "recording.location.lat";
    private static final String KEY_CURRENT_LOCATION_LON = "recording.location.lon";
    private static final String KEY_CURRENT_LOCATION_TIME = "recording.location.time";
    private static final String KEY_CURRENT_BBOX = "recording.bbox";
    private static final String KEY_STATS = "recording.stats";

    private DistanceFilter distanceFilter = null;
    private  DEMInterpolator demInterpolator = null;
    private TrackLogFilter filter ;
    private Double currentElevation = null;
    private TrackLogDatabase trackLog;
    long currentLocationTime;
    private TrackLogFilter.Stats currentStats = null;

    public static final String EXTRA_LOCATION = "com.misanix.hellaspath.location";
    public static final String EXTRA_STATS = "com.misanix.hellaspath.stats";
    public static final String EXTRA_SEGMENT = "com.misanix.hellaspath.segment";
    public static final String EXTRA_ELEVATION = "com.misanix.hellaspath.elevation";
    public static final String EXTRA_MEASUREMENTS = "com.misanix.hellaspath.ms";

    /**
     * Message codes sent to the client; RECORDING_DATA carries the RecordingData object in its obj
     * field.
     */
    public static final int RECORDING_DATA = 0 ;
    public static final int MSG_RECORDING_STOPPED = 1 ;
    public static final int MSG_RECORDING_PAUSED = 2 ;

    /**
     * Recording states kept in preferences under KEY_RECORDING_STATE; getRecordingState returns
     * STOPPED when nothing is stored.
     */
    public static final int RECORDING_STATE_RUNNING = 0;
    public static final int RECORDING_STATE_PAUSED = 1;
    public static final int RECORDING_STATE_STOPPED = 2;

    public static final String KEY_TRACKLOG_ACTIVE = "tracklog-active";


    /**
     * One instance that sendMessage refills and sends every time.
     */
    RecordingData recordingData = new RecordingData();
    /**
     * Only one client is kept: a new REGISTER_CLIENT replaces it and UNREGISTER_CLIENT clears it.
     */
    Messenger client = null;
    /**
     * Commands handled by IncomingHandler.
     */
    public static final int REGISTER_CLIENT = 0;
    public static final int UNREGISTER_CLIENT = 1;
    public static final int START_RECORDING = 2 ;
    public static final int STOP_RECORDING = 3;
    public static final int RESUME_RECORDING = 4 ;
    public static final int PAUSE_RECORDING = 5 ;

    /**
     * Its binder is what onBind returns. IncomingHandler is built without a Looper, so it runs on
     * the thread that creates the service.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * Rebuilds the tracker only when the followed track type or id changes; changes to the target
     * preferences alone do not trigger it.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ( key.equals("nav_along_track.track_type") || key.equals("nav_along_track.track_id") ) {
                // navigation properties have changed
                updateTracker();
            }
        }

    };

    /**
     * Waypoint and divergence alert bookkeeping: the id of the last waypoint alerted, when each
     * alert last fired and how often it has repeated. targetReached keeps the target alert to a
     * single firing per tracker.
     */
    private Long currentWaypoint = null  ;
    private long wptNotificationTime = 0;
    private long divNotificationTime = 0 ;
    int wptAlertCount = 0, divAlertCount = 0;
    boolean targetReached = false, repeatDivAlerts = true ;
    LocationSettings settings;

    /**
     * Default used until initRecording reads the preference.
     */
    private int elevationSource = GPS_CORRECTED_ELEVATION;
    SharedPreferences prefs ;

    Gson gson = new Gson();
    /**
     * Runs on its own HandlerThread; onDestroy drops its pending work and quits its looper.
     */
    Handler serviceHandler;


    public RecordingServiceOld() {

    }

    @Override
    public void onCreate() {

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Settings handed to LocationClient for its update requests.
        settings = AppPreferences.getInstance().location.getRecordingSettings();

        locationClient = new LocationClient(this, this, settings);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        trackLog = TrackLogDatabase.getInstance(getApplicationContext());


        try {
            // The preference holds minutes, so the stored "0.5" gives 30 seconds; text that does
            // not parse falls back to the same 30.
            splitInterval = Float.parseFloat(prefs.getString("pref.location.split.interval", "0.5")) * 60;
        } catch ( NumberFormatException e ) {
            splitInterval = 30;
        }

        try {
            // The preference holds kilometres, so "0.5" gives 500 metres; text that does not parse
            // falls back to 500.
            splitDistance = Float.parseFloat(prefs.getString("pref.location.split.distance", "0.5")) * 1000;
        } catch ( NumberFormatException e ) {
            splitDistance = 500;
        }

        demInterpolator = DEMInterpolator.getInstance(getApplicationContext());

        // Background thread whose looper backs serviceHandler; it is quit in onDestroy.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        serviceHandler = new Handler(handlerThread.getLooper());

        // Channels must exist before startForeground posts a notification on CHANNEL_ID.
        createNotificationChannels();

        // Pixel size of the platform's notification large icon.
        largeIconWidth = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
        largeIconHeight = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);

        // Unregistered in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Player for the default notification sound, reused by playSound. MediaPlayer.create
        // returns null on failure, and playSound's catch absorbs the resulting exception.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), alert);
    }

    /**
     * Set in onCreate from the platform's notification large icon dimensions.
     */
    int largeIconWidth, largeIconHeight;

    /**
     * Prepares a recording run: reads the elevation source and distance filter level, builds a
     * fresh TrackLogFilter, rebuilds the tracker and chooses the segment number. It must run
     * before updates start, since onLocationChanged drops every fix while filter is null. Example:
     * with an active track stored at segment 3 and mode NEW_SEGMENT, recording resumes at segment
     * 4 with the saved stats and bounding box.
     */
    void initRecording(int mode){
        String elevationSourceName = prefs.getString("pref.location.gps.elevation.source", "corrected");

        // Any stored value other than "corrected" or "gps" selects the DEM.
        if ( elevationSourceName.equals("corrected") )
            elevationSource = GPS_CORRECTED_ELEVATION;
        else if ( elevationSourceName.equals("gps") )
            elevationSource = GPS_ELEVATION;
        else
            elevationSource = SRTM_ELEVATION;

        String distanceFilterLevel = prefs.getString("pref.location.gps.filter.distance", "none");

        // A level outside the four cases leaves distanceFilterThreshold at its previous value,
        // because the switch has no default.
        switch ( distanceFilterLevel ){
            case "none":
                distanceFilterThreshold = null;
                break;
            case "light":
                distanceFilterThreshold = 3D;
                break;
            case "medium":
                distanceFilterThreshold = 5D;
                break;
            case "heavy":
                distanceFilterThreshold = 8D;
                break;
        }


        boolean hasTrack = trackLog.hasActiveTrackLog();

        filter = new TrackLogFilter(getApplicationContext());

        // A fresh DistanceFilter per run, so its state does not carry over from earlier fixes.
        if (  distanceFilterThreshold != null )
            distanceFilter = new DistanceFilter(distanceFilterThreshold);

        updateTracker();

        int segment = 0 ;

        // Resume only when the database has an active track and a previous fix was saved;
        // otherwise everything starts from segment 0.
        if ( hasTrack && prefs.contains(KEY_CURRENT_LOCATION_LAT)) {
            currentLocationTime = prefs.getLong(KEY_CURRENT_LOCATION_TIME, 0);

            segment = prefs.getInt(KEY_CURRENT_SEGMENT, 0);

            if ( mode == MODE_NEW_SEGMENT )  segment++ ;

            if (mode != MODE_NEW_TRACK){ // continue

                String statsJSON = prefs.getString(KEY_STATS, null);
                if (statsJSON != null) {
                    // Restored stats seed the new filter so cumulative time and distance continue
                    // from where they stopped.
                    currentStats = gson.fromJson(statsJSON, TrackLogFilter.Stats.class);
                    filter.setStats(currentStats);

                    String bboxJSON = prefs.getString(KEY_CURRENT_BBOX, null);
                    // The bounding box is restored only together with the stats.
                    currentBoundingBox = gson.fromJson(bboxJSON, BoundingBox.class);

                }
            }

        } else {
            segment = 0;
            // Fresh start: the filter is cleared and no stats or bounding box are carried over.
            filter.clear(true);
            currentBoundingBox = null;
            currentStats = null;
        }

        currentSegment = segment ;

    }

    /**
     * Rebuilds the TrackFollower from the nav_along_track preferences; a track type of -1 leaves
     * no tracker, which turns off measurements and alerts. It also clears the alert counters and
     * targetReached, so a new track starts with no alerts spent. Called from initRecording and
     * from the preference listener.
     */
    void updateTracker(){
        writeLock.lock();
        int trackType = prefs.getInt("nav_along_track.track_type", -1);
        long trackId = prefs.getLong("nav_along_track.track_id", -1);
        int targetType = prefs.getInt("nav_along_track.target_type", -1);

        GeoPoint targetCoords = gson.fromJson(prefs.getString("nav_along_track.target_coords", ""), GeoPoint.class);
        // Waypoint alerts are on unless the preference is exactly "disabled".
        boolean wptAlertEnabled =  !prefs.getString("pref.tracking.wpts.alert", "both").equals("disabled") ;
        tracker = null;
        currentMeasurements = null;
        if ( trackType != -1 )
            tracker = new TrackFollower(getApplicationContext(), trackType, trackId, targetType, targetCoords, wptAlertEnabled);
        currentMeasurements = null;
        currentWaypoint = null ;
        wptAlertCount = 0;
        divAlertCount = 0 ;
        targetReached = false;
        writeLock.unlock();
    }

    @Override
    public void onDestroy() {
        // Drops pending work and ends the HandlerThread started in onCreate.
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.getLooper().quit();
        prefs.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        if ( mediaPlayer != null ) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Handles two kinds of start: an intent from a notification action, which stops recording or
     * stops track following, or a plain start from onStartLocationUpdates, which makes the service
     * foreground. START_NOT_STICKY keeps the system from recreating the service after it is
     * killed.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);
        boolean startedFromAlertNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_ALERT_NOTIFICATION, false);

        if ( startedFromNotification ) {
            String action = intent.getStringExtra(EXTRA_NOTIFICATION_ACTION);
            // Stop from the notification sets the state to PAUSED, not STOPPED, so the next
            // START_RECORDING continues the track with a new segment.
            if (action.equals("stop_recording")) {
                try {
                    if ( client != null )
                        client.send(Message.obtain(null, MSG_RECORDING_STOPPED));
                }
                catch (RemoteException e) {
                }

                setRecordingState(RECORDING_STATE_PAUSED);
                removeLocationUpdates();
                stopSelf();
                stopForeground(true);

            } else if ( action.equals("stop_tracking") ) {
                // Only writes the preference; the listener sees the track type change and
                // updateTracker clears the tracker, which turns the notification back into the
                // recording one.
                prefs.edit().putInt("nav_along_track.track_type", -1).apply();
            }
        } else {
            Log.i(TAG, "Service started");
            // Gives the service the foreground notification while location updates run.
            startForeground(NOTIFICATION_ID, getRecordingNotification());
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when a configuration change occurs such as when the device is rotated.
        super.onConfigurationChanged(newConfig);
        // Marks that an unbind may follow because of a configuration change, not because the
        // client left.
        sendMessage();
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Pushes the current data at once so a newly bound client does not wait for the next fix.
        mChangingConfiguration = false;
        sendMessage();
        return messenger.getBinder() ;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when the service comes back from a configuration change.
        mChangingConfiguration = false;
        sendMessage();
        super.onRebind(intent);
    }


    // This is called when the last client unbinds from the service.
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind on later binds.
        if (!mChangingConfiguration ) {
            requestingLocationUpdates(this);
        }
        return true;
    }

    @Override
    public void onStartLocationUpdates() {
        // Starting the service itself routes a plain intent into onStartCommand, which calls
        // startForeground.
        startService(new Intent(this, RecordingServiceOld.class));
        setRequestingLocationUpdates(getApplicationContext(), true);
    }

    @Override
    public void onStopLocationUpdates() {
        setRequestingLocationUpdates(getApplicationContext(), false);
    }

    @Override
    public void onSatelliteStatus(SatellitesInfo info) {
        // Satellite counts are stored as long extras.
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_SATELLITE_STATUS_NUM, (long) info.used);
        intent.putExtra(EXTRA_SATELLITE_STATUS_TOTAL, (long) info.total);
    }

    @Override
    public void onResolutionRequired(ResolvableApiException statusCode) {
    }

    @Override
    public void onLocationUnavailable() {

        Intent intent = new Intent(ACTION_BROADCAST);

        intent.putExtra(EXTRA_LOCATION_UNAVAILABLE, true);
    }

    /*
     * Save / retrieve requesting location status
     */
    public static boolean requestingLocationUpdates(Context context) {
        // False when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    /**
     * Saves the mode, then starts the LocationClient, whose fixes arrive in onLocationChanged.
     */
    public void requestLocationUpdates(int mode) {

        this.mode = mode;

        locationClient.startLocationUpdates();

    }

    /**
     * Stops the LocationClient and then the service.
     */
    public void removeLocationUpdates() {

        locationClient.stopLocationUpdates();

        Log.i(TAG, "Stoping");
        stopSelf();
    }


    /**
     * On Android O and later creates two channels: a low importance one for the ongoing recording
     * notification and a high importance one for navigation alerts.
     */
    private void createNotificationChannels(){
        // Notification Channel constructor.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, getString(R.string.recording_channel_description) , NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(mChannel);

            NotificationChannel mChannel2 =
                    new NotificationChannel(ALERT_CHANNEL_ID, getString(R.string.navigation_alerts) , NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(mChannel2);
        }
    }


    /**
     * Draws the drawable over the whole area of a new ARGB_8888 bitmap of the given size.
     */
    private static Bitmap getBitmap(Drawable drawable, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bmp;
    }

    /**
     * Builds the ongoing recording notification: its text comes from the current location and the
     * filter's stats, its action stops recording through onStartCommand, and tapping it opens
     * MapActivity with its parent stack. Returns null while filter is null, that is, before
     * initRecording has run.
     */
    private Notification getRecordingNotification() {

        if ( filter == null ) return null;

        Intent intent = new Intent(this, RecordingServiceOld.class);
        String text = getLocationText(currentLocation, filter.getStats());

        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        int recordingState = getRecordingState() ;

        intent.putExtra(EXTRA_NOTIFICATION_ACTION, "stop_recording");

        // Request code 0 keeps this PendingIntent apart from the stop-tracking one, which uses 1;
        // PendingIntents that differ only in extras would otherwise replace each other.
        PendingIntent stopServicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent mapIntent = new Intent(this, MapActivity.class);
// Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = null;
        PendingIntent mapPendingIntent = null;

        stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(mapIntent);

        mapPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // Ongoing and silent, posted on the low importance channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_hellaspath_nc, getString(R.string.stop_recording),
                        stopServicePendingIntent)
                .setContentText(text)
                .setContentTitle(getString(R.string.recording_is_active))
                .setContentIntent(mapPendingIntent)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setOngoing(true)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder.setChannelId(CHANNEL_ID); // Channel ID


        return notificationBuilder.build() ;
    }

    /**
     * Builds the notification shown while a track is followed: the text comes from the current
     * measurements, and its action sends "stop_tracking" back to onStartCommand.
     */
    private Notification getTrackingNotification() {

        Intent intent = new Intent(this, RecordingServiceOld.class);

        CharSequence text = getNavigationText(currentMeasurements);

        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        intent.putExtra(EXTRA_NOTIFICATION_ACTION, "stop_tracking");

        PendingIntent stopServicePendingIntent ;

        // FLAG_IMMUTABLE is only added from API level 23, where the flag exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopServicePendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopServicePendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent mapIntent = new Intent(this, MapActivity.class);
// Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = null;
        PendingIntent mapPendingIntent = null;

        stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(mapIntent);

        mapPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_stop, getString(R.string.stop_tracking),
                        stopServicePendingIntent)
                .setContentText(text)
                .setContentIntent(mapPendingIntent)
                .setContentTitle(getString(R.string.tracking_is_active))
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setOngoing(true)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder.setChannelId(CHANNEL_ID); // Channel ID


        return notificationBuilder.build() ;
    }

    /**
     * Decides whether to alert for the nearest track waypoint. It returns false when alerts are
     * disabled, no waypoint is known or the waypoint is beyond the distance threshold; it returns
     * true for a waypoint other than the last one alerted. For the same waypoint it repeats while
     * the count is below the repeat limit and more than interval seconds have passed. Example:
     * interval 30 and repeat 3 give one alert on approach, then two more at least 30 seconds
     * apart.
     */
    private boolean shouldShowWaypointAlert(){
        String alert =  prefs.getString("pref.tracking.wpts.alert", "both") ;
        if ( alert.equals("disabled") )
            return false;

        int interval = tracker.getWaypointNotificationRepeatInterval() ;
        int repeat = tracker.getWaypointNotificationRepeatCount() ;
        double distanceThreshold = tracker.getWaypointNotificationDistanceThreshold() ;

        if ( currentMeasurements.trackWpt == null ) return false ;

        if ( currentMeasurements.distanceToWpt > distanceThreshold )
            return false;

        if ( currentWaypoint == null || currentMeasurements.trackWpt.id != currentWaypoint ) return true ;

        long curTime = System.currentTimeMillis() ;

        long diff = curTime - wptNotificationTime ;

        // The interval is in seconds, so it is scaled to compare with the millisecond difference.
        if ( wptAlertCount < repeat && diff > interval * 1000 )
            return true;

        return false;
    }

    /**
     * Fires while the distance to the track is at or above the threshold, as long as fewer than
     * repeat alerts have been given and interval seconds have passed since the last one.
     * divNotificationTime starts at 0, so the first divergence alerts at once.
     */
    private boolean shouldShowDivergenceAlert(){
        String alert =  prefs.getString("pref.tracking.divergence.alert", "both") ;
        if ( alert.equals("disabled") )
            return false;


        int interval = tracker.getDivergenceNotificationRepeatInterval() ;
        int repeat = tracker.getDivergenceNotificationRepeatCount() ;
        double distanceThreshold = tracker.getDivergenceNotificationDistanceThreshold() ;

        if ( currentMeasurements.distanceToTrack < distanceThreshold )
            return false ;


        long curTime = System.currentTimeMillis() ;

        long diff = curTime - divNotificationTime ;

        return ( divAlertCount < repeat && diff > interval * 1000 );

    }

    /**
     * Any exception from the player, including one from a null player, is printed and ignored.
     */
    void playSound(){

        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Vibrates for one second when the device has a vibrator service.
     */
    void vibrate(){
        Vibrator v = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        // Vibrate for 1000 milliseconds
        if ( v != null )
            v.vibrate(1000);
    }

    private void doAlert(boolean soundAlert, boolean vibAlert){

        if ( soundAlert ) playSound();
        if ( vibAlert ) vibrate();
    }

    /**
     * Gives at most one alert per fix, in priority order: divergence from the track, then reaching
     * the target, then approaching a waypoint. The divergence count is reset when back within the
     * threshold, but its timestamp is not, so leaving the track again within interval seconds
     * waits. Called from onLocationChanged with the read lock held and measurements present.
     */
    private void playAlertNotification() {

        double distanceThreshold = tracker.getDivergenceNotificationDistanceThreshold() ;

        if ( currentMeasurements.distanceToTrack < distanceThreshold )
            divAlertCount = 0 ;

        if ( shouldShowDivergenceAlert() ) {

            String alert =  prefs.getString("pref.tracking.divergence.alert", "both") ;

            // The alert preference picks sound, vibration or both; any other value gives neither.
            doAlert(alert.equals("both") || alert.equals("sound"),
                    alert.equals("both") || alert.equals("vibration"));
            divNotificationTime = System.currentTimeMillis() ;
            divAlertCount++;

        } else if ( !targetReached && currentMeasurements.distanceToTarget < DISTANCE_TO_TARGET_THRESHOLD ) {

            String alert =  prefs.getString("pref.tracking.target.alert", "both") ;

            doAlert(alert.equals("both") || alert.equals("sound"),
                    alert.equals("both") || alert.equals("vibration"));
            // Ensures the target alert fires only once until updateTracker resets the flag.
            targetReached = true ;

        }  else if ( shouldShowWaypointAlert() ) {

            String text = getString(R.string.approaching_wpt, currentMeasurements.trackWpt.name,
                    Format.distance(getApplicationContext(), (float) currentMeasurements.distanceToWpt));

            String alert =  prefs.getString("pref.tracking.wpts.alert", "both") ;

            doAlert(alert.equals("both") || alert.equals("sound"),
                    alert.equals("both") || alert.equals("vibration"));

            wptNotificationTime = System.currentTimeMillis() ;

            // Same waypoint as last time adds one to the repeat count; a new waypoint becomes the
            // current one with a count of 1.
            if ( currentWaypoint != null && currentWaypoint == currentMeasurements.trackWpt.id  ) {

                wptAlertCount++ ;
            } else {
                currentWaypoint = currentMeasurements.trackWpt.id ;
                wptAlertCount = 1 ;
            }

        }

    }

    /**
     * Chooses the tracking notification text in the same priority as the alerts: track lost,
     * approaching target, approaching waypoint, and otherwise the estimated time and distance
     * left. The read lock is reentrant, so taking it here is allowed while onLocationChanged
     * already holds it.
     */
    private CharSequence getNavigationText(Navigator.Measurements m){
        readLock.lock();

        double distanceThreshold = tracker.getDivergenceNotificationDistanceThreshold() ;
        double wptDistThreshold = tracker.getWaypointNotificationDistanceThreshold() ;

        CharSequence text = "" ;
        // Distance against threshold, as in shouldShowDivergenceAlert. Above it the text reports
        // the track as lost.
        if ( m.distanceToTrack > distanceThreshold ) {
            text = getString(R.string.track_lost);
        }else if ( m.distanceToTarget < DISTANCE_TO_TARGET_THRESHOLD){
            text = getString(R.string.approaching_target) ;
        } else if ( m.trackWpt != null && m.distanceToWpt < wptDistThreshold )
            text = getString(R.string.approaching_wpt, m.trackWpt.name,
                    Format.distance(getApplicationContext(), (float) m.distanceToWpt));
        else {
            // remaining time until arrival to target based on average speed corrected by total ascent to target

            long t = (long)(3600 * (m.distanceToTarget + 8 * m.elevationGain) / prefs.getFloat("prefs.navigation.average_speed", 4000));

            // t is in seconds: 3600 × (distance left + 8 × ascent left) / average speed per hour,
            // so each unit of ascent costs as much as eight units of flat distance. Example: 6000
            // left with 250 of ascent at the default 4000 gives 3600 × 8000 / 4000 = 7200 seconds.
            CharSequence timeLeft = Format.durationShort(getApplicationContext(), t);
            CharSequence distLeft = Format.distance(getApplicationContext(), (float) m.distanceToTarget);

            text = getResources().getString(R.string.navigation_notification_msg, timeLeft, distLeft);
        }

        readLock.unlock();

        return text ;
    }

    /**
     * Gives a waiting message until a location exists, otherwise cumulative time, cumulative
     * distance and elevation cut to an int. An unknown elevation shows as 0. stats must not be
     * null.
     */
    String getLocationText(Location location, TrackLogFilter.Stats stats) {
        if (location == null)
            return getResources().getString(R.string.waiting_for_location);

        double elevation = currentElevation == null ? 0 : currentElevation;
        double accuracy = location.getAccuracy();

        long duration = (long)stats.cumTime ;
        double distance = stats.cumDistance;

        CharSequence timeLabel = Format.durationShort(getApplicationContext(), duration);
        CharSequence distanceLabel = Format.distance(getApplicationContext(), (float) distance);

        return getResources().getString(R.string.location_notification_msg, timeLabel, distanceLabel, (int) elevation);
    }

    /**
     * The main per-fix path: projects the fix, filters it, picks an elevation, feeds the track
     * filter, persists the state, stores the point, and queries the tracker. It then notifies the
     * client and updates the notification. Fixes that are LastKnownLocation skip recording but are
     * still reported.
     */
    @Override
    public void onLocationChanged(Location newLocation) {

        currentLocation = newLocation ;

        currentLocationTime = System.currentTimeMillis() ;

        // last known locations are only reported, not recorded
        if ( !(newLocation instanceof LastKnownLocation) ) {

            // Before initRecording there is no filter, so the fix is dropped without reaching the
            // client or the notification.
            if ( filter == null ) return ;

            currentLocation = newLocation ;

            // Projection of the fix to the Greek grid; its third component serves as the corrected
            // elevation below.
            double []egsa = GreekGridProjection.wgs84_to_egsa87(newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getAltitude());

            if ( distanceFilter != null ) {

                // A fix rejected by the distance filter is dropped entirely, with no message or
                // notification update.
                if ( !distanceFilter.filter(egsa) )
                    return ;
            }

            currentElevation = null ;

            // DEM elevation is clamped to zero or above; when the DEM has no value for the point,
            // the raw GPS altitude below is used instead.
            if ( elevationSource == SRTM_ELEVATION ) {
                currentElevation = demInterpolator.getElevation(newLocation.getLatitude(), newLocation.getLongitude(), true);
                if ( currentElevation != null ) currentElevation = Math.max(currentElevation, 0D) ;
            }

            // Corrected elevation is the projected height clamped at zero; the GPS source uses the
            // raw altitude, or null when the fix has none.
            if ( currentElevation == null && elevationSource == GPS_CORRECTED_ELEVATION ) {
                currentElevation = Math.max(0, egsa[2]);
            } else if ( currentElevation == null ){
                currentElevation = newLocation.hasAltitude() ? newLocation.getAltitude() : null ;
            }

            // A true result means the filter started a new segment, so this point and the ones
            // after it carry the next number.
            if ( filter.update(currentLocationTime, egsa, newLocation.getLatitude(), newLocation.getLongitude(), currentElevation ) ) {
                currentSegment++ ;
            }

            // Read after update so it includes this point.
            double cumDistance = filter.getStats().cumDistance;

            // The first point makes a zero-size box; each later point grows it through concat.
            if ( currentBoundingBox == null ) {
                currentBoundingBox = new BoundingBox(newLocation.getLatitude(), newLocation.getLongitude(),
                        newLocation.getLatitude(), newLocation.getLongitude());
            } else {
                BoundingBox addBBox = new BoundingBox(newLocation.getLatitude(), newLocation.getLongitude(),
                        newLocation.getLatitude(), newLocation.getLongitude());

                currentBoundingBox = currentBoundingBox.concat(addBBox) ;

            }

            // Saved on every recorded fix so initRecording can resume; on resume only the presence
            // of the latitude key is checked.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_CURRENT_LOCATION_LAT, (float)newLocation.getLatitude());
            editor.putFloat(KEY_CURRENT_LOCATION_LON, (float)newLocation.getLongitude());
            editor.putLong(KEY_CURRENT_LOCATION_TIME, currentLocationTime);
            editor.putInt(KEY_CURRENT_SEGMENT, currentSegment);
            editor.putString(KEY_CURRENT_BBOX, gson.toJson(currentBoundingBox));
            currentStats = filter.getStats();
            editor.putString(KEY_STATS, gson.toJson(currentStats));


            editor.apply();

            // Stores the point in the track log, then updates the active track's bounding box.
            trackLog.addPoint(newLocation.getLatitude(), newLocation.getLongitude(),
                    currentElevation, currentLocationTime,
                    currentSegment, cumDistance);
            trackLog.updateActiveTrack(currentBoundingBox);


            // The read lock keeps updateTracker from swapping the tracker during the query.
            readLock.lock();
            try {
                if ( tracker != null ) {
                    currentMeasurements = tracker.query(currentLocation.getLatitude(), currentLocation.getLongitude(), 100);

                    Log.i(TAG, String.format("%f %f %f", currentMeasurements.distanceToTrack, currentMeasurements.distanceToTarget, currentMeasurements.elevationGain));
                    if (currentMeasurements.trackWpt != null)
                        Log.i(TAG, String.format("%s %f", currentMeasurements.trackWpt.name, currentMeasurements.distanceToWpt));
                }
            } finally {
                readLock.unlock();
            }
        }

        // Runs for last known locations as well, so the client sees every fix.
        sendMessage();

        // Update notification content if running as a foreground service.

        readLock.lock();
        try {
            // While following a track the tracking notification takes the same id, replacing the
            // recording one, and alerts are checked; otherwise the recording notification is
            // refreshed.
            if ( currentMeasurements !=null ) {
                mNotificationManager.notify(NOTIFICATION_ID, getTrackingNotification());
                playAlertNotification();
            }
            else
                mNotificationManager.notify(NOTIFICATION_ID, getRecordingNotification());
        } finally {
            readLock.unlock();
        }

    }

    /**
     * Copies the current state into recordingData and sends it to the registered client, if any. A
     * RemoteException from a client that has gone away is ignored.
     */
    private void sendMessage(){
        recordingData.location = currentLocation == null ? null : new GeoPoint(currentLocation);
        recordingData.elevation = currentElevation;
        recordingData.measurements = currentMeasurements ;
        recordingData.segment = currentSegment ;
        recordingData.stats = currentStats ;

        try {
            if ( client != null )
                client.send(Message.obtain(null, RECORDING_DATA, recordingData ));
        } catch (RemoteException e) {

        }
    }

    /**
     * State is read from Application.prefs(), with STOPPED when unset.
     */
    static public int getRecordingState() {

        int state = Application.prefs().getInt(KEY_RECORDING_STATE, RECORDING_STATE_STOPPED);
        return state;

    }

    static public void setRecordingState(int state) {

        Application.prefs().edit().putInt(KEY_RECORDING_STATE, state).apply();

    }


    /**
     * Receives the client commands; each one is applied on the handler's thread in arrival order.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int state = getRecordingState();

            switch (msg.what) {
                case START_RECORDING: {
                    // Starting while paused continues the stored track with a new segment; from
                    // any other state the mode is NEW_TRACK. Example: PAUSED becomes
                    // MODE_NEW_SEGMENT, STOPPED becomes MODE_NEW_TRACK.
                    int mode = state == RECORDING_STATE_PAUSED ? MODE_NEW_SEGMENT : MODE_NEW_TRACK;
                    initRecording(mode) ;
                    // initRecording runs before updates are requested, so the filter exists when
                    // the first fix arrives.
                    requestLocationUpdates(mode);
                    setRecordingState(RECORDING_STATE_RUNNING);
                }
                    break;
                case PAUSE_RECORDING:
                    // PAUSED keeps the next START_RECORDING on the stored track with a new
                    // segment.
                    setRecordingState(RECORDING_STATE_PAUSED);
                    removeLocationUpdates();
                    stopSelf();
                    stopForeground(true);
                    break;
                case STOP_RECORDING:
                    // STOPPED makes the next START_RECORDING use MODE_NEW_TRACK.
                    setRecordingState(RECORDING_STATE_STOPPED);
                    removeLocationUpdates();
                    stopSelf();
                    stopForeground(true);
                    break;
                case REGISTER_CLIENT:
                    // The reply Messenger becomes the only client and gets the current data right
                    // away.
                    client = msg.replyTo;
                    RecordingServiceOld.this.sendMessage();
                    break;
                case UNREGISTER_CLIENT:
                    client = null;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
