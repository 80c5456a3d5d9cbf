/*
 * A foreground service that streams the device's location to a server topic. Static helpers send
 * start or stop intents, and onStartCommand turns them into start or stop calls. These toggle
 * updates from LocationClient, persist an active flag and the topic in shared preferences, enter
 * or leave the foreground with an ongoing notification, and broadcast a started or stopped event.
 * Each location callback records the fix, its receive time and a looked-up elevation, then writes
 * them to the topic through AuthenticationManager on the app executor. After the OS kills and
 * recreates the sticky service, the stored topic resumes broadcasting.
 */
package com.misanix.hellaspath.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.LocationClient;
import com.misanix.hellaspath.location.LocationSettings;
import com.misanix.hellaspath.model.LastKnownLocation;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.utils.AltitudeProvider;

public class PublicLocationBroadcastingService extends Service implements LocationClient.Listener{

    private static final String PACKAGE_NAME = "com.misanix.hellaspath";

    private static final String TAG = PublicLocationBroadcastingService.class.getSimpleName();

    /**
     * The active flag backs isActive(). The topic key is read back in onStartCommand when the OS
     * restarts the service with a null intent.
     */
    public static final String KEY_BROADCASTING_ACTIVE = "broadcasting_public_active" ;
    public static final String KEY_BROADCASTING_TOPIC = "broadcast_public_topic" ;

    private static final String CHANNEL_ID = "com.misanix.hellaspath.broadcasting_public";

    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    private static final String EXTRA_NOTIFICATION_ACTION = PACKAGE_NAME + ".notification_action";


    /**
     * The foreground notification id; startForeground and stopForeground act on this one
     * notification.
     */
    private static final int NOTIFICATION_ID = 20;



    AuthenticationManager authenticationManager;

    /**
     * Static and filled in the static initializer, so helpers such as isActive() and restart()
     * work without a running service instance.
     */
    static SharedPreferences prefs ;

    /**
     * Set by start() and read by the executor task in sendMessage; it stays null until a start
     * command arrives.
     */
    private String topic = null ;

    AppPreferences appPrefs = AppPreferences.getInstance();

    public static final String KEY_BROADCAST_ACTION = PublicLocationBroadcastingService.class.getSimpleName() + ".broadcast";
    /**
     * The event code travels in the "event" extra of intents with action KEY_BROADCAST_ACTION;
     * this class sends only STARTED and STOPPED.
     */
    public static final int MSG_BROADCAST_STARTED = 0 ;
    public static final int MSG_BROADCAST_FAILED = 1 ;
    public static final int MSG_BROADCAST_UPDATE = 2 ;
    public static final int MSG_BROADCAST_STOPPED = 3 ;

    private LocationClient locationClient ;

    boolean isConnected = false ;

    static {
        prefs = Application.prefs();
    }

    /**
     * Latest fix state, written in onLocationChanged and read later by the executor task in
     * sendMessage.
     */
    Double currentElevation;
    Location currentLocation;
    private AltitudeProvider altitudeProvider;
    long currentLocationTime;
    LocationSettings settings;


    // Send intent to service to start broadcasting
    // The topic param denotes the name of the broadcasting topic
    public static void startBroadcasting(Context context, String topic){

        Intent intent = new Intent(context, PublicLocationBroadcastingService.class );
        intent.setAction("start_broadcasting");
        intent.putExtra("topic", topic);

        // From API 26, a service started with startForegroundService must call startForeground
        // soon after; doStart does that once a topic is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else
            context.startService(intent);
    }

    // Send intent to service to stop broadcasting
    public static void stopBroadcasting(Context context  ){
        // Stopping uses plain startService, since no foreground promise is needed to deliver the
        // stop action.
        Intent intent = new Intent(context, PublicLocationBroadcastingService.class );
        intent.setAction("stop_broadcasting");
        context.startService(intent);
    }

    // Whether the service is running or not

    public static boolean isActive(){ return prefs.getBoolean(KEY_BROADCASTING_ACTIVE, false); }

    // restart broadcasting using the stored code as topic

    public static void restart(Context context){
        // Reads the topic stored under the key "broadcasting_public_code"; if it is absent,
        // nothing is started.
        String topic = prefs.getString("broadcasting_public_code", null) ;

        if ( topic != null )
            startBroadcasting(context, topic);
    }

    /**
     * Steps run in order: request location updates, persist the state, enter the foreground, then
     * announce the start to receivers.
     */
    public void doStart(String topic){

        requestLocationUpdates();

        prefs.edit().putBoolean(KEY_BROADCASTING_ACTIVE, true)
                .putString(KEY_BROADCASTING_TOPIC, topic).apply();

        // Entering the foreground keeps the service running in the background and meets the
        // startForegroundService requirement.
        startForeground(NOTIFICATION_ID, getNotification());

        Intent intent = new Intent() ;
        intent.setAction(KEY_BROADCAST_ACTION) ;
        intent.putExtra("event", MSG_BROADCAST_STARTED);
        sendBroadcast(intent);

    }

    // Initiate broadcasting using the topic parameter
    public void start(String topic){

        // The field is set before doStart so that the first fix is written to the right topic.
        this.topic = topic ;

        doStart(topic) ;

    }

    // Stop broadcasting
    public void stop(){
        // Clearing the flag and removing the topic means a later OS restart with a null intent
        // will not resume broadcasting.
        removeLocationUpdates();

        prefs.edit().putBoolean(KEY_BROADCASTING_ACTIVE, false)
                .remove(KEY_BROADCASTING_TOPIC).apply();

        // Removes the notification and leaves the foreground, but the service keeps running until
        // stopSelf is called.
        stopForeground(true);

        Intent intent = new Intent() ;
        intent.setAction(KEY_BROADCAST_ACTION) ;
        intent.putExtra("event", MSG_BROADCAST_STOPPED);
        sendBroadcast(intent);

    }

    // Service lifecycle

    @Override
    public void onCreate(){
        // Settings must be loaded before the LocationClient is built, because its constructor
        // takes them.
        settings = appPrefs.location.getBroadcastingSettings() ;
        altitudeProvider = AltitudeProvider.getInstance() ;
        authenticationManager = AuthenticationManager.getInstance(getApplicationContext()) ;
        locationClient = new LocationClient(getApplicationContext(), this, settings);
        createNotificationChannels();
    }

    @Override
    public void onDestroy() {
        locationClient.onDestroy();
        isConnected = false ;
    }

    // update broadcasting state if requested
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system recreated the service after killing it, as START_STICKY
        // allows.
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {

                // Any action other than "stop_broadcasting" is treated as a start, provided the
                // intent carries a topic.
                if ( action.equals("stop_broadcasting")) {
                    stop();
                }
                else {
                    String topic = intent.getStringExtra("topic");
                    if ( topic != null )
                        start(topic);
                }
            } // if action != null
        } else {
            // service was restarted by OS
            String topic = prefs.getString(KEY_BROADCASTING_TOPIC, null) ;

            if ( topic != null )
                start(topic);
        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent that is handled above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is controlled only through start
        // intents.
        return null;
    }



    @Override
    public void onSatelliteStatus(SatellitesInfo status) {

    }

    @Override
    public void onStartLocationUpdates() {

    }

    @Override
    public void onStopLocationUpdates() {
        // When the location client reports that its updates have stopped, the service ends itself.
        stopSelf();
    }

    @Override
    public void onLocationUnavailable() {
        // Running stop() first clears the persisted state and broadcasts the stopped event before
        // the service ends.
        stop();
        stopSelf();
    }

    @Override
    public void onResolutionRequired(ResolvableApiException resolvable) {
        // Settings that need user resolution cannot be resolved from a service, so broadcasting
        // ends, just as when location is unavailable.
        stop();
        stopSelf();
    }

    public void requestLocationUpdates() {
        locationClient.startLocationUpdates() ;
    }

    public void removeLocationUpdates() {
        locationClient.stopLocationUpdates() ;
    }

    private void createNotificationChannels(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);

            // Android O requires a Notification Channel.

            nm.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.broadcasting_public_channel_description), NotificationManager.IMPORTANCE_LOW)
            );


        }
    }

    /**
     * The notification's action is a PendingIntent that sends "stop_broadcasting" back to this
     * service, so tapping it runs stop() through onStartCommand.
     */
    private Notification getNotification(){


        Intent intent = new Intent(this, PublicLocationBroadcastingService.class);
        intent.setAction("stop_broadcasting");
        String text = getString(R.string.broadcasting_public_channel_description);


        // FLAG_IMMUTABLE is required from API 31. Request code 0 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent across calls.
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_hellaspath_nc, getString(R.string.stop_broadcasting), servicePendingIntent)
                .setContentTitle(text)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build() ;
    }

    @Override
    public void onLocationChanged(Location location) {

        currentLocation = location;

        // Stores the wall-clock receive time, not the fix's own timestamp.
        currentLocationTime = System.currentTimeMillis();

        // Cached LastKnownLocation fixes skip the elevation lookup and keep the previous
        // currentElevation, but they are still sent.
        if ( !(location instanceof LastKnownLocation)) {

            currentLocation = location ;

            double lon = location.getLongitude();
            double lat = location.getLatitude();
            // The device altitude is passed only when the fix has one; otherwise null goes to the
            // provider.
            Double alt = location.hasAltitude() ? Double.valueOf(location.getAltitude()) : null;

            currentElevation = altitudeProvider.fetch(lat, lon, alt);
        }

        sendMessage();

    }

    private void sendMessage(){

        // The task reads the fields when it runs, not when it is queued, so a newer fix arriving
        // in between is what gets written. Bearing and speed are sent as null when the fix lacks
        // them.
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AuthenticationManager.getInstance(Application.getContext()).
                        writeLocation(topic, currentLocation.getLatitude(), currentLocation.getLongitude(),
                                currentElevation, currentLocationTime, currentLocation.hasBearing() ? Float.valueOf(currentLocation.getBearing()) : null,
                                currentLocation.hasSpeed() ? Float.valueOf(currentLocation.getSpeed()) : null);
            }
        });

        Log.i(TAG, String.format("%f %f %f",currentLocation.getLatitude(), currentLocation.getLongitude(), currentElevation));

    }

}
