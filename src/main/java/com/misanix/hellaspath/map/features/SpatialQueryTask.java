/*
 * Gathers the stored features near a map coordinate off the UI thread and passes the merged list
 * to a listener. The constructor fetches each database singleton once. doInBackground reads only
 * the first params object and queries map POIs, route waypoints, track points, user places, routes
 * and tracks. It then tags each result with the query point and fills in missing distances from
 * the device location. onPostExecute runs on the main thread and forwards the list to whatever
 * listener was set beforehand.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.misanix.hellaspath.storage.MapPOIDatabase;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class SpatialQueryTask extends AsyncTask<SpatialQueryParams, Void, List<SpatialQueryResult>>
{

    /**
     * Receives the combined results on the main thread; if no listener is set by the time the task
     * completes, the results are dropped.
     */
    public interface Listener {
        void setResults(List<SpatialQueryResult> nearestWaypoints);
    }

    RouteDatabase db ;
    TrackLogDatabase trackLog;
    UserPOIDatabase poiDatabase;

    MapPOIDatabase mapPOIDatabase = null ;

    SpatialQueryTask(Context context) {
        db = RouteDatabase.getInstance(context);
        trackLog = TrackLogDatabase.getInstance(context) ;
        poiDatabase = UserPOIDatabase.getInstance(context) ;
        mapPOIDatabase = MapPOIDatabase.getInstance(context) ;
    }

    Listener listener = null ;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected List<SpatialQueryResult> doInBackground(SpatialQueryParams... prms) {

        GeoPoint coord = prms[0].coords ;
        double buffer = prms[0].buffer ;
        Location currentLocation = prms[0].currentLocation ;

        double lat = coord.getLatitude() ;
        double lon = coord.getLongitude() ;

        // buffer * 9e-6 roughly converts the buffer from meters to degrees
        ArrayList<SpatialQueryResult> mapWaypoints = ( mapPOIDatabase != null ) ? mapPOIDatabase.nearest(lat, lon, buffer * 9e-6) : new ArrayList<SpatialQueryResult>()  ;
        // For a 50 m buffer the search radius passed down is 50 * 9e-6 = 0.00045 degrees.
        ArrayList<SpatialQueryResult> waypoints = ( db != null ) ? db.nearestWaypoints(lat, lon, buffer * 9e-6) : new ArrayList<SpatialQueryResult>()  ;
        ArrayList<SpatialQueryResult> trackPoints = trackLog.nearestWaypoints(lat, lon, buffer * 9e-6) ;
        // nearestTracks is given the buffer as passed in, without the 9e-6 scaling the other
        // queries use.
        ArrayList<SpatialQueryResult> tracks = trackLog.nearestTracks(lat, lon, buffer) ;
        ArrayList<SpatialQueryResult> routes = ( db != null ) ? db.nearestRoutes(lat, lon, buffer * 9e-6) : new ArrayList<SpatialQueryResult>() ;
        ArrayList<SpatialQueryResult> userPlaces =  poiDatabase.nearest(lat, lon, buffer*9e-6) ;

        // The append order below fixes the order the listener sees: map POIs, route waypoints,
        // track points, user places, routes, tracks, then possibly the current location.
        ArrayList<SpatialQueryResult> results = new ArrayList<>() ;

        results.addAll(mapWaypoints) ;
        results.addAll(waypoints) ;
        results.addAll(trackPoints);
        results.addAll(userPlaces) ;
        results.addAll(routes) ;
        results.addAll(tracks) ;

        for( SpatialQueryResult res: results) {
            res.query = coord ;
        }

        if ( currentLocation != null ) {
            GeoPoint ploc = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()) ;

            // Only results whose query left distance null get one here, measured in meters from
            // the device location rather than from the queried point.
            for ( int i = 0 ; i<results.size() ; i++ ) {
                SpatialQueryResult res = results.get(i) ;
                if ( res.distance == null ) res.setDistance( ploc.distanceToAsDouble(res.getCoords()));
            }
        }

        if( currentLocation != null ) {
            GeoPoint currentLoc = new GeoPoint( currentLocation.getLatitude(), currentLocation.getLongitude() ) ;

            // The device itself becomes a result when it lies within the buffer, in meters, of the
            // queried point; it is added after the tagging loop, so its query field is not set.
            if ( currentLoc.distanceToAsDouble(coord)<buffer ) {
                SpatialQueryResult selfResult = new CurrentLocationResult(currentLocation) ;
                results.add(selfResult);
            }
        }

        return results ;
    }

    @Override
    protected void  onPostExecute(List<SpatialQueryResult> points) {
        if ( listener != null )
            listener.setResults(points);
    }
}
