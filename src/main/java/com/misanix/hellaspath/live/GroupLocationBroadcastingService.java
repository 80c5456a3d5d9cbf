/*
 * Runs a foreground service that shares this device's position with one group while broadcasting
 * is on. Callers use startBroadcasting or stopBroadcasting, which send intents whose action
 * onStartCommand turns into start or stop. Starting requests location updates, sets the active
 * flag in shared preferences, posts an ongoing notification and sends a started event. Stopping
 * undoes each of these and tells the server that broadcasting ended. LocationClient calls
 * onLocationChanged, which stores the fix and elevation in fields and queues an upload that reads
 * the group id from preferences. Location failures make the service stop itself.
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

import java.util.HashSet;
import java.util.Set;

public class GroupLocationBroadcastingService extends Service  implements LocationClient.Listener

{
    /**
     * Event codes sent in the "event" extra of the KEY_BROADCAST_ACTION broadcast; this class
     * sends STARTED from doStart and STOPPED from stop.
     */
    public static final int MSG_BROADCAST_STARTED = 0 ;
    public static final int MSG_BROADCAST_FAILED = 1 ;
    public static final int MSG_BROADCAST_UPDATE = 2 ;
    public static final int MSG_BROADCAST_STOPPED = 3 ;

    private static final String PACKAGE_NAME = "com.misanix.hellaspath";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    private static final String EXTRA_NOTIFICATION_ACTION = PACKAGE_NAME + ".notification_action";
    private static final int NOTIFICATION_ID = 21;
    private static final String CHANNEL_ID = "com.misanix.hellaspath.broadcasting_group";

    public static final String KEY_BROADCASTING_GROUP_ID = "broadcasting_group" ;
    public static final String KEY_BROADCASTING_GROUP_NAME = "broadcasting_group_name" ;
    public static final String KEY_BROADCASTING_ACTIVE = "broadcasting_groups_active";
    public static final String KEY_BROADCASTING_GROUPS = "broadcasting_group";
    public static final String KEY_BROADCASTING_GROUPNAME = "broadcasting_group_name";
    public static final String KEY_BROADCAST_ACTION = GroupLocationBroadcastingService.class.getSimpleName() + ".broadcast";

    private static final String TAG = GroupLocationBroadcastingService.class.getSimpleName();

    Location currentLocation ;
    long currentLocationTime ;
    Double currentElevation ;

    AppPreferences appPrefs = AppPreferences.getInstance();
    LocationSettings settings ;

    private LocationClient locationClient;

    private AltitudeProvider altitudeProvider ;

    AuthenticationManager authenticationManager ;

    /**
     * Preferences are held statically so isActive can answer without a running service instance.
     */
    static SharedPreferences prefs = Application.prefs() ;
    boolean isConnected = false ;
    boolean connectionError = false ;

    private Set<String> topics = new HashSet<>();

    private String groupName = null ;

    /**
     * Reflects the flag that doStart writes and stop clears, not whether the process is alive, so
     * it stays true if the service dies before stop runs.
     */
    public static boolean isActive() {
        return prefs.getBoolean(KEY_BROADCASTING_ACTIVE, false) ;
    }

    /**
     * This is the whole start sequence, and it runs again on every start command, restart
     * included, so updates are re-requested and the started event is sent again each time.
     */
    public void doStart() {
        requestLocationUpdates();

        // register in preferences

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_BROADCASTING_ACTIVE, true);
        editor.apply();

        // On Android 8 and later, a service launched through startForegroundService must call
        // startForeground soon after, and every start path reaches this call.
        startForeground(NOTIFICATION_ID, getNotification());

        Intent intent = new Intent();
        intent.setAction(KEY_BROADCAST_ACTION);
        intent.putExtra("event", MSG_BROADCAST_STARTED);
        sendBroadcast(intent);
    }

    public void start() {

        doStart();
    }

    /**
     * Reverses doStart, and stopForeground(true) also removes the notification. The server is told
     * last, on the executor, using the group id still stored in preferences, or -1 if none is
     * stored.
     */
    public void stop() {
        removeLocationUpdates();

        prefs.edit().putBoolean(KEY_BROADCASTING_ACTIVE, false).apply();

        stopForeground(true);

        // notify clients

        Intent intent = new Intent();
        intent.setAction(KEY_BROADCAST_ACTION);
        intent.putExtra("event", MSG_BROADCAST_STOPPED);
        sendBroadcast(intent);

        sendStopBroadcastingMessage();
    }

    /**
     * Android 8 and later limit starting background services, so the start intent goes through
     * startForegroundService there; any action other than "stop_broadcasting" counts as a start.
     */
    public static void startBroadcasting(Context context ) {
        Intent intent = new Intent(context, GroupLocationBroadcastingService.class);
        intent.setAction("start_broadcasting");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else context.startService(intent);
    }

    /**
     * Sends the same start intent, so a running instance just runs doStart again.
     */
    public static void restart(Context context) {
        startBroadcasting(context);
    }

    public static void stopBroadcasting(Context context) {
        Intent intent = new Intent(context, GroupLocationBroadcastingService.class);
        intent.setAction("stop_broadcasting");
        context.startService(intent);
    }

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The broadcasting settings are read once here, so a change takes effect only when the
        // service is created again.
        settings = appPrefs.location.getBroadcastingSettings();

        altitudeProvider = AltitudeProvider.getInstance();

        locationClient = new LocationClient(this, this, settings);

        authenticationManager = AuthenticationManager.getInstance(getApplicationContext());

        createNotificationChannels();
    }

    @Override
    public void onDestroy() {
        removeLocationUpdates();
    }

    /**
     * A null intent is what a START_STICKY service gets when the system recreates it, and it is
     * treated as a start. An intent with no action does nothing. START_STICKY asks the system to
     * bring the service back after it is killed.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // Called every time a client starts the service by calling startService.
        // It is our responsibility to stop the service when its work gets completed.

        if ( intent != null ) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals("stop_broadcasting"))
                    stop();
                else
                    start();
            }
        } else start();

        return START_STICKY;
    }

    @Override
    public void onSatelliteStatus(SatellitesInfo info) {

    }

    @Override
    public void onStartLocationUpdates() {

    }

    /**
     * Once location updates end, the service has nothing left to do and stops itself.
     */
    @Override
    public void onStopLocationUpdates() {
        stopSelf();
    }

    @Override
    public void onLocationUnavailable() {
        // Unavailable location and a needed settings resolution are handled the same way: stop
        // clears the state and notifies clients and the server, then the service ends.
        stop();
        stopSelf();
    }

    @Override
    public void onResolutionRequired(ResolvableApiException rae) {
        stop();
        stopSelf();
    }


    public void requestLocationUpdates() {
       locationClient.startLocationUpdates();
    }

    /**
     * Stops location updates.
     */
    public void removeLocationUpdates() {
        locationClient.stopLocationUpdates();
    }


    /**
     * Notification channels exist only from Android 8 on. Low importance keeps the ongoing
     * notification silent, and creating the same channel id again on each onCreate does not add a
     * duplicate.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);

            String name = getString(R.string.broadcasting_group_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            manager.createNotificationChannel(mChannel);
        }
    }


    /**
     * The notification's single action sends "stop_broadcasting" back to onStartCommand, so the
     * user can end broadcasting from the notification shade. The title uses the group name stored
     * in preferences.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, GroupLocationBroadcastingService.class);

        intent.setAction("stop_broadcasting");

        String groupName = prefs.getString(KEY_BROADCASTING_GROUP_NAME, null) ;

        String message = getString(R.string.broadcasting_group, groupName ) ;

        // The PendingIntent that leads to a call to onStartCommand() in this service.
        PendingIntent stopIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_hellaspath_nc, getString(R.string.stop_broadcasting),
                                stopIntent)
                .setContentTitle(message)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    /**
     * Receives location .
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        // Every fix updates the position and timestamp, and the timestamp is the time of receipt,
        // not the fix time. Elevation is fetched again only for fresh fixes, so a
        // LastKnownLocation keeps the previous elevation.
        currentLocation = newLocation;
        currentLocationTime = System.currentTimeMillis();
        if ( ! (newLocation instanceof LastKnownLocation) ) {
            currentLocation = newLocation;
            double lat = newLocation.getLatitude(), lng = newLocation.getLongitude();
            // The device's own altitude is passed when the fix has one and null otherwise.
            currentElevation = altitudeProvider.fetch(lat, lng, newLocation.hasAltitude() ? newLocation.getAltitude() : null);
        }
        sendMessage();
    }

    /**
     * The queued Runnable reads the fields when it runs, not when it is queued, so if another fix
     * arrives first, the newer values are uploaded. Bearing and speed are sent as null when the
     * fix lacks them.
     */
    private void sendMessage() {

        Application.getExecutor().execute(new Runnable() {
            public void run() {
                AuthenticationManager.getInstance(Application.getContext())
                        .broadcastLocation(
                                prefs.getLong(KEY_BROADCASTING_GROUP_ID, -1),
                                currentLocation.getLatitude(), currentLocation.getLongitude(), currentElevation,
                                currentLocationTime, currentLocation.hasBearing() ? currentLocation.getBearing() : null, currentLocation.hasSpeed() ? currentLocation.getSpeed() : null) ;

            }
        });

        Log.i(TAG, String.format("%f %f %f", currentLocation.getLatitude(), currentLocation.getLongitude(), currentElevation));
    }


    private void sendStopBroadcastingMessage() {

        Application.getExecutor().execute(new Runnable() {
            public void run() {
                AuthenticationManager.getInstance(Application.getContext())
                        .stopBroadcasting(prefs.getLong(KEY_BROADCASTING_GROUP_ID, -1) ) ;

            }
        });
    }


}
