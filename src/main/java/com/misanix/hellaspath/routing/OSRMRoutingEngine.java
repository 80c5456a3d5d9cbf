/*
 * Fetches routes from an OSRM server over HTTP and adds elevation to them. query runs on the given
 * executor. makeRequest builds the GET URL from the preferred base URL, the profile and the way
 * points. parseResponse then reads the first route's encoded geometry and the waypoints the server
 * returned. The elevation fetcher fills altitudes into the route points before the callback
 * receives the result, and network or JSON failures end as a null result.
 */
package com.misanix.hellaspath.routing;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.OnlineElevationFetcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class OSRMRoutingEngine implements RoutingEngine {

    /**
     * Divisors for decoding polylines. Geometry with five decimal digits uses PRECISION_5, so an
     * integer latitude of 3812345 decodes to 38.12345.
     */
    public static final double PRECISION_5 = 1E5;
    public static final double PRECISION_6 = 1E6;

    /**
     * Preference holding the server's base URL, to which the profile folder ("car/", "walk/",
     * "bike/") is appended.
     */
    public static final String KEY_OSRM_URL = "pref.routing.osrm.url";
    private static final String OSRM_URL = "https://osrm.example/hellaspath/routing/";

    /**
     * Runs the whole query, including the blocking HTTP call, off the caller's thread. It is also
     * handed to the elevation fetcher.
     */
    private final Executor executor;

    private OnlineElevationFetcher elevationDownloader;
    public OSRMRoutingEngine(Executor executor) {
        this.executor = executor;
        elevationDownloader = new OnlineElevationFetcher(executor);
    }

    public static class Request {
        public String profile;
        public List<GeoPoint> coords;

        public Request(String profile, List<GeoPoint> coords) {
            this.profile = profile;
            this.coords = coords;
        }
    }


    @Override
    public void query(int profile, GeoPoint start, GeoPoint end, Callback callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<GeoPoint> params = Arrays.asList(start, end);
                Result res = makeRequest(profile, params);
                if (res == null)
                    callback.onRoutingFinished(res);
                else {
                    // Elevation is fetched for the route points and copied onto them by index
                    // before the callback. If the fetch yields null, the route is still delivered,
                    // only without altitudes.
                    elevationDownloader.query(new OnlineElevationFetcher.Request(res.coords), new OnlineElevationFetcher.Callback() {
                        @Override
                        public void onElevationDownload(OnlineElevationFetcher.Result r) {
                            if ( r != null ) {
                                // The loop runs over the fetched list's size, so the fetcher must
                                // return no more points than res.coords holds.
                                for (int i = 0; i < r.coords.size(); ++i) {
                                    GeoPoint p = r.coords.get(i);
                                    GeoPoint pt = res.coords.get(i);
                                    pt.setAltitude(p.getAltitude());
                                }
                            }
                            callback.onRoutingFinished(res);
                        }
                    });
                }
            }

        });

    }

    /**
     * Decodes the encoded polyline format. Each value is a run of 5-bit chunks stored as
     * characters offset by 63, and bit 0x20 marks that another chunk follows. Values are deltas
     * added to running integer lat and lng totals, which are then divided by precision. An empty
     * string gives an empty list.
     */
    public static List<GeoPoint> parse(String encoded, double precision) {
        List<GeoPoint> polyline = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Undoes the sign folding, where an odd result is negative: result 3 gives ~1 = -2,
            // and result 4 gives 2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            GeoPoint p = new GeoPoint((double) lat / precision, (double) lng / precision);
            polyline.add(p);
        }
        return polyline;
    }


    RoutingEngine.Result parseResponse(String json) {

        JSONObject response;

        try
        {
            response = new JSONObject(json);
            JSONArray routesJSON = response.getJSONArray("routes");

            // Only the first route is used. With no routes, or with geometry that decodes to no
            // points, the result is null.
            if ( routesJSON.length() > 0 ) {
                JSONObject route = routesJSON.getJSONObject(0);
                List<GeoPoint> pts = parse(route.getString("geometry"), PRECISION_5);

                if ( pts.isEmpty() ) return null;

                JSONArray waypoints = response.getJSONArray("waypoints");

                List<GeoPoint> coords = new ArrayList<>();

                for( int i=0; i<waypoints.length(); i++ ) {
                    JSONObject wayPoint = waypoints.getJSONObject(i);

                    // OSRM gives each location as [longitude, latitude], hence the swapped order
                    // when building the GeoPoint.
                    JSONArray loc = wayPoint.getJSONArray("location");
                    double lon = loc.getDouble(0);
                    double lat = loc.getDouble(1);
                    GeoPoint coord = new GeoPoint( lat, lon);

                    coords.add(coord);
                }


                // The first two waypoints returned by the server become the result's endpoints.
                // query always sends exactly two points.
                GeoPoint start = coords.get(0);
                GeoPoint end = coords.get(1);

                return new RoutingEngine.Result(pts, start, end, null, null);

            }

        } catch (JSONException ignore) { }


        return null;
    }

    RoutingEngine.Result makeRequest(int profileId, List<GeoPoint> wayPoints) {
        try {

            StringBuilder urlString = new StringBuilder();

            // The stored preference overrides the built-in base URL. It must end with a slash,
            // because the profile folder is appended directly.
            String osrmUrl = Application.prefs().getString(KEY_OSRM_URL, OSRM_URL);

            // profile ids: 1 = foot, 2 = bike, 3 = car
            switch ( profileId ) {
                case RoutingEngine.PROFILE_WALK:
                    urlString.append(osrmUrl).append("walk/").append("foot");
                    break;
                case RoutingEngine.PROFILE_BIKE:
                    urlString.append(osrmUrl).append("bike/").append("bike");
                    break;

                case RoutingEngine.PROFILE_CAR:
                    urlString.append(osrmUrl).append("car/").append("car");
            }

            urlString.append('/');

            // Coordinates go longitude first and are joined by ';', giving for example base +
            // "walk/foot/23.72,37.98;23.73,37.99?overview=full".
            for ( int i=0; i<wayPoints.size(); i++ ) {
                GeoPoint p = wayPoints.get(i);

                urlString.append(p.getLongitude()).append(',').append(p.getLatitude());

                if ( i < wayPoints.size() - 1 ) // not last
                    urlString.append(';');

            }

            // overview=full asks OSRM for the complete route geometry instead of a simplified one.
            urlString.append("?overview=full");

            URL url = new URL(urlString.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            // A connection attempt gives up after 10 seconds with an IOException, which ends as a
            // null result.
            con.setConnectTimeout(10000);

            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Accept", "application/json");

            String response = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);

            return parseResponse(response);
        }
        catch (IOException e) { return null; }
    }


}
