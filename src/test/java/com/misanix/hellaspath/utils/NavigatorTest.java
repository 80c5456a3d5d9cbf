package com.misanix.hellaspath.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misanix.hellaspath.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/**
 * Navigator finds the route segment nearest a position through its R-tree: a routed line of 40
 * points (more segments than one R-tree node holds, so the tree splits) running east along the
 * 38th parallel for about 3.4 km.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    private static final int N = 40;
    private static final double LAT = 38.0, LON0 = 23.0, DLON = 0.001;

    private Navigator makeNavigator() {
        Route route = new Route();
        route.addPoint(new Route.ControlPoint(LAT, LON0));
        Route.Segment seg = route.addPoint(new Route.ControlPoint(LAT, LON0 + (N - 1) * DLON));
        for ( int i = 0; i < N; i++ )
            seg.routePts.add(new GeoPoint(LAT, LON0 + i * DLON));

        return new Navigator(Navigator.createNavigationData(route));
    }

    @Test
    public void distanceToTheNearestSegment() {
        Navigator navigator = makeNavigator();

        // 0.0009 degrees of latitude north of the 26th point: about 100 m off the route.
        GeoPoint start = new GeoPoint(LAT, LON0);
        GeoPoint onRoute = new GeoPoint(LAT, LON0 + 25.5 * DLON);
        Navigator.Measurements m = navigator.query(LAT + 0.0009, LON0 + 25.5 * DLON);

        assertEquals(100, m.distanceToTrack, 1);
        assertEquals(start.distanceToAsDouble(onRoute), m.distanceFromStart, 5);
        assertFalse(m.destinationReached);
    }

    @Test
    public void theEndOfTheRouteIsTheDestination() {
        Navigator navigator = makeNavigator();

        Navigator.Measurements m = navigator.query(LAT, LON0 + (N - 1) * DLON);

        assertEquals(0, m.distanceToTrack, 0.5);
        assertTrue(m.destinationReached);
    }

    @Test
    public void farFromTheRouteTheDistanceIsToItsStart() {
        Navigator navigator = makeNavigator();

        // 2 km south: no segment within the 250 m search window.
        GeoPoint position = new GeoPoint(LAT - 0.018, LON0 + 10 * DLON);
        Navigator.Measurements m = navigator.query(position.getLatitude(), position.getLongitude());

        assertEquals(position.distanceToAsDouble(new GeoPoint(LAT, LON0)), m.distanceToTrack, 10);
        assertEquals(0, m.distanceFromStart, 0);
    }

    @Test
    public void farFromTheRouteTheDistanceToTargetIncludesTheRoute() {
        Navigator navigator = makeNavigator();

        Navigator.Measurements m = navigator.query(LAT - 0.018, LON0 + 10 * DLON);

        // to the start, then the whole route to its end
        double routeLength = new GeoPoint(LAT, LON0).distanceToAsDouble(new GeoPoint(LAT, LON0 + (N - 1) * DLON));
        assertEquals(m.distanceToTrack + routeLength, m.distanceToTarget, 20);
    }
}
