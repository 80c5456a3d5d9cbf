/*
 * Exercises BrowseMapsActivity end to end against a local HTTP server from DataServerStandIn.
 * setUp publishes a two-map catalogue and a generated mapsforge file, then points the maps URL and
 * updates URL in the preferences at that server; tearDown stops it. Tests drive the UI by clicking
 * views and running the main looper with idle. Downloads and imports finish on other threads, so
 * the tests poll AssetDownloadManager, WorkManager or a view model until a deadline.
 * DownloadAssetsService is built by hand from the exact intent the activity started, and small
 * builders make the mapsforge, MBTiles and KMZ inputs.
 */
package com.misanix.hellaspath.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.downloads.DataServerStandIn;
import com.misanix.hellaspath.downloads.DownloadAssetsService;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.services.DownloadUpdatesWorker;
import com.misanix.hellaspath.utils.AssetDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The menu's maps item opens BrowseMapsActivity; the catalogue fetched from the (stand-in)
 * server lists maps to download; one is downloaded, chosen and deleted, another is canceled while
 * it downloads; a .map, an .mbtiles and a .kmz file are imported through GET_CONTENT.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseMapsTest {

    /**
     * Started anew in setUp for each test and stopped in tearDown; put registers bytes under a
     * path below server.url().
     */
    private DataServerStandIn server;
    /**
     * The exact bytes served as pindos.map, kept so the downloaded file can be compared byte for
     * byte.
     */
    private byte[] pindosMap;

    @Before
    public void setUp() throws Exception {
        server = DataServerStandIn.start();
        pindosMap = mapsforgeFile(39.5, 21.0, 40.5, 21.5);
        // The catalogue sits under data/ because KEY_MAPS_URL below is server.url() + data/. Its
        // order, Pindos then Athos, gives the download list positions 0 and 1 that the tests tap.
        server.put("data/offline-maps2_en.xml", (
                "<maps>" + catalogueEntry("pindos", "Pindos", "pindos.map")
                        + catalogueEntry("athos", "Athos", "athos.map") + "</maps>").getBytes(StandardCharsets.UTF_8));
        server.put("pindos.map", pindosMap);
        // commit writes synchronously, so the URLs are in place before any activity or worker
        // reads them.
        Application.prefs().edit().putString(OfflineMapsManager.KEY_MAPS_URL, server.url() + "data/")
                .putString(DownloadUpdatesWorker.KEY_UPDATES_URL, server.url() + "updates2.php").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one MapsforgeTileSource element whose download URL and local file name use the same
     * file; for example, pindos.map gives server.url() + pindos.map and local name pindos.map.
     */
    private String catalogueEntry(String id, String title, String file) {
        return "<MapsforgeTileSource id=\"" + id + "\"><title>" + title + "</title><description>" + title
                + " (1MB)</description><downloadUrl>" + server.url() + file + "</downloadUrl><localFileName>"
                + file + "</localFileName></MapsforgeTileSource>";
    }

    @Test
    public void catalogueMapIsDownloadedChosenAndDeleted() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // the connection observer starts DownloadUpdatesWorker, which fetches the catalogue
        awaitWork(map);
        // The catalogue is stored in the data folder under the same name it has on the server.
        assertTrue(new File(Application.getDataFolder(map), "offline-maps2_en.xml").exists());

        map.findViewById(R.id.nav_menu_fab).performClick();
        idle();
        // nm is the tag under which the navigation menu is found after the fab click. Its maps
        // item starts another activity, which Robolectric only records, so the intent is read back
        // from the shadow.
        map.getSupportFragmentManager().findFragmentByTag("nm").requireView().findViewById(R.id.nav_maps).performClick();
        idle();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(BrowseMapsActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is not launched automatically, so the activity is built from it
        // here.
        BrowseMapsActivity browse = Robolectric.buildActivity(BrowseMapsActivity.class, started).setup().get();

        List<String> titles = openDownloadList(browse);
        assertEquals(List.of("Pindos", "Athos"), titles);
        // Position 0 is Pindos; only pindos.map has content registered on the server in setUp.
        startService(browse, 0);
        awaitDownloads();

        File installed = new File(Application.getPreferedStorageFolder(), "pindos.map");
        // The installed file must equal the served bytes exactly, showing the whole download was
        // written into the preferred storage folder.
        assertArrayEquals(pindosMap, Files.readAllBytes(installed.toPath()));
        View row = installedRow(browse, "Pindos");

        // choosing it makes it the current map and reopens the map screen
        row.performClick();
        idle();
        assertEquals("pindos", AppPreferences.getInstance().mapDisplay.getCurrentMapId());
        assertEquals(MapActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.map_delete_btn).performClick();
        idle();
        // Deleting asks for confirmation in the dialog tagged DeleteMapDialog. After confirming,
        // the file is gone, the current map falls back to osm-mapnik and the installed list is
        // empty.
        clickPositive(browse, "DeleteMapDialog");
        assertFalse(installed.exists());
        assertEquals("osm-mapnik", AppPreferences.getInstance().mapDisplay.getCurrentMapId());
        assertEquals(0, offlineAdapter(browse).getItemCount());
    }

    @Test
    public void runningDownloadIsCanceled() throws Exception {
        // The test expects the server to keep this response pending between hold and release, so
        // the cancel happens while the download is still running.
        byte[] athos = new byte[300000];
        server.hold("athos.map", athos);
        // Fetches the catalogue directly, since this test never starts MapActivity and so no
        // update worker runs.
        OfflineMapsManager.getInstance(Application.getContext()).fetchOfflineMaps();
        BrowseMapsActivity browse = Robolectric.buildActivity(BrowseMapsActivity.class).setup().get();

        openDownloadList(browse);
        // Position 1 is Athos. The controller is returned because the later cancel request must
        // reach the same service instance.
        ServiceController<DownloadAssetsService> service = startService(browse, 1);
        File installed = new File(Application.getPreferedStorageFolder(), "athos.map");
        // Waits up to 10 seconds for the partial file to appear; only then does the reloaded
        // installed list show an Athos row with a stop button.
        long deadline = System.currentTimeMillis() + 10000;
        while (!installed.exists() && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        idle();
        reloadInstalled(browse);

        installedRow(browse, "Athos").findViewById(R.id.stop_download_btn).performClick();
        idle();
        clickPositive(browse, "CancelMapDownloadDialog");
        // The confirmed cancel starts the service again, and that recorded intent goes to the same
        // controller with start id 2, after the first request used id 1.
        service.withIntent(shadowOf(browse).getNextStartedService()).startCommand(0, 2);
        // The response is released only after the cancel is delivered; awaitDownloads then waits
        // for the active count to reach zero, and the partial file must be gone.
        server.release("athos.map");
        awaitDownloads();

        assertFalse(installed.exists());
        reloadInstalled(browse);
        assertEquals(0, offlineAdapter(browse).getItemCount());
    }

    @Test
    public void packageWithoutDescriptionOrFolderEntriesIsInstalled() throws Exception {
        // The package has one tile entry and no directory entries. The catalogue entry below has
        // no description and names unzipFolder ossa, so the tile must end up at
        // ossa/tiles/10/t.png.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("tiles/10/t.png"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        server.put("ossa.zip", zipped.toByteArray());
        server.put("data/offline-maps2_en.xml", ("<maps><MapsforgeTileSource id=\"ossa\"><title>Ossa</title><downloadUrl>"
                + server.url() + "ossa.zip</downloadUrl><localFileName>ossa</localFileName><unzipFolder>ossa</unzipFolder>"
                + "</MapsforgeTileSource></maps>").getBytes(StandardCharsets.UTF_8));
        OfflineMapsManager.getInstance(Application.getContext()).fetchOfflineMaps();
        BrowseMapsActivity browse = Robolectric.buildActivity(BrowseMapsActivity.class).setup().get();

        assertEquals(List.of("Ossa"), openDownloadList(browse));
        startService(browse, 0);
        awaitDownloads();

        File tile = new File(Application.getPreferedStorageFolder(), "ossa/tiles/10/t.png");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(tile.toPath()));
    }

    @Test
    public void pickedMapFilesAreImported() throws Exception {
        // The input files are written to a picked folder in the cache directory and later handed
        // to the picker result as file Uris.
        File picked = new File(Application.getContext().getCacheDir(), "picked");
        picked.mkdirs();
        File mapsforge = write(new File(picked, "olympus.map"), mapsforgeFile(40.0, 22.3, 40.2, 22.5));
        File mbtiles = mbtilesFile(new File(picked, "meteora.mbtiles"));
        File kmz = kmzFile(new File(picked, "parnassos.kmz"));
        BrowseMapsActivity browse = Robolectric.buildActivity(BrowseMapsActivity.class).setup().get();

        importMap(browse, mapsforge, "Olympus");
        importMap(browse, mbtiles, "Meteora");
        importMap(browse, kmz, "Parnassos");

        reloadInstalled(browse);
        List<InstalledMapsModel.MapData> maps = installedModel(browse).getMaps().getValue();
        List<String> ids = new ArrayList<>();
        for (InstalledMapsModel.MapData m : maps)
            ids.add(m.id + "=" + m.title);
        assertTrue(ids.toString(), ids.containsAll(List.of("mf://olympus.map=Olympus",
                "mbtiles://meteora.mbtiles=Meteora", "kmz://parnassos=Parnassos")));

        // an imported map is chosen like a downloaded one
        installedRow(browse, "Meteora").performClick();
        idle();
        assertEquals("mbtiles://meteora.mbtiles", AppPreferences.getInstance().mapDisplay.getCurrentMapId());
    }

    /**
     * Takes one file through import: it opens the import item, checks that a GET_CONTENT picker
     * was requested, answers with the file Uri, names the map in ImportMapDialog and confirms. It
     * then polls ImportMapModel for up to 10 seconds until progress is set and no longer
     * IN_PROGRESS, and asserts the final state is FINISHED.
     */
    private void importMap(BrowseMapsActivity browse, File file, String name) throws Exception {
        addOfflineMapAction(browse, R.id.action_import_map);
        Intent pick = shadowOf(browse).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(browse).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        DialogFragment dialog = (DialogFragment) browse.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImportMapDialog).findFirst().get();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((TextView) alert.findViewById(R.id.map_name)).setText(name);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Using the activity as owner returns the model scoped to that activity instead of a fresh
        // one.
        ImportMapModel model = new androidx.lifecycle.ViewModelProvider(browse).get(ImportMapModel.class);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            ImportMapModel.Progress p = model.getProgress().getValue();
            // A null progress means nothing has been reported yet, so polling continues.
            if (p != null && p.state != ImportMapModel.State.IN_PROGRESS) break;
            Thread.sleep(10);
        }
        assertEquals(ImportMapModel.State.FINISHED, model.getProgress().getValue().state);
    }

    /**
     * The offline tab's button, then the download item: the list of catalogue maps not installed.
     */
    private List<String> openDownloadList(BrowseMapsActivity browse) {
        addOfflineMapAction(browse, R.id.action_download_map);
        Fragment list = browse.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // layout forces a measure and layout pass, because RecyclerView creates child rows only
        // when laid out; titles are collected in child order.
        RecyclerView rv = layout(list.requireView().findViewById(R.id.download_map_list));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.map_title)).getText().toString());
        return titles;
    }

    /**
     * Opens the offline tab's floating button menu and clicks the given item; idle after each
     * click lets the menu dialog be added and then the item's action run.
     */
    private void addOfflineMapAction(BrowseMapsActivity browse, int item) {
        offlineFragment(browse).requireView().findViewById(R.id.fab).performClick();
        idle();
        Fragment menu = browse.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddOfflineMapMenuDialog).findFirst().get();
        menu.requireView().findViewById(item).performClick();
        idle();
    }

    /**
     * Taps the row at position in the download list and hands the service the request it got.
     */
    private ServiceController<DownloadAssetsService> startService(BrowseMapsActivity browse, int position) {
        Fragment list = browse.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rv = layout(list.requireView().findViewById(R.id.download_map_list));
        // The row click makes the activity start DownloadAssetsService. Robolectric only records
        // that intent, so it is taken from the shadow, and the service is created and started with
        // it by hand as start id 1.
        rv.getChildAt(position).performClick();
        idle();
        Intent request = shadowOf(browse).getNextStartedService();
        assertEquals(DownloadAssetsService.class.getName(), request.getComponent().getClassName());
        ServiceController<DownloadAssetsService> controller = Robolectric.buildService(DownloadAssetsService.class, request);
        controller.create().startCommand(0, 1);
        return controller;
    }

    /**
     * Polls AssetDownloadManager for up to 20 seconds until no download is active. It then sleeps
     * briefly and runs the looper, so work posted to the main thread after the count drops has run
     * before the test asserts.
     */
    private static void awaitDownloads() throws InterruptedException {
        AssetDownloadManager downloads = AssetDownloadManager.getInstance(Application.getContext());
        long deadline = System.currentTimeMillis() + 20000;
        while (downloads.numActiveDownloads() > 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        Thread.sleep(50);
        idle();
    }

    /**
     * Waits up to 20 seconds for the first work tagged download to reach a finished state; on
     * timeout it returns quietly and leaves the next assertion to fail.
     */
    private static void awaitWork(MapActivity map) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            List<WorkInfo> infos = WorkManager.getInstance(map).getWorkInfosByTag("download").get();
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) return;
            Thread.sleep(20);
        }
    }

    /**
     * The tab is found by type among the activity's fragments, and the first OfflineMapsFragment
     * found is returned.
     */
    private static OfflineMapsFragment offlineFragment(BrowseMapsActivity browse) {
        for (Fragment f : browse.getSupportFragmentManager().getFragments())
            if (f instanceof OfflineMapsFragment) return (OfflineMapsFragment) f;
        throw new AssertionError("no offline maps tab");
    }

    /**
     * Returns the activity-scoped model, from which reloadInstalled and the import test read the
     * installed maps.
     */
    private static InstalledMapsModel installedModel(BrowseMapsActivity browse) {
        return new androidx.lifecycle.ViewModelProvider(browse).get(InstalledMapsModel.class);
    }

    private static RecyclerView.Adapter<?> offlineAdapter(BrowseMapsActivity browse) {
        return ((RecyclerView) offlineFragment(browse).requireView().findViewById(R.id.offline_map_list)).getAdapter();
    }

    /**
     * Reloads the installed maps as the tab does on resume, and waits for the list.
     */
    private static void reloadInstalled(BrowseMapsActivity browse) throws InterruptedException {
        InstalledMapsModel model = installedModel(browse);
        // The list reference from before load is kept; polling stops once getMaps holds a
        // different object, so the check is by identity, not content.
        List<InstalledMapsModel.MapData> before = model.getMaps().getValue();
        model.load();
        long deadline = System.currentTimeMillis() + 10000;
        while (model.getMaps().getValue() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Lays the list out again on each pass, since rows for newly loaded maps exist only after a
     * layout. Returns the first row whose map_title equals title, and fails after 10 seconds.
     */
    private static View installedRow(BrowseMapsActivity browse, String title) throws InterruptedException {
        RecyclerView rv = offlineFragment(browse).requireView().findViewById(R.id.offline_map_list);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            layout(rv);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.map_title)).getText().toString()))
                    return row;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Looks up the dialog by its fragment tag and presses its positive button; if no fragment has
     * that tag, the lookup returns null and the call throws.
     */
    private static void clickPositive(BrowseMapsActivity browse, String tag) {
        DialogFragment dialog = (DialogFragment) browse.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 pixels so the RecyclerView binds rows
     * for the visible positions; rows beyond that height are not created.
     */
    private static RecyclerView layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Runs every task queued on the main looper, so clicks, fragment transactions and LiveData
     * posts take effect before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * A mapsforge binary map (version 3) with an empty tile index, covering the given box.
     */
    static byte[] mapsforgeFile(double minLat, double minLon, double maxLat, double maxLon) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        // Size of the zero-filled sub-file written after the header; it is also recorded as the
        // header's last field.
        int subFileSize = 64;
        h.writeInt(3);
        h.writeLong(0); // file size, patched below
        h.writeLong(1700000000000L);
        // Coordinates are stored as microdegrees truncated to int; for example, 39.5 becomes
        // 39500000.
        h.writeInt((int) (minLat * 1e6));
        h.writeInt((int) (minLon * 1e6));
        h.writeInt((int) (maxLat * 1e6));
        h.writeInt((int) (maxLon * 1e6));
        h.writeShort(256);
        h.writeByte(8);
        h.writeBytes("Mercator");
        h.writeByte(0); // no optional fields
        h.writeShort(0); // POI tags
        h.writeShort(0); // way tags
        h.writeByte(1); // one zoom interval
        h.writeByte(10);
        h.writeByte(0);
        h.writeByte(21);
        h.writeLong(0); // sub-file start, patched below
        h.writeLong(subFileSize);
        // rest holds everything after the magic and its length field, 72 bytes as written here.
        byte[] rest = header.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
        new DataOutputStream(out).writeInt(rest.length);
        // 24 is the 20-byte ASCII magic plus the 4-byte length int. With 72 header bytes, the
        // header ends at 96 and the file is 96 + 64 = 160 bytes.
        int headerEnd = 24 + rest.length;
        long fileSize = headerEnd + subFileSize;
        // Offset 4 in rest is the file-size long after the version int. rest.length - 16 = 56 is
        // the sub-file start, the second-to-last long, which is followed by subFileSize.
        patchLong(rest, 4, fileSize);
        patchLong(rest, rest.length - 16, headerEnd);
        out.write(rest);
        out.write(new byte[subFileSize]);
        return out.toByteArray();
    }

    /**
     * Overwrites eight bytes starting at at with v in big-endian order, lowest byte last, the same
     * order DataOutputStream used for the placeholder.
     */
    private static void patchLong(byte[] b, int at, long v) {
        for (int i = 7; i >= 0; i--) {
            b[at + i] = (byte) v;
            v >>= 8;
        }
    }

    /**
     * Builds a minimal MBTiles SQLite file with bounds and format metadata and a single zoom-10
     * tile holding the png bytes.
     */
    private static File mbtilesFile(File file) {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0};
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES ('bounds', '21.5,39.6,21.7,39.8'), ('format', 'png')");
        ContentValues tile = new ContentValues();
        tile.put("zoom_level", 10);
        tile.put("tile_column", 573);
        tile.put("tile_row", 630);
        tile.put("tile_data", png);
        db.insert("tiles", null, tile);
        db.close();
        return file;
    }

    /**
     * Builds a KMZ whose doc.kml holds one GroundOverlay naming files/t.png inside a LatLonBox; no
     * image entry is added, so the archive holds only the KML.
     */
    private static File kmzFile(File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                    + "<GroundOverlay><Icon><href>files/t.png</href></Icon><LatLonBox><north>38.6</north><south>38.4</south>"
                    + "<east>22.7</east><west>22.5</west></LatLonBox></GroundOverlay></Document></kml>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return file;
    }
}
