// Plain stand-in for the data servers the app downloads from: the maps catalogue
// (https://maps-data.example/data/offline-maps2_<lang>.xml, maps/OfflineMapsManager), the updates
// list (https://updates.example/updates2.php, services/DownloadUpdatesWorker), the map and asset
// downloads named by downloadUrl in those lists (downloads/DownloadAssetsService) and a user's WMS
// server (map/layers/FetchWMSCapabilitiesModel). A small HTTP server on loopback that answers
// GET <path> with the bytes put there (the query string is not part of the path), 404 otherwise.
// A path put with hold() sends its first half and waits for release() before the rest, so a
// download can be caught while it runs. The app reaches it through the preferences
// OfflineMapsManager.KEY_MAPS_URL, DownloadUpdatesWorker.KEY_UPDATES_URL and AssetLoader.KEY_ASSETS_URL
// (the downloads list's assets), and through the URLs written into the lists.
package com.misanix.hellaspath.downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataServerStandIn {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    private DataServerStandIn(HttpServer server) {
        this.server = server;
    }

    /**
     * Listens on a free loopback port.
     */
    public static DataServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DataServerStandIn standIn = new DataServerStandIn(server);
        server.createContext("/", standIn::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return standIn;
    }

    /**
     * The server's base URL, ending in "/".
     */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/";
    }

    public void put(String path, byte[] data) {
        files.put("/" + path, data);
    }

    public void hold(String path, byte[] data) {
        put(path, data);
        held.put("/" + path, new CountDownLatch(1));
    }

    public void release(String path) {
        held.remove("/" + path).countDown();
    }

    public void stop() {
        for (CountDownLatch latch : held.values())
            latch.countDown();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data = files.get(path);
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            CountDownLatch latch = held.get(path);
            int half = latch != null ? data.length / 2 : data.length;
            out.write(data, 0, half);
            out.flush();
            if (latch != null) {
                try {
                    latch.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            out.write(data, half, data.length - half);
        }
    }
}
