package com.misanix.hellaspath.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.services.DownloadUpdatesWorker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J24: on a connection MapActivity runs DownloadUpdatesWorker, which fetches updates.json (and the
 * maps catalogue) from the (stand-in) server; at the next start a newer map listed there is counted
 * on the menu button and in the menu, whose downloads item opens DownloadsFragment.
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

        menu.findViewById(R.id.nav_downloads).performClick();
        idle();
        boolean shown = false;
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            shown |= f instanceof DownloadsFragment && f.isVisible();
        assertTrue(shown);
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
