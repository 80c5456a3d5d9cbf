/*
 * Looks up elevations for one point or a list of points, first from the local DEM interpolator
 * and, when it has no data, from an online elevation service over HTTP. When the DEM answers, the
 * callback is called at once on the calling thread. Otherwise the HTTP request runs on the
 * supplied executor and the callback is called there, with a null result if the request fails.
 * Both request forms decode the same JSON reply in parseResponse into GeoPoints that carry an
 * altitude.
 */
package com.misanix.hellaspath.model;

import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.DEMInterpolator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class OnlineElevationFetcher {

    private static final String OPEN_ELEVATION_URL = "https://geo-service.example/hellaspath/elevation/";
    /**
     * Runs the blocking network requests started by the query methods.
     */
    private final Executor executor;

    public static class Result {
        Result(List<GeoPoint> pts) { this.coords = pts ; }

        public List<GeoPoint> coords ;
    }

    public static class Request {
        public Request(List<GeoPoint> pts) { this.coords = pts ; }

        public List<GeoPoint> coords ;
    }

    public interface Callback {
        void onElevationDownload(OnlineElevationFetcher.Result result) ;
    }

    private DEMInterpolator demInterpolator = null;

    public OnlineElevationFetcher(Executor executor) {
        this.executor = executor;
        // Get the DEM interpolator
        demInterpolator = DEMInterpolator.getInstance(Application.getContext());
    }

    /**
     * Decodes a reply whose results array holds objects with latitude, longitude and elevation,
     * keeping their order. Any missing key or malformed JSON yields null rather than a partial
     * list.
     */
    Result parseResponse(String response) {
        try {
                JSONObject obj = new JSONObject(response) ;

                JSONArray results = obj.getJSONArray("results");

                List<GeoPoint> coords = new ArrayList<>() ;

                for ( int i=0 ; i<results.length() ; i++ ) {
                    JSONObject item = results.getJSONObject(i);
                    double lat = item.getDouble("latitude") ;
                    double lon = item.getDouble("longitude");
                    double ele = item.getDouble("elevation") ;
                    coords.add(new GeoPoint(lat, lon, ele)) ;

                }

                return new Result(coords) ;
        } catch (JSONException e) {
        }

        return null ;
    }

    /**
     * Posts all points at once as a locations array of latitude/longitude objects and parses the
     * reply; I/O or JSON errors are printed and give null. The body must be written before
     * getInputStream, which sends the request and reads the reply.
     */
    Result makeRequest(Request gql) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(OPEN_ELEVATION_URL).openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Accept", "application/json");

            con.setDoOutput(true);
            con.setDoInput(true);

            JSONObject jsonObject = new JSONObject();

            JSONArray locations = new JSONArray() ;

            for(GeoPoint pt: gql.coords ) {
                JSONObject location = new JSONObject() ;

                location.put("latitude", pt.getLatitude()) ;
                location.put("longitude", pt.getLongitude()) ;

                locations.put(location) ;
            }

            jsonObject.put("locations", locations) ;

            Log.i("JSON", jsonObject.toString());
            DataOutputStream os = new DataOutputStream(con.getOutputStream());
            os.writeBytes(jsonObject.toString());

            os.flush();
            os.close();

            String response = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);

            return parseResponse(response) ;

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return  null ;
        }
    }



    /**
     * Single-point form: sends a GET with the point in the query string, for example
     * locations=37.97,23.72, and parses the reply. Any I/O error gives null.
     */
    Result makeRequest(GeoPoint pt) {
        try {

            double lat = pt.getLatitude(), lon = pt.getLongitude() ;
            HttpURLConnection con = (HttpURLConnection) new URL(OPEN_ELEVATION_URL + "?locations=" + lat + "," + lon).openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Accept", "application/json");
            con.setDoInput(true);

            String response = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);

            return parseResponse(response) ;

        } catch (IOException e) {
            return  null ;
        }
    }

    /**
     * Fills in altitudes from the DEM point by point. At the first point with no DEM data, it
     * drops the local values, hands the whole request to the executor as one online POST and
     * returns. The callback therefore gets either all-DEM values or the service's answer, never a
     * mix. It is called once: synchronously in the DEM case, or later on the executor thread. An
     * empty point list gives an empty result at once.
     */
    public void query(Request request, Callback callback) {

        List<GeoPoint> coords = new ArrayList<>() ;

        for(GeoPoint pt: request.coords ) {
            Double ele = demInterpolator.getElevation(pt.getLatitude(), pt.getLongitude(), true);
            if ( ele == null ) { // DEM no data, fetch from the web
                // make an online req
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Result result = makeRequest(request) ;
                        callback.onElevationDownload(result);
                    }
                });
                return ;
            } else
                coords.add(new GeoPoint(pt.getLatitude(), pt.getLongitude(), ele)) ;
        }

        callback.onElevationDownload(new Result(coords));
    }

    /** Query the elevation of a point, using the online service when the DEM has no data
     *
     * @param pt point to query
     * @param callback receives the result
     */
    public void query(GeoPoint pt, Callback callback) {

        // Copy of the point, so that setting the altitude leaves the caller's GeoPoint unchanged.
        GeoPoint coords = new GeoPoint(pt) ;

        Double ele = demInterpolator.getElevation(pt.getLatitude(), pt.getLongitude(), true);

        if ( ele == null ) { // DEM no data, fetch from the web, start a separate thread

            // make an online req
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The online result holds whatever points the service returned, or null on
                    // failure.
                    Result result = makeRequest(pt) ;
                    callback.onElevationDownload(result);
                }
            });

        }
        else {
            coords.setAltitude(ele);
            callback.onElevationDownload(new Result(Collections.singletonList(coords)));
        }
    }



}
