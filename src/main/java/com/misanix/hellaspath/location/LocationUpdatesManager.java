/*
 * Holds what the concrete location sources share, read once from the LocationClient in the
 * constructor: context, listener, settings, plus the system LocationManager. Both satellite
 * callbacks turn a platform status into a SatellitesInfo: one SatelliteInfo per satellite, a count
 * of those used in the fix, and a total. They pass it to the listener. The callback fields are
 * built before the constructor body runs, but they read listener only when they fire, so they see
 * the value set there. The GNSS callback exists only on API 24 and later; the GpsStatus listener
 * is built on every version.
 */
package com.misanix.hellaspath.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.misanix.hellaspath.model.SatelliteInfo;
import com.misanix.hellaspath.model.SatellitesInfo;

import java.util.ArrayList;

/**
 * Base of the location sources. It holds what both sources share: the owning LocationClient with
 * its context, listener and settings, the platform LocationManager, and the satellite status
 * callbacks that report to the listener.
 */
public abstract class LocationUpdatesManager {

    /**
     * The other fields are copied from this client once, so if the client later swaps its listener
     * or settings object, this class does not see it.
     */
    protected LocationClient updatesManager;
    protected Context context;
    protected LocationClient.Listener listener;
    protected LocationSettings locationSettings;
    protected LocationManager locationManager;

    LocationUpdatesManager(LocationClient updatesManager) {
        this.updatesManager = updatesManager;
        context = updatesManager.getContext();
        listener = updatesManager.getListener();
        locationSettings = updatesManager.getSettings();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * API 24+: signal is the carrier-to-noise density in dB-Hz, constellation the GnssStatus code.
     */
    protected GnssStatus.Callback gnssStatusCallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? null : new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            // With no listener the status is dropped and no SatellitesInfo is built.
            if ( listener == null ) return;

            SatellitesInfo info = new SatellitesInfo();
            info.satellites = new ArrayList<>();

            // The same index i picks out one satellite in every getter of GnssStatus, so id,
            // signal, use and constellation stay paired.
            for( int i=0 ; i<status.getSatelliteCount() ; i++ ) {
                boolean used = status.usedInFix(i);
                info.satellites.add(new SatelliteInfo(status.getSvid(i), status.getCn0DbHz(i), used, status.getConstellationType(i)));
                if ( used ) info.used++;
            }

            // The total counts every reported satellite, used or not: 12 reported with 7 in the
            // fix gives total 12 and used 7.
            info.total = info.satellites.size();

            listener.onSatelliteStatus(info);
        }
    };

    /**
     * Before API 24 only GPS satellites are reported, with their signal-to-noise ratio.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    protected GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only the satellite-status event carries satellite data; the started, stopped and
            // first-fix events are ignored.
            if ( listener == null || event != GpsStatus.GPS_EVENT_SATELLITE_STATUS ) return;

            // Passing null makes the platform allocate a new GpsStatus. A null result ends the
            // update quietly.
            GpsStatus status = locationManager.getGpsStatus(null);
            if ( status == null ) return;

            SatellitesInfo info = new SatellitesInfo();
            info.satellites = new ArrayList<>();

            for( GpsSatellite sat : status.getSatellites() ) {
                // The PRN serves as the id, and every entry is tagged as GPS, so entries have the
                // same shape as those from the GNSS callback.
                info.satellites.add(new SatelliteInfo(sat.getPrn(), sat.getSnr(), sat.usedInFix(), GnssStatus.CONSTELLATION_GPS));
                if ( sat.usedInFix() ) info.used++;
            }

            info.total = info.satellites.size();

            listener.onSatelliteStatus(info);
        }
    };
}
