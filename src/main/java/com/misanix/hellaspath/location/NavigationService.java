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
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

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

import org.osmdroid.util.GeoPoint;

/**
 * Background service that navigates to a target. Type 0 goes in a straight line to a point; type 1
 * follows a planned route (Navigator.NavigationData) to its end. Each location fix gives new
 * measurements, published through NavigationRepository and shown in the notification.
 *
 * The session is kept in the preferences (nav_target_coords, nav_route, ...), so that the map can
 * draw it and restart() can resume it after the process was killed.
 */
public class NavigationService extends Service {

    private static final String PACKAGE_NAME = "com.misanix.hellaspath";
    private static final String CHANNEL_ID = PACKAGE_NAME + ".navigation";

    private static final int NOTIFICATION_ID = 106;

    private static final String TAG = NavigationService.class.getSimpleName();

    // Action that must be used by broadcast receivers for receiving updates
    public static final String KEY_BROADCAST_ACTION = TAG + ".broadcast";

    /**
     * Event codes sent in the "event" extra of KEY_BROADCAST_ACTION broadcasts.
     */
    public static final int KEY_EVENT_STARTED = 0;
    public static final int KEY_EVENT_STOPPED = 2;

    private static final String KEY_NAVIGATION_IS_ACTIVE = "nav_is_active";
    private static final String KEY_NAVIGATION_TYPE = "nav_type";
    private static final String KEY_TARGET_NAME = "nav_target_name";
    private static final String KEY_TARGET_COORDS = "nav_target_coords";
    private static final String KEY_ROUTE = "nav_route";

    private LocationClient locationClient;

    private NotificationManager mNotificationManager;

    LocationSettings settings;

    AppPreferences appPrefs = AppPreferences.getInstance();

    /**
     * Null for navigation to a point.
     */
    private Navigator navigator = null;

    GeoPoint target;
    String targetName;

    Navigator.Measurements currentMeasurements = null;

    static Gson gson = new Gson();

    LocationClient.Listener locationListener = new LocationClient.Listener() {
        @Override
        public void onSatelliteStatus(SatellitesInfo info) {
        }

        @Override
        public void onStartLocationUpdates() {
        }

        @Override
        public void onStopLocationUpdates() {
            // Losing location ends the service without stopNavigating(), so the persisted session
            // stays and restart() can resume it.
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

    /**
     * Navigation in a straight line to a point.
     */
    public static void startNavigation(Context context, String name, GeoPoint target) {
        start(context, 0, name, target, null);
    }

    /**
     * Navigation along a planned route that ends at target. The route is too big for an intent
     * extra, so it is handed over through the preferences.
     */
    public static void startNavigation(Context context, Navigator.NavigationData data, String name, GeoPoint target) {
        start(context, 1, name, target, gson.toJson(data));
    }

    private static void start(Context context, int type, String name, GeoPoint target, String route) {
        // Both fine and coarse location must be granted; otherwise nothing starts and only an
        // error is logged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if ( route != null )
                Application.prefs().edit().putString(KEY_ROUTE, route).apply();

            Intent startIntent = new Intent(context, NavigationService.class);
            startIntent.putExtra(KEY_NAVIGATION_TYPE, type);
            startIntent.putExtra(KEY_TARGET_NAME, name);
            startIntent.putExtra(KEY_TARGET_COORDS, gson.toJson(target));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(startIntent);
            else context.startService(startIntent);
        } else {
            Log.e("startNavigation", "No permissions ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION!");
        }
    }

    public static boolean isNavigationActive() {
        return Application.prefs().getBoolean(KEY_NAVIGATION_IS_ACTIVE, false);
    }

    /**
     * 0 for navigation to a point, 1 along a route, -1 when none was started.
     */
    public static int getType() {
        return Application.prefs().getInt(KEY_NAVIGATION_TYPE, -1);
    }

    public static void stopNavigation(Context context) {
        Intent stopIntent = new Intent(context, NavigationService.class);
        stopIntent.setAction("stop_navigation");
        context.startService(stopIntent);
    }

    /**
     * Resumes the persisted session; the route, if any, is still in the preferences.
     */
    public static void restart(Context context) {
        if ( !isNavigationActive() ) return;

        SharedPreferences prefs = Application.prefs();
        int type = prefs.getInt(KEY_NAVIGATION_TYPE, 0);
        String name = prefs.getString(KEY_TARGET_NAME, "");
        GeoPoint target = gson.fromJson(prefs.getString(KEY_TARGET_COORDS, null), GeoPoint.class);

        start(context, type, name, target, null);
    }

    public void startNavigating(int type, String name, GeoPoint target) {
        SharedPreferences prefs = Application.prefs();

        // Persisted first so restart() can rebuild the same session and the map can read it.
        prefs.edit().putBoolean(KEY_NAVIGATION_IS_ACTIVE, true)
                .putInt(KEY_NAVIGATION_TYPE, type)
                .putString(KEY_TARGET_NAME, name)
                .putString(KEY_TARGET_COORDS, gson.toJson(target)).apply();

        if ( type == 1 )
            navigator = new Navigator(gson.fromJson(prefs.getString(KEY_ROUTE, null), Navigator.NavigationData.class));
        else {
            navigator = null;
            prefs.edit().remove(KEY_ROUTE).apply();
        }

        this.target = target;
        this.targetName = name;
        currentMeasurements = null;

        sendStatus(KEY_EVENT_STARTED);
        requestLocationUpdates();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, getNavigationNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        else
            startForeground(NOTIFICATION_ID, getNavigationNotification());
    }

    public void stopNavigating() {
        removeLocationUpdates();
        stopForeground(true);
        // Clearing these keys makes restart() return early and isNavigationActive() return false.
        Application.prefs().edit().putBoolean(KEY_NAVIGATION_IS_ACTIVE, false)
                .remove(KEY_NAVIGATION_TYPE)
                .remove(KEY_TARGET_NAME)
                .remove(KEY_TARGET_COORDS)
                .remove(KEY_ROUTE)
                .apply();

        navigator = null;
        currentMeasurements = null;
        sendStatus(KEY_EVENT_STOPPED);
        // Observers receive null, which marks navigation as stopped.
        NavigationRepository.getInstance().updateMeasurements(null);
    }

    private void sendStatus(int eventType) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(KEY_BROADCAST_ACTION);
        statusIntent.putExtra("event", eventType);
        sendBroadcast(statusIntent);
    }

    @Override
    public void onCreate() {
        settings = appPrefs.location.getTrackingSettings();
        locationClient = new LocationClient(getApplicationContext(), locationListener, settings);

        // Android O requires a Notification Channel.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, getString(R.string.navigation_alerts), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        navigator = null;
        locationClient = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action != null && action.equals("stop_navigation"))
            stopNavigating();
        else {
            int type = intent.getIntExtra(KEY_NAVIGATION_TYPE, 0);
            String name = intent.getStringExtra(KEY_TARGET_NAME);
            GeoPoint geoPoint = gson.fromJson(intent.getStringExtra(KEY_TARGET_COORDS), GeoPoint.class);

            startNavigating(type, name, geoPoint);
        }

        // The system does not recreate the service after its process is killed; restart() resumes
        // from preferences instead.
        return START_NOT_STICKY;
    }

    public void requestLocationUpdates() {
        locationClient.startLocationUpdates();
    }

    public void removeLocationUpdates() {
        locationClient.stopLocationUpdates();
    }

    private Notification getNavigationNotification() {

        // The PendingIntent to stop navigation from the notification.
        Intent intent = new Intent(this, NavigationService.class);
        intent.setAction("stop_navigation");

        PendingIntent servicePendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent i = new Intent(this, MapActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(i);
        PendingIntent activityPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text = getNavigationText().toString();

        // The target's name, when it has one, is the title.
        String title = targetName == null || targetName.isEmpty() ? getString(R.string.navigation_is_active) : targetName;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .addAction(R.drawable.ic_stop, getString(R.string.stop_navigation), servicePendingIntent)
                .setContentText(text)
                .setContentIntent(activityPendingIntent)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_hellaspath_nc)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }

    private CharSequence getNavigationText() {
        if ( currentMeasurements == null )
            return getResources().getString(R.string.waiting_for_location);

        if ( currentMeasurements.destinationReached )
            return getResources().getString(R.string.destination_reached);

        CharSequence durationText = Format.durationShort(getApplicationContext(), (long) currentMeasurements.timeToTarget) ;
        CharSequence distanceText = Format.distance(getApplicationContext(), (float) currentMeasurements.distanceToTarget) ;

        return getResources().getString(R.string.navigation_notification_msg, durationText, distanceText);
    }

    public void updateLocation(Location location) {
        // A cached last-known fix is not a position on the way; only live fixes give measurements.
        if ( location instanceof LastKnownLocation ) return;

        double lat = location.getLatitude(), lon = location.getLongitude();
        GeoPoint src = new GeoPoint(lat, lon);

        Navigator.Measurements m;

        if ( navigator != null ) {
            m = navigator.query(lat, lon);
            // An empty route gives no measurements.
            if ( m == null ) return;
        } else {
            // Straight to the point: the distance and the bearing (degrees clockwise from north)
            // to the target, and the time at the user's speed (metres per hour) in seconds.
            m = new Navigator.Measurements();
            m.distanceToTarget = src.distanceToAsDouble(target);
            m.bearingToTrack = src.bearingTo(target);
            m.timeToTarget = m.distanceToTarget * 3600 / appPrefs.navigation.getUserSpeed();
            m.destinationReached = m.distanceToTarget < Navigator.DISTANCE_TO_TARGET_THRESHOLD;
        }

        m.srcCoords = src;
        currentMeasurements = m;

        NavigationRepository.getInstance().updateMeasurements(m);

        mNotificationManager.notify(NOTIFICATION_ID, getNavigationNotification());
    }
}
