/*
 * Drives the map screen under Robolectric through the user POI workflow and supplies the find,
 * idle and waitFor helpers that KmlOverlaysTest imports. The long test adds a POI through the
 * feature button's dialog. In the catalogue's POI tab it then renames the POI, imports POIs from
 * GPX, KML and KMZ files, creates a folder and moves the POI into it, and sets the root folder's
 * marker style. Finally it exports the folder and the POI through a share chooser and deletes the
 * POI, reading UserPOIDatabase or the UI back after each step. The short test checks that a fresh
 * start lists a POI with an empty distance.
 */
package com.misanix.hellaspath.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.controls.AddUserPOIDialog;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.function.BooleanSupplier;

/**
 * A user POI added through AddFeatureDialog "add_poi", then managed in the catalogue's POI tab:
 * listed, renamed, moved to a new folder, POIs imported from GPX, KML and KMZ files, a folder marker style set, the POI exported and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPOIsTest {

    @Test
    public void addListRenameImportExport() throws Exception {
        // the map has been left once, so its centre is saved
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().pause().resume().get();
        // One database instance serves the whole test; every check reads it directly rather than
        // through the UI.
        UserPOIDatabase db = UserPOIDatabase.getInstance(map);

        // the "+" button, "add POI"; an empty name keeps the dialog open with an error
        map.findViewById(R.id.nav_feature_fab).performClick();
        idle();
        find(map.getSupportFragmentManager(), com.misanix.hellaspath.map.controls.AddFeatureDialog.class)
                .getDialog().findViewById(R.id.add_poi_action).performClick();
        idle();
        AddUserPOIDialog add = find(map.getSupportFragmentManager(), AddUserPOIDialog.class);
        AlertDialog dialog = (AlertDialog) add.getDialog();
        // With the name still empty, the positive button sets an error on the name field and
        // leaves the dialog showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(map.getString(R.string.name_missing),
                ((TextInputLayout) dialog.findViewById(R.id.name_layout)).getError().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.name)).setText("Spring");
        ((EditText) dialog.findViewById(R.id.desc)).setText("cold water");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // In the test's fresh database the first POI saved gets id 1.
        POI poi = db.getPOI(1);
        assertEquals("Spring", poi.name);
        assertEquals("cold water", poi.desc);
        // Saving the POI also opens its feature view on the map, titled with the new name.
        assertEquals("Spring", ((TextView) map.findViewById(R.id.user_poi_feature_view).findViewById(R.id.qr_title)).getText().toString());

        // the catalogue's POI tab lists it
        CatalogFragment catalog = openCatalog(map);
        POIListFragment list = find(catalog.getChildFragmentManager(), POIListFragment.class);
        // The list loads asynchronously, so the test polls until the adapter knows the POI's id.
        waitFor(() -> list.poiAdapter.getPOIInfoById(poi.id) != null);

        // rename from its context menu
        list.onPOIAction(poi.id, R.id.action_poi_edit);
        idle();
        AlertDialog rename = (AlertDialog) find(catalog.getChildFragmentManager(), RenamePOIDialog.class).getDialog();
        ((EditText) rename.findViewById(R.id.poi_name)).setText("Old spring");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename is written off the main thread, so the test polls the database for the new
        // name.
        waitFor(() -> "Old spring".equals(db.getPOI(poi.id).name));

        // import a GPX file through the "+" button
        File gpx = new File(map.getCacheDir(), "huts.gpx");
        try (FileWriter w = new FileWriter(gpx)) {
            w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                    + "<wpt lat=\"40.08\" lon=\"22.35\"><ele>2100</ele><name>Refuge A</name></wpt>"
                    + "<wpt lat=\"40.09\" lon=\"22.36\"><name>Refuge B</name></wpt></gpx>");
        }
        // Template with one point placemark at longitude 22.37, latitude 40.07; the KML and KMZ
        // each fill in their own name.
        String kmlText = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>"
                + "<name>%s</name><Point><coordinates>22.37,40.07,0</coordinates></Point></Placemark></Document></kml>";
        File kml = new File(map.getCacheDir(), "springs.kml");
        try (FileWriter w = new FileWriter(kml)) {
            w.write(String.format(kmlText, "Spring C"));
        }
        File kmz = new File(map.getCacheDir(), "peaks.kmz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(String.format(kmlText, "Peak D").getBytes("UTF-8"));
        }
        for (File file : new File[]{gpx, kml, kmz}) {
            list.fab.performClick();
            idle();
            // Each file goes through the "+" button, the import action and a faked picker result.
            find(catalog.getChildFragmentManager(), POIAddDialog.class).getDialog().findViewById(R.id.import_poi_action).performClick();
            idle();
            ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
            shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            idle();
            // A GPX file is offered in SelectImportPOIsDialog and a KML or KMZ in
            // SelectImportKMLPOIsDialog; accepting the dialog imports every POI it lists.
            DialogFragment select = file == gpx ? find(catalog.getChildFragmentManager(), SelectImportPOIsDialog.class)
                    : find(catalog.getChildFragmentManager(), SelectImportKMLPOIsDialog.class);
            ((AlertDialog) select.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Clearing toasts first keeps the success toast of the previous file from satisfying
            // this file's wait.
            ShadowToast.reset();
            waitFor(() -> map.getString(R.string.import_pois_success).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Five POIs: the two GPX waypoints, the KML and KMZ placemarks and the POI added first,
        // all inside the queried box.
        assertEquals(5, db.getPOIsInBox(39, 22, 41, 23).size());

        // a new folder "Huts", then the renamed POI moved into it through the folder picker
        list.fab.performClick();
        idle();
        // The same "+" dialog also offers folder creation; the folder is named "Huts".
        find(catalog.getChildFragmentManager(), POIAddDialog.class).getDialog().findViewById(R.id.create_folder_action).performClick();
        idle();
        AlertDialog folder = (AlertDialog) find(catalog.getChildFragmentManager(), NewFolderDialog.class).getDialog();
        ((EditText) folder.findViewById(R.id.folder_name)).setText("Huts");
        folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        list.onPOIAction(poi.id, R.id.action_poi_move);
        idle();
        AlertDialog move = (AlertDialog) find(catalog.getChildFragmentManager(), MovePOIsDialog.class).getDialog();
        move.findViewById(R.id.btn_folder).performClick();
        idle();
        AlertDialog picker = (AlertDialog) find(catalog.getChildFragmentManager(), POIFolderSelectionDialog.class).getDialog();
        androidx.recyclerview.widget.RecyclerView folders = picker.findViewById(R.id.folder_list);
        // The RecyclerView inside the dialog is never laid out in this environment, so it is
        // measured and laid out by hand; without this it has no view holders and the next lookup
        // returns null.
        folders.measure(0, 0);
        folders.layout(0, 0, 480, 800);
        // Clicking the first row of the picker chooses the folder; the move dialog only saves
        // after its own positive button.
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The move finishes asynchronously; the POI's folder id must now resolve to the name
        // "Huts".
        waitFor(() -> "Huts".equals(db.getFolderName(db.getPOI(poi.id).folder)));

        // a marker style for the root folder
        list.onFolderAction(0, R.id.action_folder_marker_style);
        idle();
        ((AlertDialog) find(catalog.getChildFragmentManager(), POIMarkerStyleDialog.class).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the style dialog with its default choice must leave a non-null style in the
        // root folder's row.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT style FROM folders WHERE id = 0", null)) {
            assertTrue(c.moveToNext() && !c.isNull(0));
        }

        // export the POI, shared to an app that takes files
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        // Registers an activity that accepts ACTION_SEND of any type, so the shadow package
        // manager has a target for the share intent the export sends.
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(map.getPackageManager()).addIntentFilterForActivity(mail, filter);

        // the folder "Huts" exported as KML with media: a KMZ holding the POI and its photo
        File photo = new File(map.getFilesDir(), "spring.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // Attaching a photo file to the POI gives the media export something to pack.
        db.addPhoto(poi.id, photo.getAbsolutePath());
        list.onFolderAction(db.getPOI(poi.id).folder, R.id.action_folder_export);
        idle();
        AlertDialog exportFolder = (AlertDialog) find(catalog.getChildFragmentManager(), ExportPOIsDialog.class).getDialog();
        Spinner formats = exportFolder.findViewById(R.id.spinner);
        // Index 1 is the KML-with-media format the steps below expect. The listener is called
        // directly so the dialog reacts to the choice without waiting for a layout pass.
        formats.setSelection(1);
        formats.getOnItemSelectedListener().onItemSelected(formats, formats.getSelectedView(), 1, 1);
        ((CheckBox) exportFolder.findViewById(R.id.export_media)).setChecked(true);
        exportFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda keep the intent it pops; getNextStartedActivity removes
        // each intent it returns, so non-chooser intents are skipped.
        Intent[] folderExport = new Intent[1];
        waitFor(() -> (folderExport[0] = shadowOf(map).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(folderExport[0].getAction()));
        // The chooser wraps the send intent in EXTRA_INTENT; its EXTRA_STREAM names the exported
        // file, found by that name under the data folder's Exports directory.
        Uri kmzUri = ((Intent) folderExport[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File kmzFile = new File(new File(com.misanix.hellaspath.Application.getDataFolder(map), "Exports"), kmzUri.getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(kmzFile))) {
            // The archive holds document.kml first, referencing the photo by its relative path,
            // then the photo entry itself.
            assertEquals("document.kml", zip.getNextEntry().getName());
            String doc = new String(zip.readAllBytes(), "UTF-8");
            assertTrue(doc, doc.contains("Old spring") && doc.contains("photos/spring.jpg"));
            ZipEntry next = zip.getNextEntry();
            assertEquals("photos/spring.jpg", next == null ? null : next.getName());
        }

        // Exporting the single POI uses the dialog's default format and again ends in a chooser
        // whose file must contain the POI's name.
        list.onPOIAction(poi.id, R.id.action_poi_export);
        idle();
        ((AlertDialog) find(catalog.getChildFragmentManager(), ExportPOIsDialog.class).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(map).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Uri exported = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(new File(com.misanix.hellaspath.Application.getDataFolder(map), "Exports"), exported.getLastPathSegment());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("Old spring"));

        // delete it
        list.onPOIAction(poi.id, R.id.action_poi_delete);
        idle();
        ((AlertDialog) find(catalog.getChildFragmentManager(), DeletePOIsDialog.class).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete runs asynchronously; getPOI returns null once the row is gone.
        waitFor(() -> db.getPOI(poi.id) == null);
    }

    /** On a first run (no fix, no saved map centre) the POI tab lists a POI, with no distance. */
    @Test
    public void firstRunListsPOIWithoutDistance() throws Exception {
        // Without the pause and resume, no map centre has been saved, which is the first-run case
        // under test.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.nav_feature_fab).performClick();
        idle();
        find(map.getSupportFragmentManager(), com.misanix.hellaspath.map.controls.AddFeatureDialog.class)
                .getDialog().findViewById(R.id.add_poi_action).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) find(map.getSupportFragmentManager(), AddUserPOIDialog.class).getDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Spring");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        POIListFragment list = find(openCatalog(map).getChildFragmentManager(), POIListFragment.class);
        // Polls until the RecyclerView has laid out at least one row, since the list fills
        // asynchronously.
        waitFor(() -> list.poiList.getChildCount() > 0);
        View row = list.poiList.getChildAt(0);
        assertEquals("Spring", ((TextView) row.findViewById(R.id.poi_title)).getText().toString());
        // With no fix and no saved centre, the distance field stays empty rather than showing a
        // number.
        assertEquals("", ((TextView) row.findViewById(R.id.poi_distance)).getText().toString());
    }

    /** The navigation menu's catalogue, on its POI tab. */
    static CatalogFragment openCatalog(MapActivity map) {
        Bundle menu = new Bundle();
        menu.putString("action", "catalog");
        map.getSupportFragmentManager().setFragmentResult("navigation_menu_request", menu);
        idle();
        CatalogFragment catalog = find(map.getSupportFragmentManager(), CatalogFragment.class);
        // Page 1 of the catalogue's pager is the POI tab; idling afterwards lets the page's
        // fragment attach before callers look it up.
        catalog.pager.setCurrentItem(1, false);
        idle();
        return catalog;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Returns the first fragment of the given type that the manager holds, without searching
        // child managers. fail throws, so the trailing return is never reached.
        for (Fragment f : fm.getFragments())
            if (type.isInstance(f))
                return (T) f;
        fail("no " + type.getSimpleName());
        return null;
    }

    static void idle() {
        // Runs every task queued on the paused main looper that is due now, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds of real time, idling the main looper before each check. The
        // 20 ms sleeps give background threads time to finish and post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }
}
