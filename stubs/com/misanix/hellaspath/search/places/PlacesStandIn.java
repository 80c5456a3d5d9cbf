// Plain stand-in for the places service that search/OnlineSearchEngine asks
// (https://places.example/query/). A small HTTP server on loopback holding the places it is given;
// it answers GET <url>?key=&n=&lat=&lon=&d=&lang= with a JSON array of the places whose name
// contains the key (case-insensitive), each with name, desc, lat, lon, munic, pref and, when a
// location is sent, its great-circle distance "dist" (places farther than d dropped, nearest
// first), at most n of them. The app reaches it through the preference
// OnlineSearchEngine.KEY_PLACES_URL set to url().
package com.misanix.hellaspath.search.places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesStandIn {

    private static final double EARTH_RADIUS = 6371000.0;

    public static class Place {
        final String name, desc, munic, pref;
        final double lat, lon;

        public Place(String name, String desc, double lat, double lon, String munic, String pref) {
            this.name = name; this.desc = desc; this.lat = lat; this.lon = lon;
            this.munic = munic; this.pref = pref;
        }
    }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();

    /** The query strings received, in order. */
    public final List<String> requests = new ArrayList<>();

    private PlacesStandIn(HttpServer server) {
        this.server = server;
    }

    public static PlacesStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PlacesStandIn standIn = new PlacesStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public synchronized void add(Place place) {
        places.add(place);
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/query/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        requests.add(raw);
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }

        int status = 200;
        String body;
        try {
            String key = q.get("key");
            if (key == null) throw new IllegalArgumentException("key");
            key = key.toLowerCase(Locale.ROOT);
            boolean located = q.containsKey("lat") && q.containsKey("lon");
            double lat = located ? Double.parseDouble(q.get("lat")) : 0;
            double lon = located ? Double.parseDouble(q.get("lon")) : 0;
            Double maxDist = q.containsKey("d") ? Double.valueOf(q.get("d")) : null;
            int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : Integer.MAX_VALUE;

            List<Place> hits = new ArrayList<>();
            List<Double> dists = new ArrayList<>();
            for (Place p : places) {
                if (!p.name.toLowerCase(Locale.ROOT).contains(key)) continue;
                double d = located ? distance(lat, lon, p.lat, p.lon) : 0;
                if (maxDist != null && d > maxDist) continue;
                int at = 0;
                while (located && at < dists.size() && dists.get(at) <= d) at++;
                if (!located) at = hits.size();
                hits.add(at, p);
                dists.add(at, d);
            }

            JSONArray out = new JSONArray();
            for (int i = 0; i < hits.size() && i < n; i++) {
                Place p = hits.get(i);
                JSONObject o = new JSONObject();
                o.put("name", p.name);
                o.put("desc", p.desc);
                o.put("lat", p.lat);
                o.put("lon", p.lon);
                o.put("munic", p.munic);
                o.put("pref", p.pref);
                if (located) o.put("dist", dists.get(i));
                out.put(o);
            }
            body = out.toString();
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
