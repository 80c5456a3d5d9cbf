/*
 * Tests navigation through MapActivity's controls instead of by calling NavigationService
 * directly. The first test starts navigation to a saved POI from its feature view and the
 * navigation context menu, checks the distance shown in the navigation panel, then stops
 * navigation through the confirmation dialog. The second test plans two points in the track editor
 * and starts route navigation from it. Routing data is installed first through UpdatesTest's
 * download flow. The package-visible helpers enableGps, fix and idle are also imported by
 * FollowTrackTest.
 */
package com.misanix.hellaspath.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.downloads.UpdatesTest;
import com.misanix.hellaspath.map.controls.NavigationContextMenu;
import com.misanix.hellaspath.map.features.UserPOIResult;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * "navigate" on a POI's feature view, then "navigate to this point" in the navigation context
 * menu, starts NavigationService; the navigation panel shows the distance as shadow fixes arrive
 * and its stop button ends the navigation. The track editor's "navigate" starts navigation along
 * the planned route.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigateToPointTest {

    @Test
    public void navigateFromAFeatureViewShowsDistanceAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = enableGps(app);
        UserPOIDatabase pois = UserPOIDatabase.getInstance(app);
        // The POI's id is kept so that the feature view can be built from the stored POI.
        long id = pois.add(new GeoPoint(40.64, 22.94), "White Tower", "", 10.0, 0);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The routing-data zip holds only an empty segments/ entry. That is enough for the
        // download to complete, and with that data installed the navigate button opens the
        // navigation context menu.
        UpdatesTest.download(map, "Routing data", "hellaspath/data/brouter.zip", UpdatesTest.zip("segments/", new byte[0])).dismiss();
        map.showCurrentFeatureView(new UserPOIResult(pois.getPOI(id)));
        map.findViewById(R.id.user_poi_feature_view).findViewById(R.id.poi_navigate_btn).performClick();
        idle();
        // with BRouter's data the navigation context menu asks how to navigate
        java.util.List<Fragment> shown = map.getSupportFragmentManager().getFragments();
        // The menu is taken to be the last fragment added; if another fragment were on top, the
        // cast would fail.
        View menu = ((NavigationContextMenu) shown.get(shown.size() - 1)).requireView();
        assertEquals("Navigate", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        menu.findViewById(R.id.action_navigate_to_point).performClick();
        idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NavigationService.class.getName(), start.getComponent().getClassName());
        // As in the other tests, the recorded start intent is turned into a running service by
        // hand with start id 1. The stop intent later uses start id 2.
        ServiceController<NavigationService> service = Robolectric.buildService(NavigationService.class, start).create().startCommand(0, 1);
        idle();

        View panel = map.findViewById(R.id.nav_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(map.mapView.navigationOverlay.isEnabled());

        // a fix 0.01 degrees south of the target: about 1112 m
        fix(lm, 1, 40.63, 22.94);
        TextView title = panel.findViewById(R.id.title);
        // 0.01 degrees of latitude is about 1112 m. The title must equal the formatted text
        // exactly, so the measured distance must format the same way 1112 does.
        assertEquals(Format.distance(map, 1112f).toString(), title.getText().toString());

        // Stop opens a confirmation dialog. Its positive button sends a stop intent, which is then
        // delivered to the same controller.
        panel.findViewById(R.id.stop_btn).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();

        assertFalse(NavigationService.isNavigationActive());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(map.mapView.navigationOverlay.isEnabled());
    }

    @Test
    public void navigateAlongAPlannedRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = enableGps(app);
        File dataFolder = com.misanix.hellaspath.Application.getDataFolder(app);
        // A one-line routing profile is written to routing/hiking.brf under the app's data folder
        // before the activity starts.
        FileUtils.writeStringToFile(new File(dataFolder, "routing/hiking.brf"), "assign uphill ${uphill}\n", StandardCharsets.UTF_8);

        // two points planned in the track editor, then its navigate button
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        UpdatesTest.download(map, "Routing data", "hellaspath/data/brouter.zip", UpdatesTest.zip("segments/", new byte[0])).dismiss();
        map.onOpenTrackEditor();
        idle();
        Fragment editor = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The two points lie on the same meridian, 0.01 degrees apart, so the planned route is
        // about 1112 m long. The map is centred on each point before the editor's add button is
        // pressed. The add step finishes on the app's executor, so the test waits for it each
        // time.
        for (GeoPoint p : new GeoPoint[]{new GeoPoint(40.63, 22.94), new GeoPoint(40.64, 22.94)}) {
            map.mapView.getController().setCenter(p);
            editor.requireView().findViewById(R.id.add_btn).performClick();
            awaitExecutor();
        }
        editor.requireView().findViewById(R.id.navigate_btn).performClick();
        idle();

        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NavigationService.class, start).create().startCommand(0, 1);
        idle();
        // Type 1 is what route navigation reports here; navigation to a single point reports 0 in
        // NavigationServiceTest.
        assertEquals(1, NavigationService.getType());
        assertEquals(View.VISIBLE, map.findViewById(R.id.nav_panel).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigation_stats).getVisibility());
        assertTrue(map.mapView.navigationOverlay.isEnabled());

        // on the route, a quarter of the way
        fix(lm, 1, 40.6325, 22.94);
        Navigator.Measurements m = NavigationRepository.getInstance().getMeasurements().getValue();
        // 40.6325 is a quarter of the way from 40.63 to 40.64. What is left is 0.0075 degrees, or
        // about 834 m.
        assertEquals(834, m.distanceToTarget, 10);
        TextView title = map.findViewById(R.id.nav_panel).findViewById(R.id.title);
        // The title text is passed as the failure message. Only its ending is compared with the
        // formatted distance, since the title may begin with other text.
        assertTrue(title.getText().toString(), title.getText().toString().endsWith(Format.distance(map, (float) m.distanceToTarget).toString()));
    }

    /**
     * The looper is idled every 10 ms until the executor's completed-task count catches up with
     * its task count, or until 20 seconds have passed. Reaching the deadline returns quietly,
     * without failing. The do-while makes sure there is at least one sleep and one idle even when
     * no task was queued.
     */
    private static void awaitExecutor() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) com.misanix.hellaspath.Application.getExecutor();
        long deadline = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(10);
            idle();
        } while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < deadline);
    }

    /**
     * Both location permissions are granted, and location and the GPS provider are enabled on the
     * shadow manager. The manager is returned so that fix can simulate locations on it.
     */
    static LocationManager enableGps(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** One GPS fix, minute minutes after now. */
    static void fix(LocationManager lm, int minute, double lat, double lon) {
        // Time and elapsed realtime are both moved forward by the given number of minutes from
        // now. A later minute therefore gives a fix that is newer on both clocks. The accuracy is
        // set to 5 m.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minute));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(minute));
        shadowOf(lm).simulateLocation(location);
        // Listeners for the simulated location run on the main looper, so it is idled before the
        // caller reads any results.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
