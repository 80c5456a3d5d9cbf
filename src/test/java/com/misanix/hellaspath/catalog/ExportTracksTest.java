/*
 * Exports a folder of tracks from the catalogue in several formats and checks both the share
 * intent and the written file. The test adds an external activity that accepts ACTION_SEND for any
 * type, creates folder Pindus under folder 2 with alpha and beta and a photo on alpha's first
 * waypoint, then opens folder 2. Each case goes through exportAndShare, which drives ExportDialog
 * via export(), waits for the chooser intent and checks that the stream is a content Uri of the
 * app's FileProvider. open() maps that Uri back to the file in the data folder's Exports directory
 * so the zip entries or text can be inspected.
 */
package com.misanix.hellaspath.catalog;

import static com.misanix.hellaspath.catalog.ImportTracksTest.idle;
import static com.misanix.hellaspath.catalog.ImportTracksTest.openTrackList;
import static com.misanix.hellaspath.catalog.ImportTracksTest.track;
import static com.misanix.hellaspath.catalog.ImportTracksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.storage.GPXImporter;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A folder of tracks exported from the catalogue as GPX or KML/KMZ, merged or not, with its
 * photo as zip, and shared through ACTION_SEND with the FileProvider's content Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTracksTest {

    @Test
    public void folderExportsAreWrittenAndShared() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // another app that takes shared files
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers another app's activity with a filter for ACTION_SEND of any data type, so the
        // shared file has a target to resolve to.
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("*/*");
        shadowOf(map.getPackageManager()).addIntentFilterForActivity(mail, send);

        TrackLogDatabase db = TrackLogDatabase.getInstance(map);
        // Creates Pindus inside folder 2 and returns its id, under which both tracks are imported.
        long folder = db.createFolder("Pindus", 2);
        for (String name : new String[]{"alpha", "beta"})
            db.importTrackContainer(GPXImporter.getInstance().read(new ByteArrayInputStream(
                    ImportTracksTest.GPX.getBytes(StandardCharsets.UTF_8))), name, folder, false);
        File photo = new File(map.getFilesDir(), "spring.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // A five-byte file named spring.jpg is attached as a photo to alpha's first waypoint,
        // giving the media export something to include.
        db.addPhoto(db.getWaypoints(track(db, folder, "alpha").id).get(0).id, "spring", "", photo.getAbsolutePath());

        Fragment list = openTrackList(map);
        FragmentManager fm = list.getParentFragmentManager();
        RecyclerView rows = list.requireView().findViewById(R.id.track_list);
        // Opens folder 2, where the Pindus row and its actions button are shown.
        CatalogTest.waitForRow(rows, db.getFolderName(2)).performClick();

        // GPX, merged, with media: one zip holding merged.gpx and the photo
        List<String> entries = zipEntries(exportAndShare(map, rows, fm, 0, true, true));
        assertTrue(entries.contains("merged.gpx"));
        assertTrue(entries.toString(), entries.stream().anyMatch(e -> e.startsWith("photos/")));

        // GPX, one file per track
        entries = zipEntries(exportAndShare(map, rows, fm, 0, false, false));
        // Without merging, each of the two tracks gets its own .gpx entry.
        assertEquals(2, entries.stream().filter(e -> e.endsWith(".gpx")).count());

        // KML, merged, with media: a KMZ
        Intent kmz = exportAndShare(map, rows, fm, 1, true, true);
        // Merging KML with media produces a KMZ, and the share intent's type says so.
        assertEquals("application/vnd.google-earth.kmz", kmz.getType());
        entries = zipEntries(kmz);
        assertTrue(entries.contains("document.kml"));
        // More than one entry means the photo was packed beside document.kml.
        assertTrue(entries.toString(), entries.size() > 1);

        // KML, merged, no media: one plain KML document named after the folder
        Intent kml = exportAndShare(map, rows, fm, 1, true, false);
        assertEquals("application/vnd.google-earth.kml+xml", kml.getType());
        String text = read(kml);
        // A single plain KML file is shared, and it carries the folder's name.
        assertTrue(text.contains("<kml") && text.contains("Pindus"));

        // KML, not merged: a KMZ whose document holds the folder's tracks
        String doc = zipText(exportAndShare(map, rows, fm, 1, false, false), "document.kml");
        assertTrue(doc, doc.contains("alpha") && doc.contains("<LineString"));
    }

    /** Folder actions, export, then the options of ExportDialog. */
    private static void export(RecyclerView rows, FragmentManager fm, int format, boolean merge, boolean media) {
        CatalogTest.waitForRow(rows, "Pindus").findViewById(R.id.folder_actions_btn).performClick();
        idle();
        // The folder context menu is found under its RESULT tag, and its export item opens
        // ExportDialog.
        fm.findFragmentByTag(FolderContextMenu.RESULT).requireView().findViewById(R.id.action_folder_export).performClick();
        idle();
        ExportDialog dialog = null;
        for (Fragment f : fm.getFragments()) if (f instanceof ExportDialog) dialog = (ExportDialog) f;
        AlertDialog alert = (AlertDialog) dialog.requireDialog();
        Spinner formats = alert.findViewById(R.id.spinner);
        // The selection listener is called by hand so the dialog reacts to the new format at once,
        // rather than waiting for the spinner to report it.
        formats.setSelection(format);
        formats.getOnItemSelectedListener().onItemSelected(formats, formats.getSelectedView(), format, format);
        ((CheckBox) alert.findViewById(R.id.merge)).setChecked(merge);
        ((CheckBox) alert.findViewById(R.id.export_media)).setChecked(media);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The ACTION_SEND intent of the chooser started once the file is written. */
    private static Intent exportAndShare(MapActivity map, RecyclerView rows, FragmentManager fm, int format, boolean merge, boolean media) {
        export(rows, fm, format, merge, media);
        Intent[] started = new Intent[1];
        // (the map's location permission requests are passed over)
        waitFor(() -> {
            // Drains every intent started so far and keeps the last chooser, so repeated exports
            // never pick up an earlier one.
            for (Intent i; (i = shadowOf(map).getNextStartedActivity()) != null; )
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) started[0] = i;
            return started[0] != null;
        });
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.misanix.hellaspath.provider", uri.getAuthority());
        return send;
    }

    /** The exported file the shared Uri names, in the Exports folder. */
    private static InputStream open(Intent send) throws Exception {
        // Relies on the content Uri's last path segment being the exported file's name inside
        // Exports.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File exports = new File(Application.getDataFolder(RuntimeEnvironment.getApplication()), "Exports");
        return new FileInputStream(new File(exports, uri.getLastPathSegment()));
    }

    private static String read(Intent send) throws Exception {
        try (InputStream in = open(send)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Collects every entry name in archive order, then sorts them so contains and stream checks do
     * not depend on write order.
     */
    private static List<String> zipEntries(Intent send) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(open(send))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns the text of the first entry with that exact name, or an empty string if no entry
     * matches.
     */
    private static String zipText(Intent send, String name) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(open(send))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals(name)) return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
        return "";
    }
}
