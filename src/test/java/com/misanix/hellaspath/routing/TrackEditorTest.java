/*
 * Drives the track editor from MapActivity the way a user would: it installs routing data through
 * the downloads screen, opens the editor, adds three routed points at the map centre, reverses the
 * route, returns it to its start and saves it. Each UI step is followed by idle or awaitRouting,
 * so that fragment transactions, posted UI work and routing tasks on the app executor finish
 * before the next assertion. The route is always read again from the map's TrackDrawOverlay after
 * an edit. The saved track is then read back from TrackLogDatabase.
 */
package com.misanix.hellaspath.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.catalog.TrackSortOptions;
import com.misanix.hellaspath.downloads.UpdatesTest;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.Format;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From MapActivity, with the routing data from the downloads screen, AddFeatureDialog's "draw
 * track" opens the track editor; three points added at the map centre are routed; the distance
 * shows; the routing menu reverses the route and returns it to its start; SaveRouteDialog saves it
 * as a track that the catalogue lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEditorTest {

    /**
     * Each point is made the map centre in turn, and the add button then adds a control point
     * there.
     */
    private static final GeoPoint[] POINTS = {
            new GeoPoint(40.63, 22.95), new GeoPoint(40.64, 22.96), new GeoPoint(40.65, 22.94)};

    @Test
    public void drawRouteReverseAndSave() throws Exception {
        File dataFolder = Application.getDataFolder(Application.getContext());
        // A hiking template with the ${uphill} placeholder, the same kind of template the routing
        // tests write.
        FileUtils.writeStringToFile(new File(dataFolder, "routing/hiking.brf"), "assign uphill ${uphill}\n", StandardCharsets.UTF_8);
        Application.prefs().edit().putString("pref.routing.engine", "brouter").commit();

        // setup() runs the activity through create, start and resume, so its views and fragment
        // manager are ready for clicks.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // the routing data comes from the downloads screen
        UpdatesTest.download(map, "Routing data", "hellaspath/data/brouter.zip", UpdatesTest.zip("segments/", new byte[0])).dismiss();
        // The feature button shows a fragment tagged "af", whose draw-track action opens the
        // editor.
        map.findViewById(R.id.nav_feature_fab).performClick();
        idle();
        map.getSupportFragmentManager().findFragmentByTag("af").requireView().findViewById(R.id.draw_track_action).performClick();
        idle();
        TrackEditorFragment editor = fragment(map, TrackEditorFragment.class);
        // with routing data the editor offers its routing profiles
        assertEquals(View.VISIBLE, editor.requireView().findViewById(R.id.profile_btn).getVisibility());

        for (GeoPoint p : POINTS) {
            // setCenter is what places the point, because add_btn adds at the map centre rather
            // than at a tap position.
            map.mapView.getController().setCenter(p);
            editor.requireView().findViewById(R.id.add_btn).performClick();
            awaitRouting();
        }

        Route route = map.mapView.trackDrawOverlay.getRoute();
        assertEquals(2, route.segments.size());
        double length = route.computeStats().length;
        // The routed length must match the sum of the two straight legs to within 5 m.
        assertEquals(POINTS[0].distanceToAsDouble(POINTS[1]) + POINTS[1].distanceToAsDouble(POINTS[2]), length, 5);
        // The summary text must be exactly what Format.distance gives for the same length, so any
        // unit or rounding change must match on both sides.
        assertEquals(Format.distance(map, (float) length).toString(),
                ((TextView) editor.requireView().findViewById(R.id.route_summary)).getText().toString());

        // the routing menu's "reverse" starts the route at the last point
        editor.requireView().findViewById(R.id.menu_btn).performClick();
        idle();
        fragment(map, RoutingContextMenu.class).requireView().findViewById(R.id.action_reverse_route).performClick();
        awaitRouting();
        route = map.mapView.trackDrawOverlay.getRoute();
        List<TrackPoint> track = route.getTrack();
        // After reversing, the first track point must lie within 10 m of the last original point
        // and the last track point within 10 m of the first.
        assertEquals(0, POINTS[2].distanceToAsDouble(new GeoPoint(track.get(0).lat, track.get(0).lon)), 10);
        TrackPoint end = track.get(track.size() - 1);
        assertEquals(0, POINTS[0].distanceToAsDouble(new GeoPoint(end.lat, end.lon)), 10);

        // "return to start" adds a routed leg back to the first point
        editor.requireView().findViewById(R.id.menu_btn).performClick();
        idle();
        fragment(map, RoutingContextMenu.class).requireView().findViewById(R.id.action_return_start).performClick();
        awaitRouting();
        route = map.mapView.trackDrawOverlay.getRoute();
        // Returning to start adds one leg, so two segments become three.
        assertEquals(3, route.segments.size());
        track = route.getTrack();
        end = track.get(track.size() - 1);
        // Because the route was reversed first, its start is now POINTS[2], so the new leg ends
        // there.
        assertEquals(0, POINTS[2].distanceToAsDouble(new GeoPoint(end.lat, end.lon)), 10);
        // This length is kept to compare with the saved track, which may differ from it by up to
        // 50 m.
        length = route.computeStats().length;

        editor.requireView().findViewById(R.id.save_btn).performClick();
        idle();
        AlertDialog save = (AlertDialog) fragment(map, SaveRouteDialog.class).getDialog();
        ((EditText) save.findViewById(R.id.trk_name)).setText("Seich Sou loop");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Only one track should be in the track log folder after the save, and it must carry the
        // name typed in the dialog.
        List<Track> tracks = TrackLogDatabase.getInstance(map).readTracks(TrackLogDatabase.TRACKLOGS_FOLDER, new TrackSortOptions());
        assertEquals(1, tracks.size());
        assertEquals("Seich Sou loop", tracks.get(0).name);
        assertEquals(length, tracks.get(0).length, 50);
    }

    /**
     * Returns the first attached fragment of the given type and fails the test with the type's
     * simple name if there is none.
     */
    private static <T extends Fragment> T fragment(MapActivity map, Class<T> type) {
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Each pass sleeps 10 ms and then runs main-thread work, so routing results posted to the UI
     * arrive while the loop waits. It ends once the completed count reaches the task count, or
     * after 20 s.
     */
    private static void awaitRouting() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Application.getExecutor();
        long deadline = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(10);
            idle();
        } while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < deadline);
        // One more idle after the pool is empty delivers any work the last task posted.
        idle();
    }

    private static void idle() {
        // Uses idleFor with 100 ms rather than idle, so that delayed posts, such as dialog or
        // panel animations, also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
