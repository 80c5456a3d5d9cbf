/*
 * AsyncTask that gathers features near a point from the route, track log and user POI databases
 * and merges them in a fixed order. It tags each result with the query point and fills missing
 * distances from the device location. When the device itself lies within the buffer, it adds the
 * current location as a final entry. onPostExecute hands the list to the listener on the UI
 * thread.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class SpatialQueryTask extends AsyncTask<SpatialQueryParams,  Void, List<SpatialQueryResult>> {

    TrackLogDatabase trackLog;
    RouteDatabase db;
    UserPOIDatabase poiDatabase;
    Listener listener = null;

    /**
     * Notify listeners when query is complete
     */

    public interface Listener {
        void setResults(List<SpatialQueryResult> results);
    }

    SpatialQueryTask(Context context) {
        db = RouteDatabase.getInstance(context);
        trackLog = TrackLogDatabase.getInstance(context);
        poiDatabase = UserPOIDatabase.getInstance(context);
    }

    @Override
    protected List<SpatialQueryResult> doInBackground(SpatialQueryParams... spatialQueryParams) {

        // Only the first params element is read.
        GeoPoint coords = spatialQueryParams[0].coords;
        double buffer = spatialQueryParams[0].buffer;
        Location currentLocation = spatialQueryParams[0].currentLocation;

        double lat = coords.getLatitude(), lng = coords.getLongitude();

        /*
         *  Searches at various lists under a buffer circle around the touch point
         */

        // approximate conversion of the buffer distance in meters to degrees

        ArrayList<SpatialQueryResult> rwpts = db.nearestWaypoints(lat, lng, buffer*9.e-6);
        // 9e-6 degrees per meter is roughly 1/111 km, so a 500 m buffer becomes 0.0045 degrees.
        // nearestTracks below receives the buffer in meters, unconverted.
        ArrayList<SpatialQueryResult> twpts = trackLog.nearestWaypoints(lat, lng, buffer*9.e-6);
        ArrayList<SpatialQueryResult> trks = trackLog.nearestTracks(lat, lng, buffer);
        ArrayList<SpatialQueryResult> rtes = db.nearestRoutes(lat, lng, buffer*9.e-6);
        ArrayList<SpatialQueryResult> upois = poiDatabase.nearest(lat, lng, buffer*9.e-6);

        /*
         * Build collection of results
         */
        ArrayList<SpatialQueryResult> results = new ArrayList<>();

        // This order sets the list order: route waypoints, track waypoints, user POIs, routes,
        // tracks, and the current location last.
        results.addAll(rwpts);
        results.addAll(twpts);
        results.addAll(upois);
        results.addAll(rtes);
        results.addAll(trks);

        for(SpatialQueryResult res : results)
            res.query = coords;

        if ( currentLocation != null ) {
            // fill distance values for result elements that they have not been set (eg track logs)
            GeoPoint cloc = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()) ;

            for( int i=0; i<results.size(); i++ ) {
                SpatialQueryResult result = results.get(i);
                // Distances already set by a database are kept; new ones are meters from the
                // device to the result's coordinates.
                if ( result.distance == null ) {
                    result.setDistance(cloc.distanceToAsDouble(result.getCoords()));
                }
            }
        }

        /*
         * If current location is within buffer distance, add location as well
         */

        if ( currentLocation != null ) {
            GeoPoint cloc = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()) ;

            // Compares in meters, so with a 500 m buffer a device 300 m from the touch point is
            // added.
            if ( cloc.distanceToAsDouble(coords) < buffer ) {
                results.add(new CurrentLocationResult(currentLocation));
            }
        }

        return results;
    }

    @Override
    protected void onPostExecute(List<SpatialQueryResult> spatialQueryResults) {
        // Without a listener the results are dropped.
        if ( listener != null ) listener.setResults(spatialQueryResults); }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
