/*
 * Checks that MapActivity shows whichever map the current-map preference names. In turn the test
 * writes a tiny mapsforge file, an MBTiles database of red tiles, an unpacked KMZ folder with a
 * blue ground overlay, and a user-maps.xml entry pointing at a local HTTP server that serves
 * yellow tiles. Each time it switches the preference and checks the tile source or overlay, the
 * title and the bounds. It then draws the screen until the expected colour appears at the sample
 * point. The helpers here that build map files and take screenshots are also used by
 * MapLayersTest.
 */
package com.misanix.hellaspath.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.layers.KMLLayer;
import com.misanix.hellaspath.map.layers.OnlineTileSource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * MapActivity shows the map that the pref current-map names: a mapsforge .map with the bundled
 * theme, an MBTiles file, a KMZ super-overlay and an online source of TileSourceDirectory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    /**
     * Every test map is built around this point. The mapsforge box covers 0.1 degrees around it,
     * and the MBTiles tiles and the KMZ overlay both cover it.
     */
    static final double LAT = 40.6, LON = 23.0;

    @Test
    public void mapActivityShowsEachKindOfMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File maps = new File(app.getExternalFilesDir(null), "assets/maps");
        maps.mkdirs();
        writeMapsforgeMap(new File(maps, "tiny.map"), "landuse=forest");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current-map", "mf://tiny.map").commit();

        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MainMapView mapView = activity.mapView;
        assertTrue(mapView.getTileProvider().getTileSource() instanceof com.misanix.hellaspath.map.layers.MapsForgeTileSource);
        assertEquals("tiny.map", mapView.getMapTitle());

        // the forest of the map is drawn with the bundled theme (osmarender's forest green)
        screenshot(activity.getWindow().getDecorView(), "map_screen_mapsforge.png", b -> isGreen(centre(b)));

        // MBTiles: red tiles around the centre at zoom 14
        File mbtiles = new File(maps, "tiny.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mbtiles, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES ('name', 'Tiny raster'), ('bounds', '22.9,40.5,23.1,40.7')");
        // Tile columns and rows at zoom 14 are computed for the centre point. The loops then fill
        // 7 columns by 9 rows around it.
        int cx = MercatorProjection.longitudeToTileX(LON, (byte) 14), cy = MercatorProjection.latitudeToTileY(LAT, (byte) 14);
        for (int x = cx - 3; x <= cx + 3; x++)
            for (int y = cy - 4; y <= cy + 4; y++)
                db.execSQL("INSERT INTO tiles VALUES (14, ?, ?, ?)", new Object[]{x, (1 << 14) - 1 - y, png(Color.RED)});
        db.close();
        setCurrentMap(app, "mbtiles://tiny.mbtiles");
        assertTrue(mapView.getTileProvider() instanceof MapTileProviderArray);
        assertEquals("tiny.mbtiles", mapView.getMapTitle());
        screenshot(activity.getWindow().getDecorView(), "map_screen_mbtiles.png", b -> centre(b) == Color.RED);

        // KMZ super-overlay: an unpacked folder with doc.kml and its ground image
        File kmz = new File(maps, "tiny.kmz");
        kmz.mkdirs();
        Files.write(new File(kmz, "blue.png").toPath(), png(Color.BLUE));
        Files.write(new File(kmz, "doc.kml").toPath(), ("<kml><Document><name>Tiny</name><Folder><name>0</name>"
                + "<GroundOverlay><Icon><href>blue.png</href></Icon><LatLonBox><north>40.7</north><south>40.5</south>"
                + "<east>23.1</east><west>22.9</west></LatLonBox></GroundOverlay></Folder></Document></kml>").getBytes());
        setCurrentMap(app, "kmz://tiny.kmz");
        KMLLayer kml = null;
        for (Object o : mapView.getOverlays()) if (o instanceof KMLLayer) kml = (KMLLayer) o;
        assertNotNull(kml);
        // The north edge comes from the ground overlay's LatLonBox.
        assertEquals(40.7, mapView.getMapBoundingBox().getLatNorth(), 1e-4);
        screenshot(mapView, "map_kmz.png", b -> centre(b) == Color.BLUE);

        // online source from user-maps.xml, served by a tile server on this machine
        AtomicInteger asked = new AtomicInteger();
        // Port 0 makes the system pick a free port. The handler answers every path with the same
        // yellow tile and counts requests, so the screenshot can tell that tiles were really
        // fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] tile = png(Color.YELLOW);
            exchange.sendResponseHeaders(200, tile.length);
            exchange.getResponseBody().write(tile);
            exchange.close();
        });
        server.start();
        try {
            File data = app.getExternalFilesDir(null);
            Files.write(new File(data, "user-maps.xml").toPath(), ("<maps><OnlineTileSource id=\"local-tiles\"><title>Local</title>"
                    + "<url>http://localhost:" + server.getAddress().getPort() + "/{zoom}/{x}/{y}.png</url></OnlineTileSource></maps>").getBytes());
            setCurrentMap(app, "local-tiles");
            assertTrue(mapView.getTileProvider().getTileSource() instanceof OnlineTileSource);
            assertEquals("Local", mapView.getMapTitle());
            // the KMZ map's bounds are not kept for the online source
            assertNull(mapView.getMapBoundingBox());
            // The wait ends only when the server has been asked at least once and the sample pixel
            // is yellow.
            screenshot(mapView, "map_online.png", b -> asked.get() > 0 && centre(b) == Color.YELLOW);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    static void setCurrentMap(Application app, String id) {
        // commit writes the preference synchronously. The idle then runs anything the change
        // posted to the main looper before the caller asserts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current-map", id).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int centre(Bitmap b) {
        // The pixel sampled is at half the width and one third of the height.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 3);
    }

    static boolean isGreen(int c) {
        // Green must be more than 20 above both red and blue. For example, (100, 150, 100) passes
        // and (100, 115, 100) does not.
        return Color.green(c) > Color.red(c) + 20 && Color.green(c) > Color.blue(c) + 20;
    }

    static byte[] png(int color) {
        // The tile is a 256 px square of a single colour, encoded as PNG.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Draws the screen until done() holds (tiles load on other threads) and writes it as a PNG. */
    static Bitmap screenshot(View root, String name, Predicate<Bitmap> done) throws Exception {
        Bitmap b = null;
        // The screen is drawn at most 100 times, 100 ms apart, about 10 seconds in all, and stops
        // early once done holds. The last drawing is written to target/screenshots whether or not
        // it passed, and then the check is asserted with the file name as the message.
        for (int i = 0; i < 100 && (b == null || !done.test(b)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
        }
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(name, done.test(b));
        return b;
    }

    /**
     * Writes a mapsforge binary map (format 4) with one sub-file whose single base tile (zoom 10)
     * holds an area with the given tag covering the map's box around (LAT, LON).
     */
    public static void writeMapsforgeMap(File file, String areaTag) throws IOException {
        // The bounds are in microdegrees: latitude 40.55 to 40.65 and longitude 22.95 to 23.05.
        int minLat = 40_550_000, minLon = 22_950_000, maxLat = 40_650_000, maxLon = 23_050_000;
        byte base = 10;
        // This is the zoom-10 tile that holds the box's north-west corner. tileLat and tileLon are
        // that tile's north and west edges in microdegrees.
        long tx = MercatorProjection.longitudeToTileX(minLon / 1e6, base), ty = MercatorProjection.latitudeToTileY(maxLat / 1e6, base);
        int tileLat = (int) Math.round(MercatorProjection.tileYToLatitude(ty, base) * 1e6);
        int tileLon = (int) Math.round(MercatorProjection.tileXToLongitude(tx, base) * 1e6);

        ByteArrayOutputStream way = new ByteArrayOutputStream();
        way.write(new byte[]{(byte) 0xff, (byte) 0xff, (5 << 4) | 1, 0, 0, 1, 5}); // bitmask, layer 5 + 1 tag, tag 0, features, 1 block, 5 nodes
        // The ring goes round the box and repeats its first node at the end, so there are five
        // nodes for four corners.
        int[][] ring = {{maxLat, minLon}, {maxLat, maxLon}, {minLat, maxLon}, {minLat, minLon}, {maxLat, minLon}};
        int lat = tileLat, lon = tileLon;
        for (int[] n : ring) {
            // The first node is stored as an offset from the tile's corner, and each later node as
            // an offset from the node before it.
            vbeS(way, n[0] - lat);
            vbeS(way, n[1] - lon);
            lat = n[0];
            lon = n[1];
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(new byte[]{0, 1}); // zoom table, zoom 0: no POI, one way (cumulative)
        for (int z = 1; z <= 21; z++) block.write(new byte[]{0, 0});
        // The first way offset is 0 because no POIs come before the ways.
        block.write(0); // first way offset
        // The way record is preceded by its length in bytes.
        vbeU(block, way.size());
        way.writeTo(block);

        ByteArrayOutputStream h = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(h);
        hd.writeInt(4);
        hd.writeLong(0); // file size, set below
        // The creation time, in milliseconds.
        hd.writeLong(1700000000000L);
        hd.writeInt(minLat); hd.writeInt(minLon); hd.writeInt(maxLat); hd.writeInt(maxLon);
        hd.writeShort(256);
        hd.writeByte(8); hd.writeBytes("Mercator");
        hd.writeByte(0x20); hd.writeByte(14); // start zoom level 14
        hd.writeShort(0); // POI tags
        // One way tag is declared, a length-prefixed string. The way refers to it as tag 0.
        hd.writeShort(1); hd.writeByte(areaTag.length()); hd.writeBytes(areaTag);
        // There is one sub-file: base zoom 10, minimum zoom 0 and maximum zoom 21. That range
        // gives the 22 rows of the block's zoom table.
        hd.writeByte(1); hd.writeByte(base); hd.writeByte(0); hd.writeByte(21);
        // The sub-file's start is an absolute file offset. It adds the 20-byte magic, the 4-byte
        // header length, the header written so far, and 16 bytes for the two longs still to be
        // written.
        long start = 20 + 4 + h.size() + 16;
        hd.writeLong(start);
        // The sub-file's size is the 5-byte index plus the block.
        hd.writeLong(5 + block.size());
        byte[] header = h.toByteArray();
        long size = start + 5 + block.size();
        // The total size is written big-endian over the placeholder long at bytes 4 to 11, just
        // after the version int.
        for (int i = 0; i < 8; i++) header[4 + i] = (byte) (size >>> (56 - 8 * i));

        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("mapsforge binary OSM");
            out.writeInt(header.length);
            out.write(header);
            out.write(new byte[]{0, 0, 0, 0, 5}); // index: the one block right after the index
            block.writeTo(out);
        }
    }

    /**
     * Writes an unsigned variable-byte integer: 7 bits per byte, lowest bits first, with the high
     * bit set on every byte but the last. For example, 300 becomes 0xAC 0x02.
     */
    static void vbeU(ByteArrayOutputStream o, int v) {
        for (; v > 0x7f; v >>>= 7) o.write((v & 0x7f) | 0x80);
        o.write(v);
    }

    /**
     * Writes a signed variable-byte integer as sign and magnitude. Earlier bytes carry 7 bits plus
     * a continuation bit; the last byte carries 6 bits, with 0x40 as the sign. For example, −100
     * becomes 0xE4 0x40, and 50 becomes 0x32.
     */
    static void vbeS(ByteArrayOutputStream o, int v) {
        int a = Math.abs(v);
        for (; a > 0x3f; a >>>= 7) o.write((a & 0x7f) | 0x80);
        o.write(a | (v < 0 ? 0x40 : 0));
    }
}
