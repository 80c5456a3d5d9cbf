/*
 * Runs proximity queries against the map POI, route, track-log and user POI databases off the main
 * thread and exposes the merged results as LiveData. loadData hands a SpatialQueryParams to a
 * single-thread executor, so queries run one at a time in call order, and each finished list is
 * posted to observers. setResults and clearData post a one-item list or an empty list directly. A
 * load still running at that point replaces that value when it posts its own list.
 */
package com.misanix.hellaspath.map.features;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.storage.MapPOIDatabase;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osmdroid.util.GeoPoint;

public class SpatialQueryViewModel extends AndroidViewModel {

    private final SpatialQueryLiveData data ;

    public SpatialQueryViewModel(Application application) {
        super(application) ;


        data = new SpatialQueryLiveData(application) ;
    }

    public LiveData<List<SpatialQueryResult>> getData() {
        return data ;
    }

    public void loadData(SpatialQueryParams pars) {
        data.loadData(pars) ;
    }

    public void clearData() {
        data.clear();
    }

    public void setResults(SpatialQueryResult res) {
        data.setResult(res);
    }

    /**
     * One worker thread is shared by every load of this view model, so a new query waits until the
     * previous one has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A non-static inner class, so that loadData can reach the view model's executor.
     */
    public class SpatialQueryLiveData extends LiveData<List<SpatialQueryResult>> {

        MapPOIDatabase mapPOIDatabase = null ;
        Context context ;
        RouteDatabase db ;
        TrackLogDatabase trackLog ;
        UserPOIDatabase poiDatabase ;

        public SpatialQueryLiveData(Context context) {
            this.context = context ;
            db = RouteDatabase.getInstance(context) ;
            trackLog = TrackLogDatabase.getInstance(context) ;
            poiDatabase = UserPOIDatabase.getInstance(context) ;
        }
        private void loadData(SpatialQueryParams pars) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<SpatialQueryResult> data = fetchResults(pars) ;
                    postValue(data) ;

                }
            });

        }

        protected List<SpatialQueryResult> fetchResults(SpatialQueryParams pars) {
            GeoPoint coords = pars.coords ;
            double buffer = pars.buffer ;
            Location currentLocation = pars.currentLocation ;

            double lat = coords.getLatitude() ;
            double lng = coords.getLongitude() ;


            // The map POI database is looked up again on every query; if it or the route database
            // is null, that source contributes an empty list.
            mapPOIDatabase = MapPOIDatabase.getInstance(context) ;
            // Every source except nearestTracks receives the buffer multiplied by 9e-06, so a
            // buffer of 100 is passed as 0.0009, while nearestTracks gets the raw value.
            List<? extends SpatialQueryResult> pois = mapPOIDatabase != null ? mapPOIDatabase.nearest(lat, lng, buffer * 9e-06) : new ArrayList<>() ;
            List<? extends SpatialQueryResult> rteWpts = db != null ? db.nearestWaypoints(lat, lng, buffer * 9e-06) : new ArrayList<>()  ;
            ArrayList<SpatialQueryResult> trkPts = trackLog.nearestWaypoints(lat, lng, buffer * 9e-06) ;
            ArrayList<SpatialQueryResult> trkItems = trackLog.nearestTracks(lat, lng, buffer) ;
            List<? extends SpatialQueryResult> rteItems = db != null ? db.nearestRoutes(lat, lng, buffer * 9e-06) : new ArrayList<>() ;
            ArrayList<SpatialQueryResult> poiItems = poiDatabase.nearest(lat, lng, buffer * 9e-06) ;

            // Results are concatenated by source in a fixed order: map POIs, route waypoints,
            // track waypoints, user POIs, routes, then tracks. No sorting or removal of duplicates
            // is done here.
            ArrayList<SpatialQueryResult> results = new ArrayList<>() ;
            results.addAll(pois) ;
            results.addAll(rteWpts) ;
            results.addAll(trkPts) ;
            results.addAll(poiItems) ;
            results.addAll(rteItems) ;
            results.addAll(trkItems) ;

            // Every result records the query point, so later code can relate each hit back to
            // where the query was made.
            for( SpatialQueryResult res: results )
                res.query = coords ;

            // Distance from the user's position is filled in only where a source left it null, so
            // distances a query already set are kept; with no current location, unset distances
            // stay null.
            if (currentLocation != null) {
                GeoPoint loc = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());

                for ( int i=0 ; i<results.size() ; i++ ){
                    SpatialQueryResult res = results.get(i) ;
                    if ( res.distance == null )
                        res.setDistance(loc.distanceToAsDouble(res.getCoords()));
                }
            }

          // add current location result if it lies within the query buffer

           if ( currentLocation != null )  {
                 // The current-location entry is appended after the distance pass, so that pass
                 // does not set its distance. It is added only when the user is closer to the
                 // query point than buffer meters, for example 40 m away with a 50 m buffer.
                 GeoPoint loc  = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()) ;
                 double dist = loc.distanceToAsDouble(coords) ;
                 if ( dist < buffer )
                    results.add(new CurrentLocationResult(currentLocation)) ;
            }

            return results ;
        }

        /**
         * Replaces the observed list with this single result; postValue lets it be called from any
         * thread.
         */
        public void setResult( SpatialQueryResult result) {
            List<SpatialQueryResult> data = new ArrayList<>() ;
            data.add(result) ;
            postValue(data);
        }

        /**
         * Posts an empty list rather than null, so observers see "no results" as an ordinary list.
         */
        public void clear() {
            List<SpatialQueryResult> data = new ArrayList<>() ;
            postValue(data);
        }
    }



}
