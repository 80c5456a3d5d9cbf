/*
 * Receives fixes from the fused location provider. onCreate, and onGoogleApiAvailable which does
 * the same, builds a high-accuracy LocationRequest from the settings, wraps it in a settings
 * request and asks SettingsClient whether the device satisfies it. Success calls the client's
 * onCreated, a resolvable failure hands the exception to the listener, and an unfixable one calls
 * onRequirementsNotMet so the client falls back to the platform manager. startLocationUpdates
 * subscribes the callback and optionally satellite status; each result is filtered for age and
 * accuracy before it is forwarded. mLocationRequest is set only by createLocationRequest, so
 * onCreate must run before startLocationUpdates.
 */
package com.misanix.hellaspath.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationUpdatesManagerGApi extends LocationUpdatesManager {

    private static final String TAG = LocationUpdatesManagerGApi.class.getSimpleName();


    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;



    public LocationUpdatesManagerGApi(LocationClient updatesManager)
    {
        super(updatesManager) ;
        // context is set by the base constructor, which must run before these clients are created.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix of a batched result is used.
                onNewLocation(locationResult.getLastLocation());
            }
        };

    }


    public void onDestroy()
    {
        // Fused updates are not removed here; later results are dropped by the listener null
        // checks in onNewLocation.
        listener = null;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationManagerUpdates()
    {

        // Satellite status is registered only when the GPS provider is on and trackSatellites is
        // set.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationSettings.trackSatellites) {

            try {

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                 locationManager.registerGnssStatusCallback(gnssStatusCallback);
                else locationManager.addGpsStatusListener(gpsStatusListener) ;
            }
            catch(SecurityException e) {
                e.printStackTrace();
            }

        }
    }

    public void stopLocationManagerUpdates() {

        if ( locationSettings.trackSatellites ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            else locationManager.removeGpsStatusListener(gpsStatusListener) ;
        }
    }

    private void onNewLocation(Location location)
    {

        // Ignore updates more than 10 seconds old.

        if (location != null) {

            // Age is wall-clock time minus the fix's UTC time: a fix taken 12 s ago gives 12000,
            // which exceeds 10000 and is dropped. The cutoff follows UPDATE_INTERVAL_AVERAGE, so
            // changing that constant changes it.
            long age = System.currentTimeMillis() - location.getTime();
            if (age > LocationSettings.UPDATE_INTERVAL_AVERAGE) {
                Log.d(TAG, "Ignoring stale location: " + age + "ms old");
                return;
            }
            // Null or 0 turns the filter off, and fixes without accuracy pass. Otherwise the test
            // is strict: threshold 20 forwards 15 and drops 20.
            if (listener != null)
                if (locationSettings.accuracyThreshold == null || locationSettings.accuracyThreshold == 0 || !location.hasAccuracy() ||
                        location.getAccuracy() < locationSettings.accuracyThreshold)
                    listener.onLocationChanged(location);
        }
    }



    private void buildLocationSettingsRequest() {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // Asks the settings dialog to be shown whenever the check needs the user.
        builder.setAlwaysShow(true) ;
        mLocationSettingsRequest = builder.build();
    }

    private void initSettingsClient()
    {
        // The result comes later through the listener, so onCreated or the fallback always happens
        // after onCreate returns.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                 .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            // getResult throws ApiException on failure so that its status code can
                            // be examined.
                            LocationSettingsResponse  response = task.getResult(ApiException.class);

                            updatesManager.onCreated();
                        } catch (ApiException exception) {
                            // Any other status code matches no case, so nothing further happens:
                            // no start and no fallback.
                            switch (exception.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the
                                    // user a dialog.
                                    try {
                                        // Cast to a resolvable exception.
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        // With no listener, the resolution is dropped and updates
                                        // stay pending.
                                        if ( listener != null )
                                         listener.onResolutionRequired(resolvable) ;
                                    } catch (ClassCastException e) {
                                        // Should be an impossible error.
                                        updatesManager.onRequirementsNotMet();
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    updatesManager.onRequirementsNotMet();
                                    break;
                            }
                        }
                    }
                });
    }


    public void startLocationUpdates()
    {
        try {

            // Callbacks are delivered on the looper of the thread that calls this.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());

            startLocationManagerUpdates() ;

            // The listener is told updates started as soon as the request is queued, before any
            // fix arrives.
            listener.onStartLocationUpdates();

        } catch (SecurityException unlikely) {

            unlikely.printStackTrace();
        }
    }

    private void createLocationRequest()
    {
        // The interval from the settings is the desired rate between fixes.
        LocationRequest.Builder builder = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, locationSettings.updateInterval) ;
        // A maximum delay of 0 asks for every fix as it comes, with no batching.
        builder.setMaxUpdateDelayMillis(0) ;
        // On API 31 (S) and above, a duration of Long.MAX_VALUE means the request never expires.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            builder.setDurationMillis(Long.MAX_VALUE) ;

        // Delays the first fix until a high-accuracy one is ready instead of sending a coarse one
        // first.
        builder.setWaitForAccurateLocation(true) ;

        // Without a threshold, the builder's default minimum distance applies.
        if ( locationSettings.smallestDisplacementThreshold != null )
            builder.setMinUpdateDistanceMeters(locationSettings.smallestDisplacementThreshold) ;

        // Fix precision follows the granted permission, so coarse permission yields coarse fixes.
        builder.setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL) ;

        mLocationRequest = builder.build() ;

    }

    public void stopLocationUpdates()
    {

        // Satellite status stops at once, but onStopLocationUpdates is sent only after the fused
        // removal task completes.
        stopLocationManagerUpdates() ;

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if ( listener != null )
                            listener.onStopLocationUpdates();
                    }
                });

    }

    public void onCreate()
    {
        createLocationRequest();
        buildLocationSettingsRequest();
        initSettingsClient();
    }


    public void onGoogleApiAvailable()
    {
        createLocationRequest();
        buildLocationSettingsRequest();
        initSettingsClient();
    }
}
