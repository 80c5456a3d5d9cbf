/*
 * Foreground service that records a GPS track while location updates arrive. The static start,
 * pause, resume and stop helpers send intents whose action onStartCommand dispatches to the
 * matching method, and each status change is broadcast under KEY_BROADCAST_ACTION. Each fix from
 * the LocationClient goes to updateLocation. There it is projected to the Greek grid,
 * distance-filtered, given a checked elevation and fed to TrackLogFilter, then saved to the
 * database, persisted to preferences and published to RecordingRepository and the notification.
 * The active and paused flags live in preferences, so after the system kills the service onCreate
 * restores the saved state when the database still has an active track log.
 */
package com.misanix.hellaspath.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.LastKnownLocation;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.recording.DistanceFilter;
import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.GreekGridProjection;

import org.osmdroid.util.BoundingBox;

public class RecordingService extends Service {

    /**
     * The active and paused flags are stored under these keys in Application.prefs(), so the
     * static accessors at the end of the class work without a running service.
     */
    public final static String KEY_RECORDING_ACTIVE = "recording.active" ;
    public final static String KEY_RECORDING_PAUSED = "recording.paused" ;

    /**
     * sendStatus broadcasts this action with one of the MSG_BROADCAST_* values in the "event"
     * extra.
     */
    public static final String KEY_BROADCAST_ACTION = "recording.broadcast" ;
    public static final String MSG_BROADCAST_STOPPED = "stopped" ;
    public static final String MSG_BROADCAST_PAUSED = "paused" ;
    public static final String MSG_BROADCAST_RESUMED = "resumed" ;
    public static final String MSG_BROADCAST_STARTED = "started" ;
    // the service sends the data and the status of a recording using this key
    public static final String KEY_RECORDING_DATA = "recording.data";
    // broadcast message names
    public static final String MSG_BROADCAST_DATA = "data" ;

    /**
     * Holds the Gson JSON of the filter statistics. It is rewritten on every accepted fix, read
     * back in initRecording and removed on stop.
     */
    public static final String KEY_STATS = "recording.stats";

    private static final String
            PACKAGE_NAME = "com.misanix.hellaspath";
    private static final String TAG = "RecordingService" ;

    // preferences keys for saving the current recording state
    private final static String KEY_CURRENT_SEGMENT = "recording.segment" ;
    /**
     * Coordinates and altitude are saved as floats, so a restored position keeps only float
     * precision; the time is saved as a long.
     */
    private final static String KEY_CURRENT_LOCATION_LAT = "recording.location.lat" ;
    private final static String KEY_CURRENT_LOCATION_LON = "recording.location.lon" ;
    private final static String KEY_CURRENT_LOCATION_ALT = "recording.location.alt" ;
    private final static String KEY_CURRENT_LOCATION_TIME = "recording.location.time" ;
    /**
     * The bounding box is saved as Gson JSON and is restored only when saved statistics exist.
     */
    private final static String KEY_CURRENT_BBOX = "recording.bbox" ;

    private static final String
            EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    private static final String
            EXTRA_NOTIFICATION_ACTION = PACKAGE_NAME +
            ".notification_action";
    /**
     * Used both for the channel created in onCreate and for every notification the service builds.
     */
    private static final String CHANNEL_ID = PACKAGE_NAME + ".recording";

    private NotificationManager mNotificationManager;
    /**
     * locationClient uses the recording settings and forwards fixes to locationCallback;
     * locationClientIdle is built with no listener and one-minute settings.
     */
    private LocationClient locationClient, locationClientIdle;

    private Location currentLocation;
    private BoundingBox currentBoundingBox = null;
    LocationSettings settings, settingsIdle;

    // unique int identifying the current Notification
    private static final int NOTIFICATION_ID = 100;

    /**
     * Intent actions understood by onStartCommand; the notification button sends PAUSE or RESUME.
     */
    static final String ACTION_STOP = "stop" ;
    static final String ACTION_PAUSE = "pause" ;
    static final String ACTION_RESUME = "resume" ;
    static final String ACTION_START = "start" ;

    AppPreferences appPrefs = AppPreferences.getInstance();

    /**
     * Wall-clock milliseconds of the last fix. It is passed to the filter and the database and
     * saved for restoring.
     */
    long currentLocationTime;
    /**
     * A null threshold means no DistanceFilter is created and every fix passes on to the track
     * filter.
     */
    Double distanceFilterThreshold = null;
    /**
     * Raised on resume, on restore after a kill and whenever the filter starts a new segment. Each
     * stored point carries this value.
     */
    int currentSegment = 0 ;

    /**
     * Largest allowed gap between the fetched and the sampled elevation. For example, fetched 350
     * against sampled 480 gives a gap of 130, which is more than 100, so the elevation is dropped.
     */
    private static final double ELEVATION_ERROR = 100 ;

    /**
     * Keeps the cumulative statistics (cumTime, cumDistance) and segment decisions. It is not
     * cleared on pause or stop, so totals survive a pause.
     */
    private TrackLogFilter filter;
    private DistanceFilter distanceFilter = null;
    private Double currentElevation = null;
    private TrackLogFilter.Stats currentStats = null;

    private AltitudeProvider altitudeProvider = null;
    private TrackLogDatabase trackLog;
    SharedPreferences prefs;

    float splitInterval, splitDistance ;
    RecordingRepository repository = RecordingRepository.getInstance();
    Gson gson = new Gson();


    /**
     * Only onLocationChanged does any work, handing each fix to updateLocation; the other events
     * are ignored.
     */
    LocationClient.Listener locationCallback = new LocationClient.Listener() {
        @Override
        public void onStartLocationUpdates() {

        }

        @Override
        public void onStopLocationUpdates() {

        }

        @Override
        public void onLocationUnavailable() {

        }

        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onResolutionRequired(ResolvableApiException exception) {

        }

        @Override
        public void onSatelliteStatus(SatellitesInfo info) {

        }
    };

    /**
     * On API 26 and later, startForegroundService obliges the service to call startForeground
     * soon; startRecording does this for the start action.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecordingService.class);
        intent.setAction(ACTION_START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    /**
     * Same delivery path as start, with ACTION_RESUME.
     */
    public static void resume(Context context) {
        Intent intent = new Intent(context, RecordingService.class);
        intent.setAction(ACTION_RESUME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    /**
     * Same delivery path as start, with ACTION_PAUSE.
     */
    public static void pause(Context context) {
        Intent intent = new Intent(context, RecordingService.class);
        intent.setAction(ACTION_PAUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    /**
     * Same delivery path as start, with ACTION_STOP.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, RecordingService.class);
        intent.setAction(ACTION_STOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    /**
     * The broadcast intent has only an action and the "event" extra; receivers registered for
     * KEY_BROADCAST_ACTION read the event name.
     */
    private void sendStatus(String event) {
        Intent intent = new Intent() ;
        intent.setAction(KEY_BROADCAST_ACTION);
        intent.putExtra("event", event);
        sendBroadcast(intent);
    }

    public RecordingService() {
    }

    /**
     * Needs both fine and coarse location permission. If either is missing it only logs and
     * returns, so no updates, flag changes, foreground state or broadcast happen.
     */
    public void startRecording() {

        // Check that the user hasn't revoked permissions by going to Settings.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("recordingService", "No permissions ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION!") ;
            return ;
        }

        requestLocationUpdates();


        // Clearing the paused flag here also resets a flag left over from an earlier stop.
        setRecordingActive(true);
        setRecordingPaused(false);
        // On Android 10 and later the location foreground type is passed so the foreground service
        // may keep receiving location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, getRecordingNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }
        else
            startForeground(NOTIFICATION_ID, getRecordingNotification());

        sendStatus(MSG_BROADCAST_STARTED);
    }

    /**
     * Location updates keep running; updateLocation drops every fix while the paused flag is set.
     * Rebuilding the notification switches its button to resume.
     */
    public void pauseRecording() {

        setRecordingPaused(true);

        mNotificationManager.notify(NOTIFICATION_ID, getRecordingNotification());

        sendStatus(MSG_BROADCAST_PAUSED);
    }

    /**
     * Clears the active flag and stops updates, then ends the service, removes the foreground
     * notification and deletes the saved statistics. The paused flag is left as it is.
     */
    public void stopRecording() {

        setRecordingActive(false);

        removeLocationUpdates();
        // NOTE: we do no dispose the filter here as it is necessary to maintain data when pausing

        stopSelf();
        stopForeground(true);
        // Without KEY_STATS a later initRecording restores neither statistics nor bounding box.
        // The other saved keys are read only while an active track log exists.
        prefs.edit().remove(KEY_STATS).apply();

        sendStatus(MSG_BROADCAST_STOPPED);
    }

    /**
     * Raising the segment makes points after a pause start a new segment, for example segment 2
     * becomes 3.
     */
    public void resumeRecording() {


        setRecordingPaused(false);
        ++currentSegment ;

        mNotificationManager.notify(NOTIFICATION_ID, getRecordingNotification());

        sendStatus(MSG_BROADCAST_RESUMED);
    }

    /**
     * Preferences and the filter must exist before initRecording, which reads the saved keys and
     * calls filter.setStats or filter.clear. Everything here runs before the first onStartCommand.
     */
    @Override
    public void onCreate() {


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        settings = appPrefs.location.getRecordingSettings();

        settingsIdle = new LocationSettings() ;
        // 1000 * 60 = 60000 ms, one update per minute.
        settingsIdle.updateInterval = 1000 * 60;

        filter = new TrackLogFilter(getApplicationContext());
        altitudeProvider = AltitudeProvider.getInstance();
        locationClient = new LocationClient(getApplicationContext(), locationCallback, settings);
        locationClientIdle = new LocationClient(getApplicationContext(), null, settingsIdle); // no callback

        // for showing notifications
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        trackLog = TrackLogDatabase.getInstance(getApplicationContext());
        initRecording();

        splitInterval = appPrefs.location.getRecordingSplitInterval();
        splitDistance = appPrefs.location.getRecordingSplitDistance();

        // DistanceFilter gets the threshold here, and its filter call decides per projected fix
        // whether the fix is kept.
        distanceFilterThreshold = appPrefs.location.getRecordingFilterDistanceThreshold();
        if(distanceFilterThreshold != null)
            distanceFilter = new DistanceFilter(distanceFilterThreshold);


        createNotificationChannels();
    }

    /**
     * When the database has an active track log (restart after a kill), this restores time,
     * segment, statistics, bounding box and last position from preferences. Otherwise it resets to
     * segment 0 and clears the filter. Missing keys fall back to 0, so a restored position can be
     * 0,0.
     */
    void initRecording() {

        if (trackLog.hasActiveTrackLog() ) {

            currentLocationTime = prefs.getLong(KEY_CURRENT_LOCATION_TIME, 0);
            currentSegment = prefs.getInt(KEY_CURRENT_SEGMENT, 0);
            String stats = prefs.getString(KEY_STATS, null) ;
            if ( stats != null ) {
                currentStats = gson.fromJson(stats, TrackLogFilter.Stats.class) ;
                // Seeding the filter with the saved statistics lets cumulative time and distance
                // continue from where they were.
                filter.setStats(currentStats);
                currentBoundingBox = gson.fromJson(prefs.getString(KEY_CURRENT_BBOX, null), BoundingBox.class) ;
            }

            if ( currentStats != null )
                repository.setStats(currentStats);



            // The "dummy" provider location only carries the saved position so the notification
            // text has a location before the next fix.
            currentLocation = new Location("dummy") ;
            float lat = prefs.getFloat(KEY_CURRENT_LOCATION_LAT, 0F);
            float lon = prefs.getFloat(KEY_CURRENT_LOCATION_LON, 0F);
            float alt = prefs.getFloat(KEY_CURRENT_LOCATION_ALT, 0F);
            currentLocation.setLongitude(lon);
            currentLocation.setLatitude(lat);
            currentLocation.setAltitude(alt);

            currentElevation = (double)alt ;
            // A restored recording continues in a new segment, for example saved segment 4 becomes
            // 5.
            ++currentSegment ;

        } else {

            currentSegment = 0;
            // Passes true to clear; the effect of the flag is defined in TrackLogFilter.
            filter.clear(true); // remove previous activity
            currentBoundingBox = null ;
            currentStats = null ;
        }
    }

    @Override
    public void onDestroy() {

        Log.i(TAG, "onDestroy");

    }

    /**
     * Synchronized, so start requests are handled one at a time. A null intent (sticky restart)
     * leaves the action null, and an unknown action does nothing.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        String action = null ;

        if (intent != null) {

            action = intent.getAction();

            Log.i(TAG, "restarting service:" + action);
        }

        if ( action != null ) {
            switch (action) {
                case ACTION_START:
                    startRecording();
                    break;
                case ACTION_RESUME:
                    resumeRecording();
                    break;
                case ACTION_PAUSE:
                    pauseRecording();
                    break;
                case ACTION_STOP:
                    stopRecording();
                    break;
            }
        }
        // if recording gets killed by the system then the service is re-activated
        // in this case the intent has not an associated action, however we restart
        // only if there is an active log
        else if ( trackLog.hasActiveTrackLog() ) {
            Log.i(TAG, "Restarting foreground service after system kill");
            // The flag is read before startRecording because startRecording clears it; the pause
            // is then applied again.
            boolean wasPaused = isRecordingPaused();
            startRecording(); // this restarts the service as we have an active log
            if ( wasPaused )
                pauseRecording();
        } else {
            // With no action and no active log there is nothing to resume, so the service ends
            // itself.
            stopSelf();
        }

        // tell the system to recreate the service after it's been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients control the service only through the start intents.
        return null  ;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Makes a request for location updates.
     */
    public void requestLocationUpdates() {

        // Delegates to the recording LocationClient, whose fixes reach updateLocation through
        // locationCallback.
        locationClient.startLocationUpdates();
    }


    /**
     * Removes location updates.
     */
    public void removeLocationUpdates() {

        // Only the recording client is stopped.
        locationClient.stopLocationUpdates();
    }

    /**
     * Creates the notification channel used by the recording notification.
     */
    private void createNotificationChannels() {

        // Android Oreo requires a channel for communicating the user-visible purpose of a notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);

            // Low importance gives a silent channel, and its user-visible name is the recording
            // description string.
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, getString(R.string.recording_channel_description),
                            NotificationManager.IMPORTANCE_LOW);


            // Adds the channel to the system. If the channel already exists, the call has no effect
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Before the filter has statistics it returns a bare notification with only a title and no
     * button. Otherwise the button sends ACTION_PAUSE while active and ACTION_RESUME while paused.
     * Tapping the body opens MapActivity with its parent stack.
     */
    private Notification getRecordingNotification() {

        if ( filter == null || filter.getStats() == null )
            return new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.recording_is_active))
                    .setSmallIcon(R.drawable.ic_hellaspath_nc).build() ;

        Intent cmdIntent = new Intent(this, RecordingService.class);

        String text = getLocationText(currentLocation, filter.getStats()) ;
        String title ;
        String btnText ;
        String action ;
        if ( !isRecordingPaused() ) {
            title = getString(R.string.recording_is_active) ;
            btnText = getString(R.string.stop_recording) ;
            action = ACTION_PAUSE ;
        }
        else {
            title = getString(R.string.recording_is_paused) ;
            btnText = getString(R.string.start_recording) ;
            action = ACTION_RESUME ;
        }

        cmdIntent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its action
        // on every rebuild.
        PendingIntent pendingCommandIntent = PendingIntent.getService(this, 0,
                cmdIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mapIntent = new Intent(this, MapActivity.class) ;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this) ;
        stackBuilder.addNextIntentWithParentStack(mapIntent) ;
        PendingIntent pendingMapIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) ;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)

                .addAction(R.drawable.ic_hellaspath_nc, btnText, pendingCommandIntent)
                .setContentText(text)
                .setContentTitle(title)
                .setContentIntent(pendingMapIntent)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setOngoing(true)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }

        return builder.build() ;
    }


    /**
     * A null location gives the waiting text. Otherwise it formats duration, distance and
     * elevation, with a missing elevation shown as 0. The caller must pass non-null stats whenever
     * the location is non-null.
     */
    String getLocationText(Location location, TrackLogFilter.Stats stats) {

        if ( location == null )
            return getResources().getString(R.string.waiting_for_location) ;

        double elevation = currentElevation == null ? 0 : currentElevation ;
        long time = (long)stats.cumTime ;
        double distance = stats.cumDistance ;
        return getResources().getString(R.string.location_notification_msg,
                Format.durationShort(getApplicationContext(), time),
                Format.distance(getApplicationContext(), (float)distance),
                (int)elevation
        );
    }

    /**
     * Fixes are ignored completely while paused, without a notification refresh. A
     * LastKnownLocation updates the current position and time but adds no point; it still
     * republishes the stats and refreshes the notification.
     */
    public void updateLocation(Location location) {

        if ( isRecordingPaused() ) // currently recording is paused, do nothing
            return;

        // update current location
        this.currentLocation = location ;
        currentLocationTime = System.currentTimeMillis() ;

        if ( ! (location instanceof LastKnownLocation)) {

            if (filter == null) // should not happen
                return;

            currentLocation = location;

            double lat = location.getLatitude() , lon = location.getLongitude();

            // The projected grid coordinates feed both the distance filter and the track filter;
            // latitude and longitude go to the database.
            double[] projected = GreekGridProjection.wgs84_to_egsa87(lat, lon, location.getAltitude()) ;

            // A rejected fix returns before stats or notification change, but currentLocation and
            // the time have already been updated.
            if (distanceFilter != null && !distanceFilter.filter(projected))
                return; // location not in the requested limits do nothing

            // try to get altitude from the altitude provider
            currentElevation = altitudeProvider.fetch(lat, lon, location.hasAltitude() ? location.getAltitude() : null) ;
            if ( currentElevation != null ) {
                // check against the sampled elevation. If error is big maybe there is no gps fix yet
                Double val = altitudeProvider.sample(lat, lon) ;
                if (val != null && Math.abs(currentElevation - val) > ELEVATION_ERROR)
                    currentElevation = null ;
            }

            // update returns true when the filter starts a new segment, so this point is stored
            // under the raised segment number.
            if ( filter.update(currentLocationTime, projected, lat, lon, currentElevation) ) { // a new segment, start it
                ++currentSegment ;
            }

            // Read after the update so the cumulative distance stored with the point includes this
            // fix.
            double distance = filter.getStats().cumDistance ;

            // update the bounding box to include the location
            if ( currentBoundingBox == null ) {
                // The first box is a single point; later fixes are merged with concat, so the box
                // grows to cover every accepted position.
                currentBoundingBox = new BoundingBox(location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude()) ;
            }
            else {
                BoundingBox bbox = new BoundingBox(location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude()) ;
                currentBoundingBox = currentBoundingBox.concat(bbox);
            }

            // Save the current recording state to preferences as we might need to restart
            // if service is killed by the system
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(KEY_CURRENT_LOCATION_LAT, (float)location.getLatitude()) ;
            edit.putFloat(KEY_CURRENT_LOCATION_LON, (float)location.getLongitude()) ;
            // Saves the raw GPS altitude, not the checked elevation; initRecording restores
            // currentElevation from this value.
            edit.putFloat(KEY_CURRENT_LOCATION_ALT, (float)location.getAltitude()) ;
            edit.putLong(KEY_CURRENT_LOCATION_TIME, currentLocationTime) ;
            edit.putInt(KEY_CURRENT_SEGMENT, currentSegment) ;

            edit.putString(KEY_CURRENT_BBOX, gson.toJson(currentBoundingBox)) ;

            currentStats = filter.getStats() ;

            edit.putString(KEY_STATS, gson.toJson(currentStats)) ;
            // apply writes asynchronously, but later reads in this process already see the new
            // values.
            edit.apply();

            // add the location to the active activity
            trackLog.addPoint(location.getLatitude(), location.getLongitude(), currentElevation, currentLocationTime, currentSegment, distance);
            // update the bounding box of the active track
            trackLog.updateActiveTrack(currentBoundingBox);

        }

        // update all observers with the latest stats
        repository.setStats(currentStats) ;

        // update the notification with the latest location
        mNotificationManager.notify(NOTIFICATION_ID, getRecordingNotification());

    }

    /**
     * Reads the flag from Application.prefs(), defaulting to false when it was never written.
     */
    public static boolean isRecordingActive() {
        return Application.prefs().getBoolean(RecordingService.KEY_RECORDING_ACTIVE, false) ;
    }

    public static void setRecordingActive(boolean active) {

        Application.prefs().edit().putBoolean(RecordingService.KEY_RECORDING_ACTIVE, active).apply();
    }


    public static boolean isRecordingPaused() {
        return Application.prefs().getBoolean(RecordingService.KEY_RECORDING_PAUSED, false) ;
    }

    /**
     * Written with apply, which is asynchronous, while reads in the same process see the new value
     * at once.
     */
    public static void setRecordingPaused(boolean paused) {

        Application.prefs().edit().putBoolean(RecordingService.KEY_RECORDING_PAUSED, paused).apply();
    }

}
