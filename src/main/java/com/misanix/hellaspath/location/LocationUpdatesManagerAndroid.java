/*
 * Receives GPS fixes from the platform LocationManager and forwards them to the listener. Starting
 * first checks that the GPS provider is enabled, otherwise it reports through the client and
 * registers nothing. It then emits the cached last fix as a LastKnownLocation, optionally
 * registers satellite status callbacks, and requests GPS updates with itself as the receiver. Each
 * new fix is forwarded only if it passes the accuracy threshold. locationManager, listener,
 * locationSettings and the satellite callbacks come from the base class.
 */
package com.misanix.hellaspath.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.misanix.hellaspath.model.LastKnownLocation;

public class LocationUpdatesManagerAndroid extends LocationUpdatesManager implements LocationListener {

    private static final String TAG = LocationUpdatesManagerAndroid.class.getCanonicalName();

    Location mLastLocation = null ;

    LocationUpdatesManagerAndroid(LocationClient updatesManager) {
        super(updatesManager) ;

    }

    public void onCreate() {

    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Returns early, so the listener's onStartLocationUpdates is not called in this case.
            updatesManager.onGPSDisabledError(); //Suggest GPS on
            return ;
        }

        try {

            // The cached fix can be arbitrarily old; it is sent before any fresh fix so the UI has
            // something to show at once.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                // Ensures consumers reading getProvider never get null.
                if (last.getProvider() == null) {
                    last.setProvider("unknown") ;
                }

                if (listener != null)
                    listener.onLocationChanged(new LastKnownLocation(last));
            }

            if ( locationSettings.trackSatellites ) {
                // GnssStatus callbacks exist from API 24 (N); older devices use the legacy
                // GpsStatus listener.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                    locationManager.registerGnssStatusCallback(gnssStatusCallback);
                else
                    locationManager.addGpsStatusListener(gpsStatusListener) ;
            }

            // A null displacement becomes 0, so updates are limited by the interval alone.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                        locationSettings.updateInterval,
                                        (locationSettings.smallestDisplacementThreshold == null) ? 0 : locationSettings.smallestDisplacementThreshold,
                                        this);

            if ( listener != null )
                listener.onStartLocationUpdates();
        }
        catch(SecurityException e) {
            // A missing location permission ends here: nothing is requested and the listener is
            // not told that updates started.
            e.printStackTrace();
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);

        // Removal mirrors registration and depends on trackSatellites at the time stop is called.
        if ( locationSettings.trackSatellites ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
              locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            else locationManager.removeGpsStatusListener(gpsStatusListener) ;
        }

        if ( listener != null )
         listener.onStopLocationUpdates();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.e(TAG, "onProviderEnabled: " + s);

    }

    @Override
    public void onProviderDisabled(String s) {
        Log.e(TAG, "onProviderDisabled: " + s);
    }


    @Override

    public void onLocationChanged(Location location) {
        // Fixes without accuracy always pass, and the test is strict. With a threshold of 50, an
        // accuracy of 30 is forwarded while 50 or 60 is dropped.
        if ( listener != null )
            if ( ( locationSettings.accuracyThreshold == null ) || !location.hasAccuracy() ||
                    location.getAccuracy() < locationSettings.accuracyThreshold )
                listener.onLocationChanged(location) ;
        // Recorded even when the fix was filtered out or no listener is set.
        mLastLocation = location ;
    }


}
