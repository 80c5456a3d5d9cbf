/*
 * Tests the routes catalogue: makeRouteDatabase writes a SpatiaLite file with two mountains, one
 * user and two Olympus routes, and the tests move through the menu to the mountain list, a route
 * list and a route's details. The lists fill in the background, so awaitItems polls with short
 * sleeps while idle advances the main looper by 100 ms. item forces a layout so that view holders
 * exist. Two tests start without the database, check the empty state and the download prompt, and
 * then provide the file either through the downloads screen or through DownloadAssetsService fed
 * from a local server.
 */
package com.misanix.hellaspath.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.downloads.DataServerStandIn;
import com.misanix.hellaspath.downloads.DownloadAssetsService;
import com.misanix.hellaspath.downloads.UpdatesTest;
import com.misanix.hellaspath.utils.AssetDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.spatialite.database.SQLiteDatabase;

/**
 * Menu "routes" lists the mountains of hellaspath.sqlite, a mountain's routes, a route's
 * details (info and preview); without the database the list says so, and after "Later" the database
 * comes from the downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteCatalogueTest {

    @Test
    public void mountainsRoutesDetailsAndPreview() throws Exception {
        // The file is written to the preferred storage folder before the activity is built.
        makeRouteDatabase(new File(Application.getPreferedStorageFolder(), "hellaspath.sqlite"));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

        SelectMountainFragment mountains = openRoutes(map);
        RecyclerView list = mountains.requireView().findViewById(R.id.mountains_list);
        awaitItems(list);
        // Ossa has no route, so only Olympus is listed
        assertEquals(1, list.getAdapter().getItemCount());
        View olympus = item(list, 0);
        assertEquals("Olympus", ((TextView) olympus.findViewById(R.id.mountain_name)).getText().toString());
        // Olympus has routes 10 and 11, so the quantity string is asked for with 2.
        assertEquals(map.getResources().getQuantityString(R.plurals.num_routes_in_mountain, 2, 2),
                ((TextView) olympus.findViewById(R.id.mountain_subtitle)).getText().toString());

        olympus.performClick();
        idle();
        SelectRouteFragment routes = top(map, SelectRouteFragment.class);
        RecyclerView routeList = routes.requireView().findViewById(R.id.routes_list);
        awaitItems(routeList);
        assertEquals(2, routeList.getAdapter().getItemCount());
        // Position 1 is expected to hold route 10, so the order of the list is part of what is
        // checked.
        View prionia = item(routeList, 1);
        assertEquals("Prionia - Refuge A", ((TextView) prionia.findViewById(R.id.route_name)).getText().toString());

        prionia.performClick();
        idle();
        RouteDetailsFragment details = top(map, RouteDetailsFragment.class);
        View info = details.getChildFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        assertEquals("Prionia - Refuge A", ((TextView) info.findViewById(R.id.route_title)).getText().toString());
        assertEquals("Forest path to the refuge.", ((TextView) info.findViewById(R.id.route_desc)).getText().toString().trim());
        String stats = ((TextView) info.findViewById(R.id.route_stats)).getText().toString();
        // 4300 is the length given to addRoute. 1040 is the first point's altitude, which addRoute
        // stores as min_alt.
        assertTrue(stats, stats.contains("4300 " + map.getString(R.string.meters)) && stats.contains("1040 " + map.getString(R.string.meters)));
        String credits = ((TextView) info.findViewById(R.id.route_details)).getText().toString();
        // addRoute gives every route userid 7, and user 7 is Maria.
        assertTrue(credits, credits.contains("Maria"));

        ((BottomNavigationView) details.requireView().findViewById(R.id.bottom_nav_bar)).setSelectedItemId(R.id.profile);
        idle();
        Fragment preview = details.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(preview instanceof RoutePreviewFragment);
        // These are the three points stored for route 10.
        assertEquals(3, ((RoutePreviewFragment) preview).pts.size());

        // the labels the elevation chart draws
        LineChart chart = preview.requireView().findViewById(R.id.line_chart);
        List<String> labels = new ArrayList<>();
        // The chart draws onto an off-screen bitmap through a Canvas subclass that records each
        // drawText string instead of painting it.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // the 5.1 km route is labelled up to 4.0 km
        assertTrue(labels.toString(), labels.contains("4.0 " + map.getString(R.string.distance_display_km)));
    }

    @Test
    public void withoutTheDatabaseTheListSaysSoUntilItIsDownloaded() throws Exception {
        // With no database file the map opens a prompt; the negative button below declines it.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("You can download it later from the downloads screen",
                ((TextView) map.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        SelectMountainFragment mountains = openRoutes(map);
        assertEquals(View.VISIBLE, mountains.requireView().findViewById(R.id.no_database).getVisibility());
        assertEquals(View.GONE, mountains.requireView().findViewById(R.id.mountains_list).getVisibility());

        // after "Later" the database comes from the downloads screen
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.sqlite");
        makeRouteDatabase(made);
        // The bytes go through the downloads screen under the database entry. The dialog the
        // helper returns is dismissed before the routes are reopened.
        UpdatesTest.download(map, map.getString(R.string.database), "hellaspath/data/hellaspath.sqlite", Files.readAllBytes(made.toPath())).dismiss();
        RecyclerView list = openRoutes(map).requireView().findViewById(R.id.mountains_list);
        awaitItems(list);
        assertEquals("Olympus", ((TextView) item(list, 0).findViewById(R.id.mountain_name)).getText().toString());
    }

    @Test
    public void missingDatabaseIsDownloadedWhenTheUserAgrees() throws Exception {
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.sqlite");
        makeRouteDatabase(made);
        DataServerStandIn server = DataServerStandIn.start();
        try {
            // The server serves the built file at this path, and the preference points the map's
            // database URL at it.
            server.put("hellaspath/data/hellaspath.sqlite", Files.readAllBytes(made.toPath()));
            Application.prefs().edit().putString(MapActivity.KEY_DATABASE_URL,
                    server.url() + "hellaspath/data/hellaspath.sqlite").commit();

            // connected and without the database, the map asks to download it
            MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
            idle();
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(map.getString(R.string.download_database_msg),
                    ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            // The positive button only queues the service intent, so the service is built and
            // started here.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadAssetsService.class.getName(), download.getComponent().getClassName());
            Robolectric.buildService(DownloadAssetsService.class, download).create().startCommand(0, 1);
            // The download finishes off the main thread, so the loop sleeps in 20 ms steps and
            // idles until the "database" download stops or 20 s pass. A timeout is not an error in
            // itself; the list check that follows then fails.
            long deadline = System.currentTimeMillis() + 20000;
            while (AssetDownloadManager.getInstance(map).isDownloadActive("database") && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                idle();
            }

            RecyclerView list = openRoutes(map).requireView().findViewById(R.id.mountains_list);
            awaitItems(list);
            assertEquals("Olympus", ((TextView) item(list, 0).findViewById(R.id.mountain_name)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the server is always stopped.
            server.stop();
        }
    }

    /**
     * Opens the "nm" menu from its FAB and taps routes. It is static so other tests can reach the
     * mountain list the same way.
     */
    static SelectMountainFragment openRoutes(MapActivity map) {
        map.findViewById(R.id.nav_menu_fab).performClick();
        idle();
        map.getSupportFragmentManager().findFragmentByTag("nm").requireView().findViewById(R.id.nav_routes).performClick();
        idle();
        return top(map, SelectMountainFragment.class);
    }

    /**
     * A small route database with the tables and columns storage/RouteDatabase reads.
     */
    public static void makeRouteDatabase(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        // InitSpatialMetaData creates the SpatiaLite metadata tables that AddGeometryColumn and
        // CreateSpatialIndex depend on, so it must run first.
        db.rawQuery("SELECT InitSpatialMetaData(1)", null).close();
        db.execSQL("CREATE TABLE mountains (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE tracks (id INTEGER PRIMARY KEY, name TEXT, mnt_id INTEGER, description TEXT, ascent INTEGER, descent INTEGER, "
                + "length INTEGER, userid INTEGER, userid1 INTEGER, userid2 INTEGER, pub_date INTEGER, min_alt INTEGER, max_alt INTEGER)");
        db.rawQuery("SELECT AddGeometryColumn('tracks', 'geom', 4326, 'LINESTRING', 'XY')", null).close();
        db.rawQuery("SELECT AddGeometryColumn('tracks', 'box', 4326, 'POLYGON', 'XY')", null).close();
        db.rawQuery("SELECT CreateSpatialIndex('tracks', 'box')", null).close();
        db.execSQL("CREATE TABLE points (id INTEGER PRIMARY KEY, track_id INTEGER, aa INTEGER, alt REAL)");
        db.rawQuery("SELECT AddGeometryColumn('points', 'geom', 4326, 'POINT', 'XY')", null).close();
        db.rawQuery("SELECT CreateSpatialIndex('points', 'geom')", null).close();
        db.execSQL("CREATE TABLE waypoints (id INTEGER PRIMARY KEY, name TEXT, description TEXT, wpt_date INTEGER, alt REAL, mnt_id INTEGER)");
        db.rawQuery("SELECT AddGeometryColumn('waypoints', 'geom', 4326, 'POINT', 'XY')", null).close();
        db.rawQuery("SELECT CreateSpatialIndex('waypoints', 'geom')", null).close();
        db.execSQL("CREATE TABLE users (userid INTEGER PRIMARY KEY, name TEXT)");
        // A full-text table over route names, filled by addRoute.
        db.execSQL("CREATE VIRTUAL TABLE tracks_idx USING fts3 (ref_id, content)");

        // Ossa gets no route.
        db.execSQL("INSERT INTO mountains VALUES (1, 'Olympus'), (2, 'Ossa')");
        db.execSQL("INSERT INTO users VALUES (7, 'Maria')");
        // Each point is longitude, latitude, altitude, the order that LINESTRING and MakePoint
        // take x and y.
        double[][] prionia = {{22.4178, 40.0852, 1040}, {22.4000, 40.0830, 1700}, {22.3583, 40.0794, 2100}};
        addRoute(db, 10, 1, "Prionia - Refuge A", "Forest path to the refuge.", 4300, prionia);
        addRoute(db, 11, 1, "Litochoro - Prionia", "Along the Enipeas gorge.", 11000,
                new double[][]{{22.5025, 40.1028, 400}, {22.4178, 40.0852, 1040}});
        db.close();
    }

    private static void addRoute(SQLiteDatabase db, long id, long mountain, String name, String desc, int length, double[][] pts) {
        StringBuilder line = new StringBuilder("LINESTRING(");
        // The bounds start at the opposite extremes, so the first point sets all four.
        double minX = 180, minY = 90, maxX = -180, maxY = -90;
        for (int i = 0; i < pts.length; i++) {
            line.append(i > 0 ? ", " : "").append(pts[i][0]).append(' ').append(pts[i][1]);
            minX = Math.min(minX, pts[i][0]); maxX = Math.max(maxX, pts[i][0]);
            minY = Math.min(minY, pts[i][1]); maxY = Math.max(maxY, pts[i][1]);
            // aa holds the point's index along the route.
            db.execSQL("INSERT INTO points (track_id, aa, alt, geom) VALUES (?, ?, ?, MakePoint(?, ?, 4326))",
                    new Object[]{id, i, pts[i][2], pts[i][0], pts[i][1]});
        }
        line.append(')');
        db.execSQL("INSERT INTO tracks (id, name, mnt_id, description, ascent, descent, length, userid, userid1, userid2, pub_date, min_alt, max_alt, geom, box) "
                        + "VALUES (?, ?, ?, ?, ?, 0, ?, 7, 0, 0, 1600000000, ?, ?, GeomFromText(?, 4326), BuildMbr(?, ?, ?, ?, 4326))",
                new Object[]{id, name, mountain, desc, (int) (pts[pts.length - 1][2] - pts[0][2]), length, (int) pts[0][2],
                        (int) pts[pts.length - 1][2], line.toString(), minX, minY, maxX, maxY});
        // The indexed text is the upper-cased name plus " OLYMPUS", whatever mountain is passed.
        db.execSQL("INSERT INTO tracks_idx (ref_id, content) VALUES (?, ?)", new Object[]{id, name.toUpperCase() + " OLYMPUS"});
    }

    /**
     * Polls for up to 10 s until the adapter has items. It returns without failing on timeout, so
     * the caller's assertions report the failure.
     */
    private static void awaitItems(RecyclerView list) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Measures and lays out the list at 1080 by 1920 so that holders are bound, and fails if the
     * position has none.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /**
     * Returns the last fragment of the given type in the manager's list, and fails naming the
     * class if there is none.
     */
    private static <T extends Fragment> T top(MapActivity map, Class<T> type) {
        T found = null;
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static void idle() {
        // Advances the main looper by 100 ms, so tasks posted with a delay of up to 100 ms also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
