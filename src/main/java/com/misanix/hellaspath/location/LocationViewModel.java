/*
 * Holds the current location, the map-centering flag and satellite info as LiveData for the UI.
 * Each incoming fix has its altitude replaced according to the elevation source from preferences:
 * a DEM lookup, a WGS84 to EGSA87 height, or the raw GPS value. The fix is then published and
 * saved through preferences. The last saved location is loaded at construction, and
 * getCurrentLocation returns the stored fix only if its elapsed-realtime stamp is within one
 * minute. setValue is used throughout, so these methods must be called on the main thread.
 */
package com.misanix.hellaspath.location;

import android.app.Application;
import android.location.Location;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.utils.DEMInterpolator;
import com.misanix.hellaspath.utils.GreekGridProjection;

import java.util.Objects;

public class LocationViewModel extends AndroidViewModel {

    private DEMInterpolator demInterpolator = null ;

    private final MutableLiveData<Location> currentLocation = new MutableLiveData<>();

    private final MutableLiveData<Boolean> centerMapOnLocation = new MutableLiveData<>() ;

    private final MutableLiveData<SatellitesInfo> satellitesInfo = new MutableLiveData<>() ;

    /**
     * In nanoseconds, to match elapsedRealtimeNanos: 60 × 10^9 = 60,000,000,000.
     */
    private static final long ONE_MINUTE = 1 * 60 * 1000000000L;

    private static final int GPS_ELEVATION = 0 ;
    private static final int GPS_CORRECTED_ELEVATION = 1 ;
    private static final int SRTM_ELEVATION = 2 ;

    AppPreferences prefs = AppPreferences.getInstance() ;
    /**
     * Used until readElevationSource runs in the constructor.
     */
    private int elevationSource = GPS_CORRECTED_ELEVATION;


    public LocationViewModel(Application application) {
        super(application);
        demInterpolator = DEMInterpolator.getInstance(application.getApplicationContext()) ;
        centerMapOnLocation.setValue(prefs.mapControl.isCenterMapOnLocation()) ;

        readElevationSource() ;

        loadCurrentLocation();


    }

    public void readElevationSource() {
        String source = prefs.location.getElevationSource() ;
        // "corrected" and "gps" are matched exactly; any other string, empty included, selects the
        // DEM source.
        if ( source.equals("corrected")) {
            elevationSource = GPS_CORRECTED_ELEVATION;
        }

        else {
            if ( source.equals("gps")) {
                elevationSource = GPS_ELEVATION ;
            }
            else elevationSource = SRTM_ELEVATION ;
        }
    }

    public LiveData<Location> getLocation() {
        return currentLocation ;
    }

    public LiveData<Boolean> getCenterMapOnLocation() {
        return centerMapOnLocation ;
    }

    public void toggleMapCenter() {
        // A null value counts as false, so the first toggle from an unset state gives true.
        boolean centerOnLocation = !Objects.equals(centerMapOnLocation.getValue(), true);
        centerMapOnLocation.setValue(centerOnLocation) ;
        prefs.mapControl.setCenterMapOnLocation(centerOnLocation);
    }

    public void saveCurrentLocation() {
        // Null when the fix is older than a minute or missing, and that null is what gets saved.
        Location location = getCurrentLocation() ;
        prefs.location.saveLocation(location) ;
    }

    public void loadCurrentLocation() {
        Location location = prefs.location.readLocation() ;
        // The restored fix may be old; currentLocationIsRecent decides whether it is ever handed
        // out.
        currentLocation.setValue(location) ;
    }

    public boolean currentLocationIsRecent() {
        Location loc = currentLocation.getValue() ;
        if ( loc == null ) return false ;

        // Elapsed realtime counts from boot and ignores wall-clock changes. A fix 30 s old gives
        // 3×10^10 ns, which is within the limit.
        long now = SystemClock.elapsedRealtimeNanos();
        return (now - loc.getElapsedRealtimeNanos()) <= ONE_MINUTE;
    }


    public void updateLocation(Location location) {
        if ( location == null ) return ;

        double lat = location.getLatitude() ;
        double lon = location.getLongitude() ;

        Double elevation = null;

        if ( elevationSource == SRTM_ELEVATION ) {
            // When the lookup returns null, the GPS altitude is kept, because the corrected branch
            // below only runs for that source.
            elevation = demInterpolator.getElevation(lat, lon, true);

            if ( elevation != null ) {
                // Negative heights are clamped, so -3.2 becomes 0.
                elevation = Math.max(elevation.doubleValue(), 0) ;
                location.setAltitude(elevation);
            }
        }

        if ( elevation == null && elevationSource == GPS_CORRECTED_ELEVATION) {
            double altitude =  location.getAltitude() ;

            // coords[2] is the height in the projected system, clamped to at least 0 the same way.
            double[] coords = GreekGridProjection.wgs84_to_egsa87(lat, lon, altitude);

            elevation = Math.max(coords[2], 0) ;
            location.setAltitude(elevation) ;
        }

        // The caller's Location object itself has been changed by setAltitude before it is
        // published.
        currentLocation.setValue(location) ;

        saveCurrentLocation() ;

    }

    @Nullable
    public Location getCurrentLocation() {
        if ( currentLocationIsRecent() ) return currentLocation.getValue() ;
        else return null ;
    }


    public void setCenterOnLocation(boolean center) {
        centerMapOnLocation.setValue(center);
        AppPreferences.getInstance().mapControl.setCenterMapOnLocation(center) ;
    }

    public LiveData<SatellitesInfo> getSatellitesInfo() {
        return satellitesInfo ;
    }

    /**
     * Stored as given, null included.
     */
    public void setSatellitesInfo(SatellitesInfo info) { satellitesInfo.setValue(info);}
}
