/*
 * Routes three fixed map points through RouteEditViewModel with the BRouter and OSRM engines, for
 * each of the walk, bike and car profiles, then checks the legs, the distance shown and, for
 * BRouter, the profile file written from a template. setUp prepares the data folder that every
 * test relies on. planRoute feeds the taps one at a time and calls awaitRouting after each one, so
 * each leg is routed before the next point is added. The OSRM tests point the engine at a local
 * OsrmStandIn server through preferences and stop it in finally, even when an assertion fails.
 */
package com.misanix.hellaspath.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.routing.osrm.OsrmStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Three points tapped in the track editor are routed with each engine and profile, as
 * TrackDrawOverlay.addPoint hands them to RouteEditViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

    /**
     * Three taps give two legs; straightDistance sums the straight lengths of those two legs.
     */
    private static final GeoPoint[] TAPS = {
            new GeoPoint(40.63, 22.95), new GeoPoint(40.64, 22.96), new GeoPoint(40.65, 22.94)};

    /**
     * Each engine test runs planRoute once for every profile, each time on a fresh view model.
     */
    private static final int[] PROFILES = {RoutingEngine.PROFILE_WALK, RoutingEngine.PROFILE_BIKE, RoutingEngine.PROFILE_CAR};

    private File dataFolder;

    @Before
    public void setUp() throws Exception {
        dataFolder = Application.getDataFolder(Application.getContext());
        // routing is offered only when the BRouter data folder exists, whichever engine is chosen
        new File(dataFolder, "brouter/segments").mkdirs();
        // Writes the hiking, bike and car templates, each with the ${uphill} placeholder that
        // brouterRoutesThreePoints later expects to see replaced.
        for (String template : new String[]{"hiking", "bike", "car"})
            FileUtils.writeStringToFile(new File(dataFolder, "routing/" + template + ".brf"),
                    "assign uphill ${uphill}\n", StandardCharsets.UTF_8);
    }

    @Test
    public void brouterRoutesThreePoints() throws Exception {
        // The engine is picked through the shared preference, and commit writes it at once, before
        // the first routing call reads it.
        Application.prefs().edit().putString("pref.routing.engine", "brouter").commit();

        for (int profile : PROFILES)
            assertRouted(planRoute(profile));

        // The profile file is named after the template and its parameter values, so this path
        // holds the hiking template with uphill and downhill both set to normal.
        String walkProfile = FileUtils.readFileToString(new File(dataFolder,
                "brouter/profiles/hiking-uphill=normal-downhill=normal.brf"), StandardCharsets.UTF_8);
        // For example, the template line "assign uphill ${uphill}" must come out as "assign uphill
        // uphill_normal".
        assertTrue(walkProfile.contains("assign uphill uphill_normal"));
    }

    @Test
    public void osrmRoutesThreePoints() throws Exception {
        // The server is started before the preferences are written, because its URL goes into
        // them.
        OsrmStandIn server = OsrmStandIn.start();
        try {
            Application.prefs().edit().putString("pref.routing.engine", "osrm")
                    .putString(OSRMRoutingEngine.KEY_OSRM_URL, server.url()).commit();

            for (int profile : PROFILES)
                assertRouted(planRoute(profile));
        } finally {
            server.stop();
        }
    }

    @Test
    public void osrmErrorLeavesStraightLegs() throws Exception {
        OsrmStandIn server = OsrmStandIn.start();
        // With noRoute set, routing requests to this server fail, which the assertions below
        // depend on.
        server.noRoute = true;
        try {
            Application.prefs().edit().putString("pref.routing.engine", "osrm")
                    .putString(OSRMRoutingEngine.KEY_OSRM_URL, server.url()).commit();

            RouteEditViewModel model = planRoute(RoutingEngine.PROFILE_CAR);

            // a failed OSRM request reaches the editor as a null result: no snackbar, no routed
            // geometry, and the distance shown is the straight one
            assertNull(model.getRoutingFailed().getValue());
            // The routing ends without success and is no longer active, so the failure does not
            // leave the editor waiting.
            assertFalse(model.getRoutingSuccess().getValue());
            assertFalse(model.getRoutingActive().getValue());
            for (Route.Segment s : model.getRoute().segments)
                assertTrue(s.routePts.isEmpty());
            assertEquals(straightDistance(), model.routeStats().getValue().length, 1.0);
        } finally {
            server.stop();
        }
    }

    /**
     * Adds the taps one after the other as TrackDrawOverlay.addPoint does, waiting for each leg.
     */
    private static RouteEditViewModel planRoute(int profile) throws InterruptedException {
        // A new view model per call keeps the route and its LiveData values from one profile out
        // of the next.
        RouteEditViewModel model = new RouteEditViewModel(RuntimeEnvironment.getApplication());
        Route route = model.getRoute();
        for (GeoPoint tap : TAPS) {
            Route.Segment s = route.addPoint(new Route.ControlPoint(tap.getLatitude(), tap.getLongitude()));
            // addPoint returns null when the new point forms no leg, as for the first tap, so
            // three taps give the two segments that assertRouted expects.
            if (s != null)
                model.computeRoute(route, s, profile);
            // Stats are pushed after every tap, not only at the end, as the editor does after each
            // added point.
            model.updateRoute(route.computeStats());
            awaitRouting();
        }
        return model;
    }

    private static void awaitRouting() throws InterruptedException {
        // The cast assumes the app executor is a ThreadPoolExecutor, because its task counts are
        // what the wait is based on.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Application.getExecutor();
        long deadline = System.currentTimeMillis() + 20000;
        // a task just taken off the queue is briefly counted nowhere, so the pool must be idle twice
        for (int idle = 0; idle < 2 && System.currentTimeMillis() < deadline; Thread.sleep(20))
            idle = executor.getCompletedTaskCount() < executor.getTaskCount() ? 0 : idle + 1;
        // Results posted back to the main thread run only when the Robolectric main looper is
        // idled, so this step comes after the pool is idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A routed result has two legs, each with at least two points, whose ends lie within 1 m of
     * the leg's control points.
     */
    private static void assertRouted(RouteEditViewModel model) {
        assertTrue(model.getRoutingSuccess().getValue());
        assertEquals(2, model.getRoute().segments.size());
        for (Route.Segment s : model.getRoute().segments) {
            assertTrue(s.routePts.size() >= 2);
            assertEquals(0, s.p1.distanceToAsDouble(s.routePts.get(0)), 1.0);
            assertEquals(0, s.p2.distanceToAsDouble(s.routePts.get(s.routePts.size() - 1)), 1.0);
        }
        // the distance the editor shows
        assertEquals(straightDistance(), model.routeStats().getValue().length, 1.0);
    }

    /**
     * For example, the distance from (40.63, 22.95) to (40.64, 22.96) plus the distance from there
     * to (40.65, 22.94).
     */
    private static double straightDistance() {
        return TAPS[0].distanceToAsDouble(TAPS[1]) + TAPS[1].distanceToAsDouble(TAPS[2]);
    }
}
