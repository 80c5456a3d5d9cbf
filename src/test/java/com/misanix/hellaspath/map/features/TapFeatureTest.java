/*
 * Checks which feature view a tap or a long press on the map opens. The file also holds the touch
 * and looper helpers that the other feature tests import. tap sends a down and an up at a point's
 * pixel and advances the main looper past the double-tap timeout. waitFor idles the looper and
 * polls for up to ten seconds, for results that need several passes. The tests seed user POIs, a
 * waypoint, a saved track, a GPS fix, a DEM tile and a map's POI database, then read the title of
 * the view named by currentFeature.
 */
package com.misanix.hellaspath.map.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import android.widget.EditText;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.controls.AddUserPOIDialog;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.map.MapLayersTest;
import com.misanix.hellaspath.map.MapViewTest;
import com.misanix.hellaspath.ui.CoordinatesEditDialog;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.junit.Test;
import org.spatialite.database.SQLiteDatabase;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A tap on the map opens the view of the feature under the finger (a user POI, a waypoint, a
 * track, my location, a map POI from the map's POI file); a long press shows the pressed point with its coordinates and DEM altitude, and from there a user POI
 * is added.
 */
@RunWith(RobolectricTestRunner.class)
public class TapFeatureTest {

    @Test
    public void tapAndLongPressOpenFeatureViews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref.location.gps.use_google", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        UserPOIDatabase.getInstance(app).add(new GeoPoint(40.60, 23.00), "Spring", "cold water", 850.0, 0);
        TrackLogDatabase.getInstance(app).addWayPoint(40.61, 23.01, 900.0, System.currentTimeMillis(), "Junction", "left here", null);
        // a saved track from a recorded log, running west to east at 40.615
        TrackLogDatabase tracks = TrackLogDatabase.getInstance(app);
        // Two track points ten minutes apart along latitude 40.615, from longitude 22.990 to
        // 23.000.
        long t0 = System.currentTimeMillis();
        tracks.addPoint(40.615, 22.990, 800.0, t0, 0, 0);
        tracks.addPoint(40.615, 23.000, 820.0, t0 + 600_000, 0, 843);
        // Saved as "Ridge"; its midpoint longitude, 22.995, is where it is tapped below.
        tracks.saveTrackLog("Ridge", TrackLogDatabase.COLLECTION_FOLDER, true, true);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The pixels tap computes depend on this zoom and centre, so both are set before the first
        // tap.
        map.mapView.getController().setZoom(15.0);
        map.mapView.getController().setCenter(new GeoPoint(40.605, 23.005));
        idle();

        tap(map, 40.60, 23.00);
        // waitFor rather than idle, since the view may be chosen after more than one looper pass.
        waitFor(() -> map.currentFeature instanceof UserPOIFeatureView);
        assertEquals("Spring", title(map, R.id.user_poi_feature_view));

        tap(map, 40.61, 23.01);
        waitFor(() -> map.currentFeature instanceof TrackWaypointFeatureView);
        assertEquals("Junction", title(map, R.id.track_wpt_feature_view));

        // 22.995 lies halfway between 22.990 and 23.000, on the track's only segment.
        tap(map, 40.615, 22.995);
        waitFor(() -> map.currentFeature instanceof TrackFeatureView);
        assertEquals("Ridge", title(map, R.id.track_feature_view));

        // my location, from a GPS fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.600);
        fix.setLongitude(23.010);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        // The tap lands on the fix itself, at 40.600, 23.010.
        tap(map, 40.600, 23.010);
        waitFor(() -> map.currentFeature instanceof LocationFeatureView);

        // a long press on an empty place, with a DEM tile installed (1500 m everywhere)
        File dems = new File(com.misanix.hellaspath.Application.getPreferedStorageFolder(), "dems");
        // The tile name gives its south-west corner, N40 E022, and that tile covers the pressed
        // point 40.608, 22.995.
        dems.mkdirs();
        try (java.io.DataOutputStream hgt = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                new java.io.FileOutputStream(new File(dems, "N40E022.hgt"))))) {
            // 1201 by 1201 samples, each the big-endian short 1500 that DataOutputStream writes.
            for (int i = 0; i < 1201 * 1201; i++)
                hgt.writeShort(1500);
        }
        Point p = map.mapView.getProjection().toPixels(new GeoPoint(40.608, 22.995), null);
        // The pressed point is read back from the pixel, so the expected coordinates carry the
        // same rounding as the map's own.
        GeoPoint pressed = (GeoPoint) map.mapView.getProjection().fromPixels(p.x, p.y);
        long t = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Holding for the long-press timeout plus 100 ms before the up event makes the press a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
        // assertSame: the current feature must be exactly this view.
        assertSame(map.findViewById(R.id.user_selected_point_view), map.currentFeature);
        // The title is the coordinates joined by a comma, then the DEM altitude of 1500 formatted
        // by Format.altitude in brackets.
        assertEquals(CoordDisplay.formatCoords(pressed.getLatitude(), pressed.getLongitude(), ",")
                + " (" + Format.altitude(map, 1500f) + ")", title(map, R.id.user_selected_point_view));

        // From here "add" opens AddUserPOIDialog at the point; its coordinates are edited in
        // CoordinatesEditDialog (decimal degrees)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefs.coord_edit.format", 2).commit();
        map.findViewById(R.id.user_selected_point_view).findViewById(R.id.poi_add_btn).performClick();
        idle();
        AlertDialog add = (AlertDialog) find(map, AddUserPOIDialog.class).getDialog();
        add.findViewById(R.id.location_edit_btn).performClick();
        idle();
        // CoordinatesEditDialog opens over the add dialog; both are found as fragments of the map.
        AlertDialog coords = (AlertDialog) find(map, CoordinatesEditDialog.class).getDialog();
        ((EditText) coords.findViewById(R.id.dd_lat)).setText("40");
        ((EditText) coords.findViewById(R.id.dd_lat_frac)).setText("62");
        ((EditText) coords.findViewById(R.id.dd_lon)).setText("23");
        ((EditText) coords.findViewById(R.id.dd_lon_frac)).setText("015");
        // Whole and fractional parts combine: 40 and 62 give 40.62, and 23 and 015 give 23.015.
        // The asserts below expect these values on the saved POI.
        coords.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) add.findViewById(R.id.name)).setText("Viewpoint");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Id 2 is expected for the second POI in this database, the first being Spring.
        POI poi = UserPOIDatabase.getInstance(app).getPOI(2);
        assertEquals("Viewpoint", poi.name);
        assertEquals(40.62, poi.coords.getLatitude(), 1e-6);
        assertEquals(23.015, poi.coords.getLongitude(), 1e-6);
        // After saving, the new POI's feature view is open.
        assertEquals("Viewpoint", title(map, R.id.user_poi_feature_view));
    }

    @Test
    public void tapAMapPOIFromTheMapsPOIDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed catalogue map with its POI file: one spring with its category and municipality
        File storage = com.misanix.hellaspath.Application.getPreferedStorageFolder();
        // A catalogue entry titled Olympus ties olympus.map to its POI file, olympus-pois.sqlite;
        // both files are then written to the storage folder.
        Files.write(new File(com.misanix.hellaspath.Application.getDataFolder(app), "offline-maps2_en.xml").toPath(), ("<maps><MapsforgeTileSource id=\"olympus\">"
                + "<title>Olympus</title><description>Olympus (1MB)</description><localFileName>olympus.map</localFileName><poisFileName>olympus-pois.sqlite</poisFileName></MapsforgeTileSource></maps>").getBytes());
        MapViewTest.writeMapsforgeMap(new File(storage, "olympus.map"), "landuse=forest");
        File file = new File(storage, "olympus-pois.sqlite");
        SQLiteDatabase pois = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        // Spatial metadata must exist before AddGeometryColumn, and the column before
        // CreateSpatialIndex; the SELECT cursors are closed unread.
        pois.rawQuery("SELECT InitSpatialMetaData(1)", null).close();
        pois.execSQL("CREATE TABLE tags (key TEXT, name_en TEXT)");
        pois.execSQL("CREATE TABLE admin (name_en TEXT)");
        pois.execSQL("CREATE TABLE pois (osm_id TEXT, name_en TEXT, attrs TEXT, tag INTEGER, munic INTEGER, pref INTEGER)");
        pois.rawQuery("SELECT AddGeometryColumn('pois', 'centroid', 4326, 'POINT', 'XY')", null).close();
        pois.rawQuery("SELECT CreateSpatialIndex('pois', 'centroid')", null).close();
        pois.execSQL("INSERT INTO tags VALUES ('natural=spring', 'Spring')");
        pois.execSQL("INSERT INTO admin VALUES ('Dion-Olympos')");
        pois.execSQL("INSERT INTO admin VALUES ('Pieria')");
        // tag, munic and pref hold 1, 1 and 2, the rowids SQLite gives the rows inserted above
        // into these new tables. MakePoint takes longitude first, so the point is 40.6, 23.0.
        pois.execSQL("INSERT INTO pois VALUES ('n42', 'Prionia spring', '{}', 1, 1, 2, MakePoint(23.0000, 40.6000, 4326))");
        pois.close();

        // the map is chosen in the layers dialog
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The map is chosen before the tap, which then hits the point stored above.
        MapLayersTest.chooseMap(map, "Olympus");
        map.mapView.getController().setZoom(15.0);
        idle();
        tap(map, 40.600, 23.000);
        waitFor(() -> map.currentFeature instanceof MapFeatureView);
        assertEquals("Prionia spring", title(map, R.id.map_feature_view));
    }

    @Test
    public void mapPOIWithAnElevationUnitShowsTheSampledAltitude() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // A result is built by hand and passed straight to onQueryResultClicked; its elevation
        // attribute carries a unit.
        MapPOIResult result = new MapPOIResult();
        result.poi.name = "Spring";
        result.poi.tag = "natural=spring";
        result.poi.coords = new GeoPoint(39.5, 21.5);
        result.poi.attrs = new java.util.HashMap<>();
        result.poi.attrs.put("ele", "1200 m");
        map.onQueryResultClicked(result);
        idle();
        // The expected altitude text is "--" at 39.5, 21.5; this test installs no DEM tile.
        assertEquals("--", ((TextView) map.findViewById(R.id.map_feature_view).findViewById(R.id.poi_details_altitude_value)).getText().toString());
    }

    /**
     * Returns the first fragment of the given type on the map, and fails the test if none is
     * there.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(MapActivity map, Class<T> type) {
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A single tap at the point: down, up, and the double-tap timeout passing. */
    static void tap(MapActivity map, double lat, double lon) {
        Point p = map.mapView.getProjection().toPixels(new GeoPoint(lat, lon), null);
        long t = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The up event comes 50 ms after the down, well short of a long press.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Advancing past the double-tap timeout plus 100 ms lets the gesture count as a single
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * Reads the qr_title text inside the given feature view.
     */
    static String title(MapActivity map, int viewId) {
        return ((TextView) map.findViewById(viewId).findViewById(R.id.qr_title)).getText().toString();
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 10 000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            // fail throws an AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // The 20 ms sleep gives other threads real time, since idle only moves the main
            // looper.
            Thread.sleep(20);
        }
    }
}
