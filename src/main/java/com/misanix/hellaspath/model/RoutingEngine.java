/*
 * Builds a routing request from a profile code and a list of points, fetches the JSON response
 * over HTTP on a supplied Executor, and decodes it into a Result or null. query is the entry
 * point. It runs makeRequest on the executor, makeRequest calls parseResponse, and parseResponse
 * calls parse to decode the first route's encoded polyline and reads the waypoint locations. The
 * Callback runs on whichever thread the executor uses, not on the caller's thread, and it receives
 * null on any failure.
 */
package com.misanix.hellaspath.model;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Generic class to access routing engines through a standardized REST Api that returns data in JSON format.
 * Currently supports the OSRM engine
 */

public class RoutingEngine {

    /**
     * Request holds the route coordinates and the target routing profile
     */

    public static class Request {
        public String profile;
        public List<GeoPoint> coords;

        public Request(String profile, List<GeoPoint> coords) {
            this.profile = profile;
            this.coords = coords;
        }
    }

    /**
     * Runs every query, so its threading decides where Callback.onRoutingFinished is called.
     */
    private final Executor executor;

    /**
     * Route results that include a geometry and list of waypoints provided by the engine
     */

    public static class Result {
        Result(List<GeoPoint> coords, List<GeoPoint> wpts) {
            this.coords = coords;
            this.wpts = wpts;
        }

        public List<GeoPoint> coords;
        public List<GeoPoint> wpts;
    }

    public interface Callback {
        void onRoutingFinished(Result result) ;
    }

    // precision for encoding coordinates
    public final static double PRECISION_6 = 1e6;
    /**
     * Polyline values are integers scaled by this factor, and parseResponse decodes with 1e5, so
     * an accumulated value of 3794000 becomes 37.94 degrees.
     */
    public final static double PRECISION_5 = 1e5;

    /**
     * These codes drive the switch in makeRequest and RoutingProfile.fromId; NO_ROUTING matches no
     * case in makeRequest.
     */
    public final static int NO_ROUTING = 0, PROFILE_WALK = 1, PROFILE_BIKE = 2, PROFILE_CAR = 3;

    public RoutingEngine(Executor executor) {
        this.executor = executor;
    }

    /**
     * Decodes a polyline and returns a list of its points
     *
     * @param value the encoded polyline
     * @return array of coordinates
     */
    public static List<GeoPoint> parse(String value, double precision){
        List<GeoPoint> poly = new ArrayList<>();
        int index = 0, len = value.length();
        int lat = 0, lng = 0;

        // Each pass reads two variable-length numbers, a latitude delta and then a longitude
        // delta. lat and lng keep running sums because each point is stored relative to the
        // previous one. An empty string gives an empty list, and a string cut off mid-pair makes
        // charAt throw.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character carries 5 data bits after 63 is subtracted, and the 0x20 bit
                // means more chunks follow; '?' (63) gives 0 with no continuation.
                b = value.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign: result 3 gives ~1 = -2, and result 2 gives 1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = value.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            GeoPoint p = new GeoPoint( lat / precision, lng / precision );
            poly.add(p);
        }

        return poly;
    }

    private static final String OSRM_URL_CAR = "https://routing.example/routing/car/";
    private static final String OSRM_URL_WALK = "https://routing.example/routing/walk/";
    private static final String OSRM_URL_BIKE = "https://routing.example/routing/bike/";


    /**
     * Returns null when the JSON is malformed, a key is missing (JSONException), there are no
     * routes, or the geometry decodes to no points. Only the first route is used.
     */
    Result parseResponse(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONArray routes = json.getJSONArray("routes");
            if (routes.length() > 0) {
                JSONObject route0 = routes.getJSONObject(0);
                String geom = route0.getString("geometry");

                List<GeoPoint> track = parse(geom, PRECISION_5);

                if ( !track.isEmpty() ) {
                    JSONArray waypoints = json.getJSONArray("waypoints");
                    List<GeoPoint> wpts = new ArrayList<>();

                    for( int i=0; i<waypoints.length(); ++i ) {
                        JSONObject o = waypoints.getJSONObject(i);
                        JSONArray loc = o.getJSONArray("location");

                        // Each waypoint location is stored as [longitude, latitude], so index 0 is
                        // the longitude.
                        double lng = loc.getDouble(0), lat = loc.getDouble(1);

                        wpts.add(new GeoPoint(lat, lng));
                    }

                    return new Result(track, wpts);
                }
            }
        } catch ( JSONException e ) {
            return null;
        }
        return null;
    }


    /**
     * Builds base + profile name + "/" + "lng,lat;lng,lat" + "?overview=full". For example,
     * PROFILE_CAR with points (37.9, 23.7) and (38.0, 23.8) gives OSRM_URL_CAR +
     * "car/23.7,37.9;23.8,38.0?overview=full". An unknown profile appends no base, so the URL
     * starts with "/", new URL throws MalformedURLException, which is an IOException, and the
     * method returns null.
     */
    Result makeRequest(int profile, List<GeoPoint> coords) {

        try {

            StringBuilder url = new StringBuilder();

            switch ( profile ) {
                case PROFILE_WALK:
                    url.append(OSRM_URL_WALK).append("foot");
                    break;
                case PROFILE_BIKE :
                    url.append(OSRM_URL_BIKE).append("bike");
                    break;
                case PROFILE_CAR:
                    url.append(OSRM_URL_CAR).append("car");
                    break;

            }

            url.append('/');

            for( int i=0; i<coords.size(); i++ ) {
                GeoPoint p = coords.get(i);
                url.append(p.getLongitude()).append(',');
                url.append(p.getLatitude());
                // Adds the separator only between points, so no ';' trails the last one.
                if ( i < coords.size() - 1) url.append(';');
            }

            // Asks OSRM for the full-resolution geometry rather than a simplified overview.
            url.append("?overview=full");

            URL url2 = new URL(url.toString());

            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            conn.setRequestMethod("GET");
            // Connect timeout is 10 s; connection failures surface as IOException and yield null.
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");

            // For an HTTP error status, getInputStream throws IOException, so the method returns
            // null as well.
            String res = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);

            return parseResponse(res);
        } catch (IOException e) {
            return null;
        }
    }


    public void query(final int profile, final List<GeoPoint> coords, final Callback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Result res = makeRequest(profile, coords);
                callback.onRoutingFinished(res);
            }
        });
    }
}
