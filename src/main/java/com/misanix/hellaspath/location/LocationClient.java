/*
 * Chooses where position fixes come from and hides that choice from callers. The constructor
 * checks Google Play services, lets the preferences decide whether to use the fused client, and
 * creates a single manager: the fused manager only when the preference and availability both
 * agree, otherwise the platform LocationManager one. Start, stop and destroy calls go to whichever
 * manager useGoogleClient selects. The fused path checks device settings asynchronously and
 * reports back through onCreated or onRequirementsNotMet, and the latter switches the client to
 * the platform manager for good. A separately bound MockupService can also push locations into the
 * same listener.
 */
package com.misanix.hellaspath.location;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.preferences.AppPreferences;

/**
 * Manage current position updates. Handles different sources and choses the best based on user options and available services.
 */


public class LocationClient {

    private Listener listener ;
    private static final String TAG = LocationClient.class.getSimpleName();
    /**
     * Replaced in the constructor by the preference result, and cleared by onRequirementsNotMet;
     * every dispatch method branches on it.
     */
    boolean useGoogleClient = true;
    private Context context ;
    AppPreferences prefs = AppPreferences.getInstance() ;
    private LocationSettings settings ;
    /**
     * Both are written only by the ServiceConnection callbacks, so they change asynchronously
     * after doBindService returns.
     */
    MockupService service = null;
    boolean isServiceBound = false ;


    /**
     * After construction only one of these is set; onRequirementsNotMet creates the platform
     * manager later if the fused path cannot run.
     */
    LocationUpdatesManagerGApi locationUpdatesManagerGApi ;
    LocationUpdatesManagerAndroid locationUpdatesManagerAndroid ;

    boolean mockupLocationUpdates = false ;

    public interface Listener {
        // reqired only by google client
        void onResolutionRequired(ResolvableApiException statusCode) ;
        void onLocationChanged(Location location);
        void onSatelliteStatus(SatellitesInfo info) ;
        // the user has disabled gps in location settings
        void onLocationUnavailable();
        void onStartLocationUpdates();
        void onStopLocationUpdates();

    }

    public LocationClient(Context context, Listener listener, LocationSettings settings) {
        this.context = context ;
        this.listener = listener ;
        this.settings = settings ;


        // The availability flag is handed to the preferences so the stored choice can depend on
        // it, and it is checked again below.
        boolean gms = isGooglePlayServicesAvailable(context) ;

        useGoogleClient = prefs.location.useGoogleFusedLocationClient(gms) ; // prefs

        if ( useGoogleClient && gms)
           locationUpdatesManagerGApi = new LocationUpdatesManagerGApi(this) ;
        else
           locationUpdatesManagerAndroid = new LocationUpdatesManagerAndroid(this) ;

    }

    void doBindService() {
        if (!isServiceBound) {
            Intent intent = new Intent(context, MockupService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; isServiceBound becomes
            // true only once onServiceConnected runs.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The unbind is skipped while an Activity context is finishing. isServiceBound is cleared
     * only when the unbind runs.
     */
    void doUnbindService() {
        if (isServiceBound) {
            // Detach our existing connection.
            if (context instanceof Activity) {
                Activity activity = (Activity) context ;
                if (!activity.isFinishing()) {
                    context.unbindService(connection);
                    service = null;
                    isServiceBound = false;
                }
            }
            else {
                context.unbindService(connection);
                service = null;
                isServiceBound = false;
            }

        }
    }


    /**
     * On connect, the binder is cast to the local binder type and the service's location pushes
     * are routed straight to the client listener, alongside the real managers.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            MockupService.LocalBinder binder = (MockupService.LocalBinder) iBinder;
            service = binder.getService();
            binder.setListener(new MockupService.Listener() {
                @Override
                public void updateLocation(Location location) {
                    listener.onLocationChanged(location);
                }
            });
            isServiceBound = true;

        }

        // Runs when the connection to the service is lost, not on a normal unbind, so the state is
        // cleared here as well.
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            isServiceBound = false;

            Log.i(TAG, "Service disconnected");
        }
    };

    public Context getContext() {
        return context;
    }

    public LocationClient.Listener getListener() {
        return listener;
    }

    public LocationSettings getSettings() {
        return settings;
    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability acg = GoogleApiAvailability.getInstance();
        int status = acg.isGooglePlayServicesAvailable(context) ;
        // Any status other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        return status == ConnectionResult.SUCCESS ;
    }


    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        if ( useGoogleClient ) {
            // onCreate builds the request and starts the asynchronous settings check, whose
            // success calls onCreated below.
            locationUpdatesManagerGApi.onCreate() ;
            locationUpdatesManagerGApi.startLocationUpdates();
        }
        else
            locationUpdatesManagerAndroid.startLocationUpdates() ;

    }

    public void stopLocationUpdates() {
        if ( useGoogleClient )
            locationUpdatesManagerGApi.stopLocationUpdates() ;
        else
            locationUpdatesManagerAndroid.stopLocationUpdates() ;
    }

    // called from updatesManager
    public void onRequirementsNotMet() {
        // fall back to native api
        useGoogleClient = false ;
        // Because useGoogleClient is now false, later stop and destroy calls also go to this new
        // platform manager.
        locationUpdatesManagerAndroid = new LocationUpdatesManagerAndroid(this) ;
        startLocationUpdates() ;

    }

    public void onCreated() {
        // Called by the fused manager once the settings check succeeds.
        locationUpdatesManagerGApi.startLocationUpdates() ;
    }

    public void onGPSDisabledError() {
        listener.onLocationUnavailable(); //Suggest GPS on
    }

    public void onDestroy() {
        // The fused manager's onDestroy only drops its listener, while the platform path stops its
        // updates.
        if ( useGoogleClient )
            locationUpdatesManagerGApi.onDestroy() ;
        else
            locationUpdatesManagerAndroid.stopLocationUpdates() ;
    }
}
