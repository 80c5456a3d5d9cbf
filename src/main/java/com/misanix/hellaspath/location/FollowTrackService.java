/*
 * Runs track following as a foreground location service. Callers start it through startFollowTrack
 * with a track and a target, and onStartCommand passes them to startTracking, which saves them in
 * shared preferences, builds a TrackFollower and begins location updates. Each fix reaches
 * updateLocation through the LocationClient listener, which queries the follower, publishes the
 * measurements to FollowTrackRepository, refreshes the ongoing notification and runs the
 * divergence and waypoint alert checks. Alert modes and distance thresholds come from navigation
 * preferences and are reloaded whenever a key starting with pref.nav changes. Stopping clears the
 * saved state, publishes null measurements and broadcasts a stopped event.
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
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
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
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;
import com.misanix.hellaspath.utils.TrackFollower;

import org.osmdroid.util.GeoPoint;

/**
 * Background service that implements track following. It takes as input a target coordinate or a track to follow
 * and processes location updates to track progress and provide alerts when required.
 *
 */

public class FollowTrackService extends Service {

    private static final String PACKAGE_NAME = "com.misanix.hellaspath";
    /**
     * Two channels are used: CHANNEL_ID carries the low-importance ongoing progress notification,
     * and ALERT_CHANNEL_ID carries the high-importance alarm alerts posted by sendInstantAlert.
     */
    private static final String CHANNEL_ID = PACKAGE_NAME + ".follow_track_v2";
    private static final String ALERT_CHANNEL_ID = PACKAGE_NAME + ".follow_track_alert_v2";

    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;

    /**
     * The ongoing tracking notification uses this id, while instant alerts use NOTIFICATION_ID + 1
     * so they never replace it.
     */
    private static final int NOTIFICATION_ID = 105;


    static private final String EXTRA_STARTED_FROM_NOTIFICATION =
            PACKAGE_NAME + ".started_from_notification";

    private static final String TAG = FollowTrackService.class.getSimpleName();

    public static final String KEY_FOLLOW_TRACK_STATS = "ft_track_stats";

    /**
     * Preference key under which startTracking stores the Gson form of the navigation data built
     * for the current track; stopTracking removes it.
     */
    public static final String KEY_NAVIGATION_DATA = "ft_nav_data";

    // Action that must be used by broadcast receivers for receiving updates
    public static final String KEY_BROADCAST_ACTION = TAG + ".broadcast";

    /**
     * Values of the "event" extra in the broadcasts sent by sendStatus; startTracking sends the
     * started value and stopTracking the stopped value.
     */
    public static final int KEY_EVENT_STARTED = 0;
    public static final int KEY_EVENT_UPDATE = 1;
    public static final int KEY_EVENT_STOPPED = 2;

    /**
     * Preference flag that, together with a stored track id, tells isTrackingActive that a session
     * is running; startTracking sets it and stopTracking clears it.
     */
    private static final String KEY_TRACKING_IS_ACTIVE = "track_follow_is_active";

    // Keys to use in start intent containing tracking info to follow
    public static final String KEY_TRACK_TYPE = "ft_track_type";
    /**
     * These same keys also name the preference entries where startTracking saves the session, so
     * restart can read them back.
     */
    public static final String KEY_TRACK_ID = "ft_track_id";

    public static final String KEY_TARGET_TYPE = "ft_target_type";

    public static final String KEY_TARGET_COORDS = "ft_target_coords";

    private LocationClient locationClient;

    private static final String EXTRA_NOTIFICATION_ACTION = PACKAGE_NAME + ".notification_action";

    private NotificationManager mNotificationManager;

    /**
     * Distances compared against the tracker's measurements. A distanceToTrack above the track
     * threshold counts as off track, and a distanceToWpt below the waypoint threshold counts as
     * near a waypoint. The track threshold also decides when the target counts as approached.
     */
    private float divergenceFromTrackThreshold, divergenceFromWptThreshold;


    /**
     * Null when the session was started with track type -1; updateLocation then republishes the
     * existing measurements without querying.
     */
    private TrackFollower tracker = null;

    LocationSettings settings;

    /**
     * Latest result from the tracker. It is null before a session starts and after stopTracking,
     * which turns the alert checks off and makes the notification show the waiting message.
     */
    Navigator.Measurements currentMeasurements = null;

    AppPreferences appPrefs = AppPreferences.getInstance();

    TextToSpeech tts = null;

    /**
     * Set asynchronously by the TextToSpeech init callback, and only after the engine accepts the
     * app locale; until then voice alerts fall back to a notification.
     */
    boolean isTtsReady = false;

    /**
     * Alert modes read from navigation preferences; the code tests them for "none", "sound" and
     * "voice". updatePreferences in onCreate fills them before any start command arrives, because
     * Android calls onCreate before onStartCommand.
     */
    String canAlertWaypointReached, canAlertDivergence;

    Location currentLocation;

    static Gson gson = new Gson();
    static SharedPreferences prefs = Application.prefs();

    /**
     * Routes location client callbacks into the service. Each fix goes to updateLocation, while
     * stopped updates, unavailable location or settings that need user resolution all stop the
     * service.
     */
    LocationClient.Listener locationListener = new LocationClient.Listener() {
        @Override
        public void onSatelliteStatus(SatellitesInfo info) {
        }

        @Override
        public void onStartLocationUpdates() {
        }

        @Override
        public void onStopLocationUpdates() {
            stopSelf();
        }

        @Override
        public void onLocationUnavailable() {
            stopSelf();
        }

        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onResolutionRequired(ResolvableApiException resolvable) {
            stopSelf();
        }
    };

    private boolean isTtsInitializing = false;
    /**
     * Id of the last announced waypoint, so the same waypoint is not announced again while the
     * user stays near it; each start resets it.
     */
    private Long currentWaypoint = null;
    /**
     * Set once a waypoint or destination alert has fired; checkAndNotifyWaypointReached clears it
     * when neither condition holds on a later fix.
     */
    boolean notificationReachedAlertSend = false;
    /**
     * True while off track after an alert; cleared as soon as distanceToTrack is back within the
     * threshold.
     */
    boolean notificationDivergenceSend = false;
    /**
     * Time in milliseconds of the last divergence alert, used to repeat it at most every two
     * minutes while the user stays off track.
     */
    long lastNotificationDivergenceTimestamp;

    /**
     * Starts the service only when both fine and coarse location permissions are granted;
     * otherwise it only logs an error. The target GeoPoint travels as a Gson JSON string extra.
     * From Android O it uses startForegroundService, which obliges the service to call
     * startForeground soon; startTracking does that.
     */
    public static void startFollowTrack(Context context, int trackType, long trackId, int targetType, GeoPoint target) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Intent startIntent = new Intent(context, FollowTrackService.class);
            startIntent.putExtra(FollowTrackService.KEY_TRACK_TYPE, trackType);
            startIntent.putExtra(FollowTrackService.KEY_TRACK_ID, trackId);
            startIntent.putExtra(FollowTrackService.KEY_TARGET_TYPE, targetType);
            startIntent.putExtra(FollowTrackService.KEY_TARGET_COORDS, gson.toJson(target));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(startIntent);
            else context.startService(startIntent);
        } else {
            Log.e("startFollowTrack", "No permissions ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION!");
        }
    }

    /**
     * Reads preferences rather than asking the service, so it works when no service instance
     * exists. A missing track id (-1) means inactive even if the flag is true.
     */
    public static boolean isTrackingActive() {
        SharedPreferences prefs = Application.prefs();
        boolean follow = prefs.getBoolean(KEY_TRACKING_IS_ACTIVE, false);
        long trackId = Application.prefs().getLong(KEY_TRACK_ID, -1);
        return follow && trackId != -1;
    }

    /**
     * Sends the "stop_tracking" action through startService; onStartCommand routes that action to
     * stopTracking.
     */
    public static void stopFollowTrack(Context context) {
        Intent stopIntent = new Intent(context, FollowTrackService.class);
        stopIntent.setAction("stop_tracking");
        context.startService(stopIntent);
    }

    /**
     * Rebuilds a start request from the session values that startTracking saved, and does nothing
     * when no track id is stored. Missing type entries default to -1, and a missing coordinate
     * string makes Gson return a null target.
     */
    public static void restart(Context context) {
        long trackId = prefs.getLong(KEY_TRACK_ID, -1);
        if (trackId == -1) return;

        int trackType = prefs.getInt(KEY_TRACK_TYPE, -1);
        int targetType = prefs.getInt(KEY_TARGET_TYPE, -1);
        String sGeoPoint = prefs.getString(KEY_TARGET_COORDS, null);

        GeoPoint geoPoint = gson.fromJson(sGeoPoint, GeoPoint.class);

        startFollowTrack(context, trackType, trackId, targetType, geoPoint);
    }

    /**
     * Saves the session parameters first, so isTrackingActive and restart reflect them. It then
     * resets the per-session alert state, broadcasts the started event, begins location updates
     * and promotes the service to the foreground with the tracking notification. Building the
     * TrackFollower reads canAlertWaypointReached, so preferences must already be loaded.
     */
    public void startTracking(long trackId, int trackType, int targetType, GeoPoint target) {
        prefs.edit().putBoolean(KEY_TRACKING_IS_ACTIVE, true)
                .putLong(KEY_TRACK_ID, trackId)
                .putInt(KEY_TRACK_TYPE, trackType)
                .putInt(KEY_TARGET_TYPE, targetType)
                .putString(KEY_TARGET_COORDS, gson.toJson(target)).apply();


        Navigator.NavigationData data = Navigator.createNavigationDataFromTrack(trackId, trackType, targetType,  target) ;

        prefs.edit().putString(KEY_NAVIGATION_DATA, gson.toJson(data)).apply();

        // A fresh, empty measurement object makes the first notification show navigation text
        // instead of the waiting message, and keeps the alert checks enabled.
        currentMeasurements = new Navigator.Measurements();

        if ( trackType != -1 )
            tracker = new TrackFollower(getApplicationContext(), trackType, trackId, targetType, target, !canAlertWaypointReached.equals("none")) ;
        else tracker = null;

        currentWaypoint = null;
        notificationReachedAlertSend = false;
        notificationDivergenceSend = false;
        lastNotificationDivergenceTimestamp = 0;
        sendStatus(KEY_EVENT_STARTED);
        requestLocationUpdates();

        // From Android Q, a foreground service that uses location must declare the location type
        // when it calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, getTrackingNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        else
            startForeground(NOTIFICATION_ID, getTrackingNotification());
    }

    /**
     * Undoes startTracking. It stops location updates, removes the ongoing notification and
     * deletes every saved session key, so isTrackingActive returns false and restart does nothing.
     * It then clears currentMeasurements and publishes null to the repository, so observers see no
     * navigation.
     */
    public void stopTracking() {
        removeLocationUpdates();
        stopForeground(true);
        prefs.edit().putBoolean(KEY_TRACKING_IS_ACTIVE, false)
                .remove(KEY_TRACK_ID)
                .remove(KEY_TRACK_TYPE)
                .remove(KEY_TARGET_TYPE)
                .remove(KEY_TARGET_COORDS)
                .remove(KEY_NAVIGATION_DATA)
                .apply();

        currentMeasurements = null;
        sendStatus(KEY_EVENT_STOPPED);
        FollowTrackRepository.getInstance().updateMeasurements(null);
    }



    /**
     * Broadcasts the event type in the "event" extra under KEY_BROADCAST_ACTION; receivers must
     * filter on that action.
     */
    private void sendStatus(int eventType) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(KEY_BROADCAST_ACTION);
        statusIntent.putExtra("event", eventType);
        sendBroadcast(statusIntent);
    }

    /**
     * Posts a short-lived alarm notification on the high-importance channel, with the default
     * ringtone of the given type and a vibration pattern (start at once, buzz 500 ms, pause 200
     * ms, buzz 500 ms). It cancels on tap and times out after 5000 ms. Because every alert reuses
     * one id, a new alert replaces the previous one.
     */
    private void sendInstantAlert(String message, int ringtoneType) {

        Uri ringTone = RingtoneManager.getDefaultUri(ringtoneType);
        NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(this, ALERT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setContentTitle(getString(R.string.follow_track))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_ALARM)
                .setSound(ringTone)
                .setVibrate(new long[]{0L, 500L, 200L, 500L})
                .setAutoCancel(true)
                .setTimeoutAfter(5000)
                .setOnlyAlertOnce(true);

        mNotificationManager.notify(NOTIFICATION_ID + 1, alertBuilder.build());
    }

    @Override
    public void onCreate() {

        // Replaces the shared static prefs with the default preferences of the application
        // context. The change listener is registered on this object and later unregistered from it
        // in onDestroy.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        settings =  appPrefs.location.getTrackingSettings();
        // The location client is built once, with the tracking settings read just above.
        locationClient = new LocationClient(getApplicationContext(), locationListener, settings);

        // Android O requires a Notification Channel.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannels();

        // Loads thresholds and alert modes before any start command, so startTracking and the
        // alert checks can use them; this may also start the speech engine.
        updatePreferences();

        prefs.registerOnSharedPreferenceChangeListener(listener);
    }


    /**
     * Creates the speech engine only when none exists and voice is chosen for at least one alert
     * type; once created, it is kept until onDestroy even if the modes change. On Android O and
     * later it also prepares a transient, ducking audio focus request for navigation speech.
     * audioManager is assigned only here, and playNotificationVoice and abandonFocus rely on it.
     */
    private void initTts() {
        if ( tts == null && !isTtsInitializing && ( canAlertDivergence.equals("voice") || canAlertWaypointReached.equals("voice"))) {

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                audioFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                                .setAudioAttributes(playbackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(
                                        new AudioManager.OnAudioFocusChangeListener() {
                                            @Override
                                            public void onAudioFocusChange(int i) {

                                            }
                                        })
                                .build();
            }

            tts = new TextToSpeech(getApplicationContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    // If the locale's language data is missing or unsupported, isTtsReady stays
                    // false and every voice alert falls back to a notification.
                    int result = tts.setLanguage(Application.getLocale());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        return;
                    }
                    isTtsReady = true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        tracker = null;
        locationClient = null;

        if ( tts != null ) {
            tts.stop();
            tts.shutdown();
            tts = null;
            isTtsReady = false;
        }

        prefs.unregisterOnSharedPreferenceChangeListener(listener);

        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action != null && action.equals("stop_tracking"))
            stopTracking();
        else {

            long trackId = intent.getLongExtra(KEY_TRACK_ID, -1);

            int trackType = intent.getIntExtra(KEY_TRACK_TYPE, 0);

             int targetType = intent.getIntExtra(KEY_TARGET_TYPE, 0);

             String sGeoPoint = intent.getStringExtra(KEY_TARGET_COORDS);

             GeoPoint geoPoint = gson.fromJson(sGeoPoint, GeoPoint.class);

             startTracking(trackId, trackType, targetType, geoPoint);

        }

        return START_NOT_STICKY;
    }


    //
    // Location Updates
    //

    /**
     * Makes a request for location updates.
     */
    public void requestLocationUpdates() {
        locationClient.startLocationUpdates();
    }

    /**
     * Removes location updates.
     */
    public void removeLocationUpdates() {
        locationClient.stopLocationUpdates();
    }


    /**
     * Creates the notification channels.
     */
    private void createNotificationChannels() {
        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel =
                    new NotificationChannel(CHANNEL_ID, getString(R.string.track_following_alerts), NotificationManager.IMPORTANCE_LOW);

            mNotificationManager.createNotificationChannel(mNotificationChannel);

            NotificationChannel mNotificationChannel2 =
                    new NotificationChannel(ALERT_CHANNEL_ID, getString(R.string.track_following_alerts_alarm), NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            mNotificationChannel2.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), att);
            mNotificationChannel2.enableVibration(true);

            mNotificationManager.createNotificationChannel(mNotificationChannel2);
        }
    }

    /**
     * Builds the ongoing notification. Its stop button sends "stop_tracking" to this service, and
     * tapping it opens MapActivity with its parent stack. When getAlarmText returns a message, the
     * collapsed text shows only that message and the expanded text shows it on a line above the
     * navigation text; otherwise both show the navigation text.
     */
    private Notification getTrackingNotification() {

        // The PendingIntent to stop tracking from the notification.
        Intent intent = new Intent(this, FollowTrackService.class);
        CharSequence text = getNavigationText();

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        intent.setAction("stop_tracking");


        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 1 and refreshes its
        // extras on each rebuild.
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent i = new Intent(this, MapActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(i);
        PendingIntent activityPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        CharSequence alarmText = getAlarmText();

        String tickerText;
        String contentText ;
        if ( alarmText != null ) {
            contentText = new String();
            contentText += alarmText; contentText += "\n"; contentText += text;
            tickerText = alarmText.toString();
        } else {
            contentText = text.toString();
            tickerText = text.toString();
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(contentText);

        // Define the notification settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_stop, getString(R.string.stop_tracking), servicePendingIntent)
                .setContentText(tickerText)
                .setContentIntent(activityPendingIntent)
                .setContentTitle(getString(R.string.tracking_is_active))
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setStyle(bigTextStyle)
                .setOngoing(true)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }

        return builder.build();
    }


    /**
     * Runs from onCreate and whenever a pref.nav key changes, so new thresholds and modes apply
     * from the next fix without a restart.
     */
    void updatePreferences() {
        divergenceFromTrackThreshold = appPrefs.navigation.getDivergenceFromTrackThreshold();
        divergenceFromWptThreshold = appPrefs.navigation.getDivergenceFromWptThreshold();
        canAlertWaypointReached = appPrefs.navigation.getWaypointReachedAlert();
        canAlertDivergence = appPrefs.navigation.getDivergenceAlert();

        initTts();
    }

    /**
     * Releases the audio focus taken in playNotificationVoice, using the same request object on
     * Android O and later.
     */
    private void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }



    /**
     * Returns true only when speech was queued. If the engine is not ready, it posts a
     * notification with fallbackMessage, or message when that is null, and returns false. If focus
     * is denied, it returns false and gives no alert. QUEUE_FLUSH drops any utterance still
     * playing, so a newer alert interrupts an older one. Focus is released when the utterance
     * finishes or fails.
     */
    private boolean playNotificationVoice(String message, String fallbackMessage) {
        if ( !isTtsReady || tts == null ) {
            sendInstantAlert(fallbackMessage != null ? fallbackMessage: message, RingtoneManager.TYPE_NOTIFICATION);
            return false;
        }

        int request;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            request = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            request =  audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        if ( request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    abandonFocus();
                }

                @Override
                public void onError(String utteranceId) {
                    abandonFocus();
                }
            });

            Bundle params = new Bundle();
            String utteranceId = "NavID";
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
            return true;
        }

        return false;
    }

    /**
     * Alerts when distanceToTrack exceeds the track threshold: at once on the first crossing, then
     * again only after more than 2 * 60000 = 120000 ms since the last alert while still off track.
     * Example: leaving the track at t=0 alerts; fixes at 60 s and 120 s stay silent; a fix at 121
     * s alerts again. Returning within the threshold clears the flag, so the next departure alerts
     * at once.
     */
    private void checkAndNotifyDivergence() {
        if ( currentMeasurements == null || canAlertDivergence.equals("none") ) return;

        // if we have diverged from track send a notification

        if ( currentMeasurements.distanceToTrack > divergenceFromTrackThreshold ) {
            long now = System.currentTimeMillis();
            if ( ! notificationDivergenceSend || ( now - lastNotificationDivergenceTimestamp ) > 2 * 60000) {
                if ( canAlertDivergence.equals("sound") ) {
                    sendInstantAlert(getString(R.string.track_lost), RingtoneManager.TYPE_ALARM);
                }
                else if (canAlertDivergence.equals("voice")) {
                    playNotificationVoice(getString(R.string.track_lost), null);
                }
                lastNotificationDivergenceTimestamp = now;
                notificationDivergenceSend = true;
                return;
            }
        } else notificationDivergenceSend = false;
    }

    /**
     * Announces a waypoint when one is reported within the waypoint threshold and differs from
     * currentWaypoint. It announces the destination when no waypoint is reported and
     * destinationReached is set. Any mode other than "none" and "sound" takes the voice path.
     */
    private void checkAndNotifyWaypointReached() {
        if ( currentMeasurements == null || canAlertWaypointReached.equals("none") ) return;

        if (  currentMeasurements.trackWpt != null && currentMeasurements.distanceToWpt < divergenceFromWptThreshold ) {

            // Staying near the waypoint already announced skips this block and falls through to
            // the flag reset below.
            if ( currentWaypoint == null || currentWaypoint != currentMeasurements.trackWpt.id ) {
                if ( ! notificationReachedAlertSend ) {
                    String message = getString(R.string.waypoint_reached) + " " + currentMeasurements.trackWpt.name;

                    if (canAlertWaypointReached.equals("sound"))
                        sendInstantAlert(message, RingtoneManager.TYPE_NOTIFICATION);
                    else playNotificationVoice(message, null);

                    notificationReachedAlertSend = true;
                    currentWaypoint = currentMeasurements.trackWpt.id;
                }
                return;
            }
        }

        // The destination alert fires once; the check that follows keeps the flag set while the
        // destination stays reached, so the alert is not repeated.
        if ( currentMeasurements.trackWpt == null && currentMeasurements.destinationReached && ! notificationReachedAlertSend ) {
            if ( canAlertWaypointReached.equals("sound"))
                sendInstantAlert(getString(R.string.destination_reached), RingtoneManager.TYPE_NOTIFICATION);
            else playNotificationVoice(getString(R.string.destination_reached), null);
            notificationReachedAlertSend = true;
            return;
        }
        if ( currentMeasurements.trackWpt == null && currentMeasurements.destinationReached ) return;

        // Reached whenever no alert fired above and the destination is not still reached with no
        // waypoint in range, including while still inside the radius of the
        // waypoint already announced. Clearing the flag there lets the next different waypoint be
        // announced, while currentWaypoint keeps the same one from repeating.
        notificationReachedAlertSend = false;
    }

    /**
     * Without measurements it shows the waiting message. Otherwise it formats the remaining time
     * and distance into one string, and the cast to long drops any fraction of timeToTarget.
     */
    private CharSequence getNavigationText() {
        if ( currentMeasurements == null )
            return getResources().getString(R.string.waiting_for_location);

        long time = (long) currentMeasurements.timeToTarget ;
        double distance = currentMeasurements.distanceToTarget ;

        CharSequence durationText = Format.durationShort(getApplicationContext(), time) ;
        CharSequence distanceText = Format.distance(getApplicationContext(), (float)distance) ;

        return getResources().getString(R.string.navigation_notification_msg, durationText, distanceText);
    }

    /**
     * Picks one message in priority order: off track, then distance to target below the track
     * threshold, then a waypoint within the waypoint threshold with its name and distance. It
     * returns null otherwise or when there are no measurements. Example: with a track threshold of
     * 50, distanceToTrack 80 gives the track-lost text even when a waypoint is near.
     */
    private CharSequence getAlarmText() {
        if ( currentMeasurements == null ) return null;

        if ( currentMeasurements.distanceToTrack > divergenceFromTrackThreshold )
            return getString(R.string.track_lost) ;
        else if ( currentMeasurements.distanceToTarget <   divergenceFromTrackThreshold )
            return getString(R.string.approaching_target) ;
        else if ( currentMeasurements.trackWpt != null && currentMeasurements.distanceToWpt < divergenceFromWptThreshold  ) {
            CharSequence distanceText = Format.distance(getApplicationContext(), (float)currentMeasurements.distanceToWpt) ;
            return getString(R.string.approaching_wpt, currentMeasurements.trackWpt.name, distanceText);
        } else return null;
    }

    /**
     * Reacts only to keys starting with "pref.nav", the navigation preferences that
     * updatePreferences reads.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    if (key.startsWith("pref.nav") ) {
                        updatePreferences();
                    }
                }
            };


    /**
     * Records every fix but processes only live ones: a LastKnownLocation returns early, so a
     * cached position triggers no measurements or alerts. With a tracker, the measurements are
     * recomputed from latitude and longitude; without one, those set at start are republished. The
     * ongoing notification is re-posted under the same id, so it updates in place. The divergence
     * check then runs before the waypoint check.
     */
    public void updateLocation(Location location ) {
        currentLocation = location;
        if ( location instanceof LastKnownLocation ) return;

        double lat = location.getLatitude(), lon = location.getLongitude();

        if ( tracker != null ) {

            currentMeasurements = tracker.query(lat, lon, 100.0f);

            Log.i(TAG, String.format("%f %f %f", Math.sqrt(currentMeasurements.distanceToTrack), currentMeasurements.distanceToTarget, currentMeasurements.elevationGain));
            if ( currentMeasurements.trackWpt != null )
                Log.i(TAG, String.format("%s %f", currentMeasurements.trackWpt.name, currentMeasurements.distanceToWpt));
        }

        if ( currentMeasurements != null ) {

            FollowTrackRepository.getInstance().updateMeasurements(currentMeasurements);

            mNotificationManager.notify(NOTIFICATION_ID, getTrackingNotification());

            checkAndNotifyDivergence();
            checkAndNotifyWaypointReached();
        }
    }
}
