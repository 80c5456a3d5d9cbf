/*
 * Drives MapActivity under Robolectric: it imports the shared GPX sample as a track named Ridge
 * walk in folder 2, opens that folder and then the track from the catalogue list, and checks the
 * details fragment tab by tab. Each tab is reached by clicking its control and running the main
 * looper with idle. The test then polls with waitFor or waitForRow, because the views may still be
 * empty when the click returns.
 */
package com.misanix.hellaspath.map.features;

import static com.misanix.hellaspath.catalog.CatalogTest.waitForRow;
import static com.misanix.hellaspath.catalog.ImportTracksTest.idle;
import static com.misanix.hellaspath.catalog.ImportTracksTest.openTrackList;
import static com.misanix.hellaspath.catalog.ImportTracksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.catalog.ImportTracksTest;
import com.misanix.hellaspath.storage.GPXImporter;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A track clicked in the catalogue opens its details: statistics, the elevation profile drawn
 * from the stored elevations, the waypoint list and a waypoint's details.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTest {

    @Test
    public void detailsShowStatisticsProfileAndWaypoints() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TrackLogDatabase db = TrackLogDatabase.getInstance(map);
        // The parsed container is stored as one track titled Ridge walk in folder 2; the folder
        // lookup below uses the same number, so the two must change together.
        db.importTrackContainer(GPXImporter.getInstance().read(new ByteArrayInputStream(
                ImportTracksTest.GPX.getBytes(StandardCharsets.UTF_8))), "Ridge walk", 2, false);

        Fragment list = openTrackList(map);
        RecyclerView rows = list.requireView().findViewById(R.id.track_list);
        // The list shows folders first, so the folder row is clicked before the track row appears
        // in the same RecyclerView.
        waitForRow(rows, db.getFolderName(2)).performClick();
        waitForRow(rows, "Ridge walk").performClick();
        idle();
        // After idle, the details fragment must have replaced the list in fragment_container; the
        // instanceof check fails if the click opened anything else.
        Fragment details = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(details instanceof TrackDetailsFragment);
        View root = details.requireView();

        // statistics, the first tab
        TextView max = root.findViewById(R.id.track_summary_max_elevation_value);
        // Polls until the maximum elevation text is non-empty, so the assertions do not read a
        // view that is still blank.
        waitFor(() -> max.getText().length() > 0);
        assertTrue(max.getText().toString(), max.getText().toString().contains("1000"));
        assertTrue(((TextView) root.findViewById(R.id.track_summary_min_elevation_value)).getText().toString().contains("900"));

        // the elevation profile
        root.findViewById(R.id.profile).performClick();
        idle();
        LineChart chart = details.requireView().findViewById(R.id.line_chart);
        waitFor(() -> chart.getData() != null);
        // The sample yields three profile points, with the first at 900 and the last at 1000, each
        // within half a metre; these match the minimum and maximum on the statistics tab.
        ILineDataSet line = chart.getData().getDataSets().get(0);
        assertEquals(3, line.getEntryCount());
        assertEquals(900, line.getEntryForIndex(0).getY(), 0.5);
        assertEquals(1000, line.getEntryForIndex(2).getY(), 0.5);
        assertTrue(line.getEntryForIndex(2).getX() > 2500);   // about 2.8 km along

        // the waypoint list and a waypoint's details
        root.findViewById(R.id.waypoints).performClick();
        idle();
        RecyclerView wpts = details.requireView().findViewById(R.id.wpt_list);
        waitForRow(wpts, "Spring").performClick();
        idle();
        TextView name = details.requireView().findViewById(R.id.wpt_name);
        assertEquals("Spring", name.getText().toString());
    }
}
