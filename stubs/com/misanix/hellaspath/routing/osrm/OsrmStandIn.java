// Plain stand-in for the OSRM routing server that routing/OSRMRoutingEngine asks
// (https://osrm.example/hellaspath/routing/{car,walk,bike}/). A small HTTP server on loopback that
// answers GET <base><walk|bike|car>/<foot|bike|car>/<lon,lat;lon,lat;...> in OSRM's route JSON:
// one route joining the coordinates in straight lines (polyline geometry, precision 5), its
// great-circle distance and a duration at the profile's speed, and the waypoints. With noRoute set
// it answers as a server whose map has no way between the points. The app reaches it through the
// preference OSRMRoutingEngine.KEY_OSRM_URL set to url().
package com.misanix.hellaspath.routing.osrm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class OsrmStandIn {

    private static final double EARTH_RADIUS = 6371000.0;

    private final HttpServer server;

    /**
     * When set, every route request is answered with code "NoRoute".
     */
    public volatile boolean noRoute;

    private OsrmStandIn(HttpServer server) {
        this.server = server;
    }

    /**
     * Listens on a free loopback port.
     */
    public static OsrmStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        OsrmStandIn standIn = new OsrmStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /**
     * The base URL in the form of OSRMRoutingEngine's: the profile folder and the rest follow.
     */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/hellaspath/routing/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int status;
        String body;

        double[][] coords;
        try {
            String[] pairs = path[path.length - 1].split(";");
            coords = new double[pairs.length][];
            for (int i = 0; i < pairs.length; i++) {
                String[] lonLat = pairs[i].split(",");
                coords[i] = new double[]{Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])};
            }
        } catch (RuntimeException e) {
            coords = null;
        }

        if (coords == null || coords.length < 2) {
            status = 400;
            body = "{\"code\":\"InvalidUrl\",\"message\":\"URL string malformed close to position 1\"}";
        } else if (noRoute) {
            status = 400;
            body = "{\"code\":\"NoRoute\",\"message\":\"Impossible route between points\"}";
        } else {
            status = 200;
            body = route(path[path.length - 2], coords);
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String route(String profile, double[][] coords) {
        double distance = 0;
        for (int i = 1; i < coords.length; i++) {
            distance += greatCircleDistance(coords[i - 1][1], coords[i - 1][0], coords[i][1], coords[i][0]);
        }

        // metres per second: 5 km/h on foot, 15 km/h by bike, 50 km/h by car
        double speed = "foot".equals(profile) ? 5 / 3.6 : "bike".equals(profile) ? 15 / 3.6 : 50 / 3.6;
        double duration = distance / speed;

        StringBuilder sb = new StringBuilder();
        sb.append("{\"code\":\"Ok\",\"routes\":[{\"geometry\":\"");
        sb.append(encodePolyline(coords).replace("\\", "\\\\"));
        sb.append(String.format(Locale.ROOT, "\",\"distance\":%.1f,\"duration\":%.1f}],\"waypoints\":[", distance, duration));
        for (int i = 0; i < coords.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(String.format(Locale.ROOT, "{\"name\":\"\",\"location\":[%.6f,%.6f]}", coords[i][0], coords[i][1]));
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Encoded polyline, precision 5: per point the latitude then the longitude, each as the
     * zigzag-signed difference from the previous point in 5-bit chunks, low first, 0x20 marking
     * that another chunk follows, each chunk offset by 63.
     */
    private static String encodePolyline(double[][] coords) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLon = 0;
        for (double[] c : coords) {
            long lat = Math.round(c[1] * 1E5);
            long lon = Math.round(c[0] * 1E5);
            encodeValue(sb, lat - prevLat);
            encodeValue(sb, lon - prevLon);
            prevLat = lat;
            prevLon = lon;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /**
     * Haversine distance in metres.
     */
    private static double greatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
