/*
 * Looks up elevations for points, trying the local DEM interpolator first and, when it has no
 * value, an HTTP elevation service on the supplied executor. Local hits reach the Callback at once
 * on the caller's thread. Misses send the points by POST for a list or GET for one point, and the
 * parsed reply is delivered from the executor task. parseResponse turns the JSON reply into
 * GeoPoints with altitude, and any failure reaches the callback as a null Result.
 */
package com.misanix.hellaspath.utils;

import android.util.Log;

import com.misanix.hellaspath.Application;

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

    private static final String OPEN_ELEVATION_URL = "https://elevation-service.example/elevation/";
    private final Executor executor;
    private DEMInterpolator demInterpolator = null;

    public OnlineElevationFetcher(Executor executor) {
        this.executor = executor;
        demInterpolator = DEMInterpolator.getInstance(Application.getContext());
    }

    public static class Request {
        public List<GeoPoint> coords;
        public Request(List<GeoPoint> coords) {
            this.coords = coords;
        }
    }

    public static class Result {
        public List<GeoPoint> coords;
        Result(List<GeoPoint> coords) {
            this.coords = coords;
        }
    }

    public interface Callback {
        void onElevationDownload(Result result);
    }


    /**
     * Expects a "results" array of objects with latitude, longitude and elevation; e.g.
     * {"results":[{"latitude":37.9,"longitude":23.7,"elevation":150}]} gives one GeoPoint at
     * altitude 150. A missing key or malformed text returns null, never a partial list.
     */
    Result parseResponse(String txt) {

        try {
            JSONObject result = new JSONObject(txt);

            JSONArray results = result.getJSONArray("results");




            List<GeoPoint> coords = new ArrayList<>();


            for(int i=0; i<results.length(); i++) {
                JSONObject jsonCoord = results.getJSONObject(i);

                double lat = jsonCoord.getDouble("latitude") ;
                double lon = jsonCoord.getDouble("longitude") ;
                double ele = jsonCoord.getDouble("elevation") ;


                coords.add(new GeoPoint(lat, lon, ele));
            }

            return new Result(coords);
        } catch (JSONException e) {
           return null;
        }

    }

    /**
     * Sends all points in one POST body shaped {"locations":[{"latitude":..,"longitude":..}]}; I/O
     * and JSON errors are printed and return null.
     */
    Result makeRequest(Request request) {
        try {
            URL url = new URL(OPEN_ELEVATION_URL);
            HttpURLConnection urlConnection =
                   (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty( "Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            JSONObject  jsonParam = new JSONObject();

            JSONArray locations = new JSONArray();

            for(GeoPoint pt: request.coords) {
                JSONObject loc = new JSONObject();
                loc.put("latitude", pt.getLatitude());
                loc.put("longitude", pt.getLongitude());
                locations.put(loc);
            }

            jsonParam.put("locations", locations);

            Log.i("JSON", jsonParam.toString());
            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough for this body of
            // ASCII digits, keys and punctuation.
            os.writeBytes(jsonParam.toString());

            os.flush();
            os.close();

            // Reading the reply is where the exchange completes; an HTTP error status surfaces
            // here as an IOException and so becomes a null result.
            String txt = IOUtils.toString(urlConnection.getInputStream(), StandardCharsets.UTF_8);

            return parseResponse(txt);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GETs one point with its coordinates in the query, e.g. ?locations=37.9,23.7. Only
     * IOException is caught here because parseResponse already maps JSON errors to null.
     */
    Result makeRequest(GeoPoint request) {
        try {
            double lat = request.getLatitude();
            double lon = request.getLongitude();

            URL url = new URL("https://elevation-service.example/elevation/?locations=" + lat + "," + lon);
            HttpURLConnection urlConnection =
                    (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty( "Accept", "application/json");

            urlConnection.setDoInput(true);

            String response = IOUtils.toString(urlConnection.getInputStream(), StandardCharsets.UTF_8);

            return parseResponse(response);

        }
        catch (IOException e) {
            return null;
        }

    }

    /**
     * Fills elevations locally in order, but the first point without a local value sends the whole
     * request online and drops the values found so far. Only when every point is known locally
     * does the callback run synchronously. An empty list gives an empty Result at once.
     */
    public void query(final Request request, final Callback callback) {
        List<GeoPoint> results = new ArrayList<>();
        for(GeoPoint pt: request.coords) {
            Double value = demInterpolator.getElevation(pt.getLatitude(), pt.getLongitude(), true);
            if ( value == null ) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        Result result = makeRequest(request);
                        callback.onElevationDownload(result);
                    }
                });

                // Returning keeps the callback to a single call, from the executor task, instead
                // of also delivering the partial local list.
                return;
            }
            else
               results.add(new GeoPoint(pt.getLatitude(), pt.getLongitude(), value));
        }

        callback.onElevationDownload(new Result(results));
    }

    public void query(final GeoPoint pt, final Callback callback) {
        // Copy, so that setting the local altitude leaves the caller's point unchanged.
        final GeoPoint result = new GeoPoint(pt);
        Double value =  demInterpolator.getElevation(pt.getLatitude(), pt.getLongitude(), true);
        if ( value == null ) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Result response = makeRequest(pt);
                    callback.onElevationDownload(response);
                }
            });
        } else {
            result.setAltitude(value);
            callback.onElevationDownload(new Result(Collections.singletonList(result)));

        }
    }

}
