/*
 * Imports GPX, KML, KMZ and OziExplorer track and waypoint files through three entry points: a
 * VIEW intent when MapActivity starts, the add-feature sheet's import action and the catalogue's
 * add dialog. The pickers are answered with a shadow activity result, confirmImport ticks "show on
 * map" in whichever select dialog appeared, and waitForImport polls until the progress dialog is
 * gone. Results are read back from TrackLogDatabase folder 2 by track name, and the map centre is
 * checked against the imported box. The GPX constant and the openTrackList, waitFor, track and
 * idle helpers are shared with the other catalogue tests.
 */
package com.misanix.hellaspath.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * GPX, KML, KMZ and OziExplorer files imported from a VIEW intent, from AddFeatureDialog and
 * from the catalogue land in tracklog.sqlite, and the map zooms to them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTracksTest {

    /**
     * Gives each test a fresh directory for its input files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One waypoint and one track of three points from 39.1,21.1 to 39.12,21.12, whose box is
     * centred on 39.11,21.11.
     */
    public static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"39.1\" lon=\"21.1\"><name>Spring</name></wpt>"
            + "<trk><name>Walk</name><trkseg><trkpt lat=\"39.1\" lon=\"21.1\"><ele>900</ele></trkpt>"
            + "<trkpt lat=\"39.11\" lon=\"21.11\"><ele>950</ele></trkpt><trkpt lat=\"39.12\" lon=\"21.12\"><ele>1000</ele></trkpt></trkseg></trk></gpx>";

    /**
     * KML coordinates are longitude,latitude,altitude; the line spans 40.08 to 40.10 and 22.30 to
     * 22.35, so its centre is 40.09,22.325.
     */
    static final String KML = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Ridge</name>"
            + "<Placemark><name>Ridge path</name><LineString><coordinates>22.30,40.08,2000 22.32,40.09,2200 22.35,40.10,2500</coordinates></LineString></Placemark>"
            + "<Placemark><name>Hut</name><Point><coordinates>22.30,40.08,2000</coordinates></Point></Placemark></Document></kml>";

    /**
     * The header says altitudes are in feet, so the second point's 1000 ft is stored as 1000 ×
     * 0.3048 = 304.8 m.
     */
    static final String PLT = "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
            + "0,2,255,Gorge,0,0,2,8421376\r\n3\r\n"
            + "38.50,23.50,1,-777,42192.1\r\n38.51,23.51,0,1000,42192.2\r\n38.52,23.52,0,1100,42192.3\r\n";

    /**
     * Two waypoints, Peak and Pass, with no track.
     */
    static final String WPT = "OziExplorer Waypoint File Version 1.1\r\nWGS 84\r\nReserved 2\r\nReserved 3\r\n"
            + "1,Peak,38.60,23.60,42192.19623,0,1,3,0,65535,summit,0,0,0,3000,6,0,17\r\n"
            + "2,Pass,38.61,23.61,42192.19623,0,1,3,0,65535,,0,0,0,2000,6,0,17\r\n";

    @Test
    public void gpxFromViewIntentIsStoredAndShown() throws IOException {
        File gpx = write("walk.gpx", GPX);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, view).setup().get();

        confirmImport(map.getSupportFragmentManager());
        waitForImport(map.getSupportFragmentManager());

        TrackLogDatabase db = TrackLogDatabase.getInstance(map);
        // The stored track takes its name from the file, walk, not from the GPX track's own name.
        Track walk = track(db, 2, "walk");
        assertEquals(3, db.getTrackPoints(walk.id).size());
        assertEquals(1, db.getWaypoints(walk.id).size());
        assertCentredOn(map, 39.11, 21.11);
    }

    @Test
    public void routeAfterAWaypointLeavesItsName() throws IOException {
        // Inserts a one-point route between the waypoint and the track; the waypoint's name must
        // still be Spring afterwards.
        File gpx = write("loop.gpx", GPX.replace("<trk>",
                "<rte><name>Loop</name><rtept lat=\"39.2\" lon=\"21.2\"><ele>1200</ele></rtept></rte><trk>"));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx))).setup().get();

        confirmImport(map.getSupportFragmentManager());
        waitForImport(map.getSupportFragmentManager());

        TrackLogDatabase db = TrackLogDatabase.getInstance(map);
        assertEquals("Spring", db.getWaypoints(track(db, 2, "loop").id).get(0).name);
    }

    @Test
    public void kmlAndOziFilesFromAddFeatureDialog() throws IOException {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TrackLogDatabase db = TrackLogDatabase.getInstance(map);

        importFromAddFeature(map, write("ridge.kml", KML));
        assertEquals(3, db.getTrackPoints(track(db, 2, "ridge").id).size());
        assertCentredOn(map, 40.09, 22.325);

        // The OziExplorer track is stored under the file name gorge with all three points.
        importFromAddFeature(map, write("gorge.plt", PLT));
        List<com.misanix.hellaspath.model.TrackPoint> pts = db.getTrackPoints(track(db, 2, "gorge").id);
        assertEquals(3, pts.size());
        assertEquals(304.8, pts.get(1).ele, 0.1);   // feet to metres

        importFromAddFeature(map, write("peaks.wpt", WPT));
        // A waypoint file becomes a track named after the file with " (waypoints)" appended,
        // holding both waypoints.
        assertEquals(2, db.getWaypoints(track(db, 2, "peaks (waypoints)").id).size());
    }

    @Test
    public void kmzFromTheCatalogue() throws IOException {
        File kmz = tmp.newFile("ridge.kmz");
        // A KMZ is a zip, here holding one entry, doc.kml, with the KML text.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(KML.getBytes(StandardCharsets.UTF_8));
        }
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        FragmentManager catalogue = openTrackList(map).getParentFragmentManager();
        // The catalogue's tracks list is the first fragment of its fragment manager, where the add
        // fab lives.
        Fragment list = catalogue.getFragments().get(0);
        list.requireView().findViewById(R.id.fab).performClick();
        idle();
        ((DialogFragment) catalogue.findFragmentByTag("catalog_add_request")).requireDialog()
                .findViewById(R.id.import_track_action).performClick();
        idle();
        // The catalogue's picker is started through MapActivity, so its result is delivered there.
        returnPickedFile(map, kmz);

        confirmImport(catalogue);
        waitForImport(catalogue);

        TrackLogDatabase db = TrackLogDatabase.getInstance(map);
        assertEquals(3, db.getTrackPoints(track(db, 2, "ridge").id).size());
    }

    @Test
    public void filesThatAreNotTracksFailWithTheirMessage() throws IOException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(write("notes.txt", "hello")));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, view).setup().get();
        // A text file passed with a VIEW intent is rejected as soon as the activity starts.
        assertEquals(map.getString(R.string.unsupported_file_type_msg), ShadowToast.getTextOfLatestToast());

        // Unparseable KML fails with the generic import message; importFromAddFeature then finds
        // no import dialog and skips confirmation.
        importFromAddFeature(map, write("broken.kml", "this is not xml"));
        assertEquals(map.getString(R.string.import_failed_msg), ShadowToast.getTextOfLatestToast());
        // a KML with nothing to import is reported as such
        importFromAddFeature(map, write("empty.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>x</name></Document></kml>"));
        assertEquals(map.getString(R.string.no_tracks_found_msg), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the catalogue from the navigation menu; returns the fragment of its tracks tab. */
    public static Fragment openTrackList(MapActivity map) {
        map.findViewById(R.id.nav_menu_fab).performClick();
        idle();
        map.getSupportFragmentManager().findFragmentByTag("nm").requireView().findViewById(R.id.nav_catalog).performClick();
        idle();
        // The catalogue must be the fragment in fragment_container, and its first child fragment
        // is the tracks tab.
        Fragment catalog = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(catalog instanceof CatalogFragment);
        return catalog.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Opens the add-feature sheet tagged "af", picks the file and, only if an import dialog
     * appeared, confirms and waits; failed files end earlier with a toast.
     */
    private void importFromAddFeature(MapActivity map, File file) {
        map.findViewById(R.id.nav_feature_fab).performClick();
        idle();
        map.getSupportFragmentManager().findFragmentByTag("af").requireView().findViewById(R.id.import_track_action).performClick();
        idle();
        returnPickedFile(map, file);
        if (map.getSupportFragmentManager().findFragmentByTag("ImportTrackDialog") != null) {
            confirmImport(map.getSupportFragmentManager());
            waitForImport(map.getSupportFragmentManager());
        }
    }

    /** The file picker answers with the file. */
    private static void returnPickedFile(MapActivity map, File file) {
        // Removes the pending picker request, then replies RESULT_OK with the file's Uri as data,
        // as a picker would.
        Intent picker = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** OK in the import dialog, with "show on map" ticked. */
    private static void confirmImport(FragmentManager fm) {
        DialogFragment select = null;
        // Whichever select dialog the file type opened is used, the last one listed if several; a
        // missing dialog leaves select null and fails on the next line.
        for (Fragment f : fm.getFragments())
            if (f instanceof SelectImportTrackDialog || f instanceof SelectImportKMLTrackDialog)
                select = (DialogFragment) f;
        AlertDialog dialog = (AlertDialog) select.requireDialog();
        ((CheckBox) dialog.findViewById(R.id.show_track_btn)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The progress dialog dismisses itself when the import thread has posted its result. */
    private static void waitForImport(FragmentManager fm) {
        waitFor(() -> {
            for (Fragment f : fm.getFragments())
                if (f instanceof ImportProgressDialog || f instanceof KmlImportProgressDialog) return false;
            return true;
        });
    }

    /**
     * Polls up to 200 times, 50 ms apart, so about 10 s of real time, idling the main looper after
     * each sleep so background threads can post and their results run; the final assertion fails
     * if the condition never held.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the folder's tracks with default sort options and returns the first whose name matches
     * exactly; on a miss the error lists every name in the folder, separated by ';'.
     */
    public static Track track(TrackLogDatabase db, long folder, String name) {
        for (Track t : db.readTracks(folder, new TrackSortOptions()))
            if (name.equals(t.name)) return t;
        StringBuilder names = new StringBuilder();
        for (Track t : db.readTracks(folder, new TrackSortOptions())) names.append(t.name).append(';');
        throw new AssertionError("no track " + name + " in folder " + folder + ": " + names);
    }

    /**
     * Both coordinates must be within 0.005° of the expected centre.
     */
    private static void assertCentredOn(MapActivity map, double lat, double lon) {
        map.mapView.getViewTreeObserver().dispatchOnPreDraw();   // the map fits the box when it next draws
        idle();
        GeoPoint c = map.mapView.getProjection().getCurrentCenter();
        assertEquals(lat, c.getLatitude(), 0.005);
        assertEquals(lon, c.getLongitude(), 0.005);
    }

    private File write(String name, String text) throws IOException {
        // TemporaryFolder.newFile throws if the name already exists, so each file name is used
        // once per test.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Runs the main looper's queued tasks; the other catalogue tests import it statically.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
