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
import com.google.gson.Gson;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.services.DownloadUpdatesWorker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J24: on a connection MapActivity runs DownloadUpdatesWorker, which fetches updates.json (and the
 * maps catalogue) from the (stand-in) server; at the next start a newer map listed there is counted
 * on the menu button and in the menu, whose downloads item opens DownloadsFragment. That list shows
 * the assets of downloads.xml: an installed one is deleted, and one not installed is handed to
 * DownloadAssetsService.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private static final String CATALOGUE = "<maps><MapsforgeTileSource id=\"pindos\"><title>Pindos</title><description>Pindos (1MB)</description>"
            + "<localFileName>pindos.map</localFileName></MapsforgeTileSource></maps>";
    private static final String UPDATES = "{\"maps\":[{\"id\":\"pindos\",\"modified\":\"2030-01-01\"}],\"assets\":[]}";

    @Test
    public void updatesAreFetchedOnConnection() throws Exception {
        DataServerStandIn server = DataServerStandIn.start();
        try {
            server.put("updates2.php", UPDATES.getBytes(StandardCharsets.UTF_8));
            server.put("data/offline-maps2_en.xml", CATALOGUE.getBytes(StandardCharsets.UTF_8));
            Application.prefs().edit().putString(OfflineMapsManager.KEY_MAPS_URL, server.url() + "data/")
                    .putString(DownloadUpdatesWorker.KEY_UPDATES_URL, server.url() + "updates2.php").commit();

            MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

            assertEquals(WorkInfo.State.SUCCEEDED, awaitWork(map));
            File data = Application.getDataFolder(map);
            assertEquals(UPDATES, read(new File(data, "updates.json")));
            assertEquals(CATALOGUE, read(new File(data, "offline-maps2_en.xml")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pendingMapUpdateIsCountedAndDownloadsOpen() throws Exception {
        File data = Application.getDataFolder(Application.getContext());
        Files.write(new File(data, "updates.json").toPath(), UPDATES.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "offline-maps2_en.xml").toPath(), CATALOGUE.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(Application.getPreferedStorageFolder(), "pindos.map").toPath(), new byte[16]);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        ImageView menuButton = map.findViewById(R.id.nav_menu_fab);
        assertEquals(R.drawable.ic_menu_updates, shadowOf(menuButton.getDrawable()).getCreatedFromResId());

        menuButton.performClick();
        idle();
        View menu = map.getSupportFragmentManager().findFragmentByTag("nm").requireView();
        TextView banner = menu.findViewById(R.id.map_updates_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(map.getResources().getQuantityString(R.plurals.map_updates_number, 1, 1), banner.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.asset_updates_banner).getVisibility());

        assertTrue(openDownloads(map, menu).isVisible());
    }

    @Test
    public void assetIsDeletedAndDownloaded() throws Exception {
        File dems = new File(Application.getPreferedStorageFolder(), "dems");
        dems.mkdirs();
        Files.write(new File(dems, "N37E023.hgt").toPath(), new byte[16]);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.nav_menu_fab).performClick();
        idle();
        DownloadsFragment downloads = openDownloads(map, map.getSupportFragmentManager().findFragmentByTag("nm").requireView());
        View row = row(downloads);
        assertEquals("Elevation data", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dems.exists());

        row(downloads).findViewById(R.id.delete_btn).performClick();
        DownloadRequest request = null;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if ("download".equals(started.getStringExtra("action")))
                request = new Gson().fromJson(started.getStringExtra("request"), DownloadRequest.class);
        assertEquals("https://dem-server.example/data/dems.zip", request.downloadUrl);
        assertEquals("dems", request.localFileName);
        assertEquals("dems.zip", request.downloadFileName);
        assertEquals("dems", request.unzipFolder);
    }

    private static DownloadsFragment openDownloads(MapActivity map, View menu) {
        menu.findViewById(R.id.nav_downloads).performClick();
        idle();
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (f instanceof DownloadsFragment) return (DownloadsFragment) f;
        return null;
    }

    private static View row(DownloadsFragment downloads) {
        RecyclerView list = downloads.requireView().findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static WorkInfo.State awaitWork(MapActivity map) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        WorkInfo.State state = null;
        while (System.currentTimeMillis() < deadline) {
            idle();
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
