/*
 * Drives MapActivity under Robolectric through the update and asset-download flows, talking to a
 * DataServerStandIn started on demand. The first test points the preferences at that server and
 * waits for the WorkManager job tagged "download" to copy the updates and the catalogue into the
 * data folder. The second writes those files itself and checks the menu icon and banner. The third
 * downloads an asset and then deletes it. The public download and zip helpers can be reused by
 * other tests, and all waiting alternates idle(), which drains the main looper, with short sleeps
 * so background threads can progress.
 */
package com.misanix.hellaspath.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.services.DownloadUpdatesWorker;
import com.misanix.hellaspath.storage.AssetLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a connection MapActivity runs DownloadUpdatesWorker, which fetches updates.json (and the
 * maps catalogue) from the (stand-in) server; at the next start a newer map listed there is counted
 * on the menu button and in the menu, whose downloads item opens DownloadsFragment. That list shows
 * the assets of downloads.xml: one is downloaded by DownloadAssetsService from the (stand-in) server
 * and installed, and then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * A catalogue with one map whose id matches the only map entry in UPDATES; the second test
     * writes a file with its localFileName, so the banner is expected to count exactly one map
     * update.
     */
    private static final String CATALOGUE = "<maps><MapsforgeTileSource id=\"pindos\"><title>Pindos</title><description>Pindos (1MB)</description>"
            + "<localFileName>pindos.map</localFileName></MapsforgeTileSource></maps>";
    /**
     * The assets array is empty, which is why the asset banner is expected to stay GONE while the
     * map banner shows a count of 1.
     */
    private static final String UPDATES = "{\"maps\":[{\"id\":\"pindos\",\"modified\":\"2030-01-01\"}],\"assets\":[]}";

    @Test
    public void updatesAreFetchedOnConnection() throws Exception {
        // The server is stopped in finally, so a failing assertion does not leave it running into
        // the next test.
        DataServerStandIn server = DataServerStandIn.start();
        try {
            // Both paths must match the two URLs written to the preferences just below; the
            // catalogue URL ends in "data/" and the file name is appended to it.
            server.put("updates2.php", UPDATES.getBytes(StandardCharsets.UTF_8));
            server.put("data/offline-maps2_en.xml", CATALOGUE.getBytes(StandardCharsets.UTF_8));
            // commit() writes synchronously, so the activity built next already sees both URLs.
            Application.prefs().edit().putString(OfflineMapsManager.KEY_MAPS_URL, server.url() + "data/")
                    .putString(DownloadUpdatesWorker.KEY_UPDATES_URL, server.url() + "updates2.php").commit();

            // The test never enqueues the work itself; building the activity must do it.
            MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

            // awaitWork returns null when no work shows up within 20 seconds, so a missing job
            // fails here just as a FAILED one does.
            assertEquals(WorkInfo.State.SUCCEEDED, awaitWork(map));
            File data = Application.getDataFolder(map);
            // The local names differ from the server paths, and the content must arrive byte for
            // byte unchanged.
            assertEquals(UPDATES, read(new File(data, "updates.json")));
            assertEquals(CATALOGUE, read(new File(data, "offline-maps2_en.xml")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pendingMapUpdateIsCountedAndDownloadsOpen() throws Exception {
        // The fetched files are written directly, bypassing the worker, so this test covers only
        // how they are read at startup.
        File data = Application.getDataFolder(Application.getContext());
        Files.write(new File(data, "updates.json").toPath(), UPDATES.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "offline-maps2_en.xml").toPath(), CATALOGUE.getBytes(StandardCharsets.UTF_8));
        // Sixteen zero bytes are enough; the test never inspects the map file's content.
        Files.write(new File(Application.getPreferedStorageFolder(), "pindos.map").toPath(), new byte[16]);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        ImageView menuButton = map.findViewById(R.id.nav_menu_fab);
        // getCreatedFromResId comes from Robolectric's drawable shadow and tells which resource
        // the icon was loaded from.
        assertEquals(R.drawable.ic_menu_updates, shadowOf(menuButton.getDrawable()).getCreatedFromResId());

        menuButton.performClick();
        idle();
        // "nm" is the tag of the navigation menu fragment; requireView throws if the click did not
        // show it.
        View menu = map.getSupportFragmentManager().findFragmentByTag("nm").requireView();
        TextView banner = menu.findViewById(R.id.map_updates_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The expected text uses quantity 1 and format argument 1, so it is the singular form
        // showing the number 1.
        assertEquals(map.getResources().getQuantityString(R.plurals.map_updates_number, 1, 1), banner.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.asset_updates_banner).getVisibility());

        assertTrue(openDownloads(map, menu).isVisible());
    }

    @Test
    public void assetIsDownloadedAndDeleted() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The served zip holds a single .hgt entry, which the install step is expected to unpack
        // into a dems folder in the storage folder.
        DownloadsFragment downloads = download(map, "Elevation data", "data/dems.zip", zip("N37E023.hgt", new byte[16]));
        File dems = new File(Application.getPreferedStorageFolder(), "dems");
        assertTrue(new File(dems, "N37E023.hgt").exists());
        View row = row(downloads, "Elevation data");
        // The same button downloads or deletes; after installation it must show the delete icon.
        assertEquals(R.drawable.ic_delete_24px, icon(row));

        row.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dems.exists());
    }

    /**
     * Opens the downloads screen from the map's menu and taps the download button of the row titled
     * title, whose file the data stand-in serves at path; returns the screen when the download ended.
     */
    public static DownloadsFragment download(MapActivity map, String title, String path, byte[] data) throws Exception {
        DataServerStandIn server = DataServerStandIn.start();
        try {
            server.put(path, data);
            // The assets URL is the server root, so path is resolved relative to it.
            Application.prefs().edit().putString(AssetLoader.KEY_ASSETS_URL, server.url()).commit();
            map.findViewById(R.id.nav_menu_fab).performClick();
            idle();
            DownloadsFragment downloads = openDownloads(map, map.getSupportFragmentManager().findFragmentByTag("nm").requireView());
            // While the asset is not installed, this same button starts the download.
            row(downloads, title).findViewById(R.id.delete_btn).performClick();
            Intent started;
            while (!"download".equals((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getStringExtra("action")));
            // Robolectric does not run started services itself, so the captured intent is handed
            // to a service built here, with start id 1.
            Robolectric.buildService(DownloadAssetsService.class, started).create().startCommand(0, 1);
            // Polls for up to 20 seconds until the row shows the delete icon, looking the row up
            // again on each pass. On timeout it returns anyway, and callers assert on the
            // installed files.
            long deadline = System.currentTimeMillis() + 20000;
            while (icon(row(downloads, title)) != R.drawable.ic_delete_24px && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                idle();
            }
            return downloads;
        } finally {
            server.stop();
        }
    }

    /** A zip holding one entry. */
    public static byte[] zip(String name, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the archive's trailing directory; bytes
        // taken before the close would not form a complete zip.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns null when no DownloadsFragment is attached after the click, so a caller's next call
     * on the result throws.
     */
    private static DownloadsFragment openDownloads(MapActivity map, View menu) {
        menu.findViewById(R.id.nav_downloads).performClick();
        idle();
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (f instanceof DownloadsFragment) return (DownloadsFragment) f;
        return null;
    }

    private static View row(DownloadsFragment downloads, String title) {
        RecyclerView list = downloads.requireView().findViewById(R.id.list_view);
        // Without an explicit measure and layout the RecyclerView has no children in a test. A
        // fixed 1080x1920 size binds only the rows that fit, so a row below that height is
        // reported as missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getText returns a CharSequence, hence contentEquals rather than equals.
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()))
                return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /** The drawable of a row's download/delete button. */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.delete_btn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks only at the first work tagged "download", every 20 ms for up to 20 seconds. It returns
     * that work's last seen state, which is null or unfinished on timeout.
     */
    private static WorkInfo.State awaitWork(MapActivity map) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        WorkInfo.State state = null;
        while (System.currentTimeMillis() < deadline) {
            idle();
            // get() blocks on the future WorkManager returns.
            List<WorkInfo> infos = WorkManager.getInstance(map).getWorkInfosByTag("download").get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
            if (state != null && state.isFinished()) break;
            Thread.sleep(20);
        }
        return state;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper; tasks posted later by background
        // threads need another call, hence the polling loops.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
