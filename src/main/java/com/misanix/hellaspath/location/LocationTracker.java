/*
 * Owns a LocationClient built with the tracking settings from preferences and serves as its
 * listener. Each client event goes to at most one registered Listener, with start and stop renamed
 * to onStartTracking and onStopTracking. Events that arrive while no listener is registered are
 * dropped, not queued. Starting and stopping are passed straight to the client.
 */
package com.misanix.hellaspath.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.preferences.AppPreferences;

public class LocationTracker implements LocationClient.Listener {

    protected static final String TAG = LocationTracker.class.getSimpleName();

    public interface Listener {
        void
        onStartTracking() ;
        void onStopTracking() ;
        void onLocationChanged(Location location) ;
        void onResolutionRequired(ResolvableApiException exception) ;
        void onLocationUnavailable() ;
        void onSatelliteStatus(SatellitesInfo info) ;
    }

    /**
     * A single slot: registerListener replaces any earlier listener.
     */
    private Listener listener = null;
    private AppPreferences prefs = AppPreferences.getInstance() ;

    private LocationClient locationClient ;


    public LocationTracker(Context context) {
         // Passing this means client events can arrive from the moment updates start, even before
         // registerListener is called.
         locationClient= new LocationClient(context, this, prefs.location.getTrackingSettings()) ;
    }

    public void registerListener(Listener listener) {
        this.listener = listener ;
    }

    public void unregisterListener() {
        listener = null ;
    }

    @Override
    public void onStartLocationUpdates() {
        // Each callback checks for null because unregisterListener can run while updates are still
        // coming in.
        if ( listener != null )
            listener.onStartTracking() ;
    }

    @Override
    public void onStopLocationUpdates() {
        if ( listener != null )
         listener.onStopTracking() ;
    }

    @Override
    public void onSatelliteStatus(SatellitesInfo info) {
        if ( listener != null )
            listener.onSatelliteStatus(info) ;
    }

    @Override
    public void onLocationUnavailable() {
        if ( listener != null )
            listener.onLocationUnavailable() ;
    }

    @Override
    public void onResolutionRequired(ResolvableApiException e) {
        if ( listener != null )
            listener.onResolutionRequired(e) ;
    }

    @Override
    public void onLocationChanged(Location location) {
        if ( listener != null )
          listener.onLocationChanged(location);

    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        locationClient.startLocationUpdates();
    }



    public void stopLocationUpdates() {
        locationClient.stopLocationUpdates();
    }

}
