package com.misanix.hellaspath.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/**
 * The handle in the middle of a straight route leg is halfway along the great circle between its
 * control points. Deleting an end point drops its leg.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteMidPointTest {

    private static Route.Segment leg(double lat1, double lon1, double lat2, double lon2) {
        Route route = new Route();
        route.addPoint(new Route.ControlPoint(lat1, lon1));
        return route.addPoint(new Route.ControlPoint(lat2, lon2));
    }

    @Test
    public void midPointIsOnTheGreatCircle() {
        // Along the 60th parallel the great circle bulges north: halfway between longitudes 0
        // and 90 it reaches atan(tan 60 / cos 45) = 67.79 degrees.
        Route.Segment seg = leg(60, 0, 60, 90);
        GeoPoint mid = seg.getMidPoint();

        assertEquals(67.7923, mid.getLatitude(), 1e-4);
        assertEquals(45, mid.getLongitude(), 1e-6);
        assertEquals(seg.length() / 2, mid.distanceToAsDouble(seg.p1), 1);
        assertEquals(seg.length() / 2, mid.distanceToAsDouble(seg.p2), 1);
    }

    @Test
    public void midPointOfAShortLeg() {
        Route.Segment seg = leg(38.0, 23.0, 38.01, 23.02);
        GeoPoint mid = seg.getMidPoint();

        assertEquals(38.005, mid.getLatitude(), 1e-5);
        assertEquals(23.01, mid.getLongitude(), 1e-5);
        assertEquals(mid.distanceToAsDouble(seg.p1), mid.distanceToAsDouble(seg.p2), 0.01);
    }

    @Test
    public void deletingEndPointsDropsTheirLegs() {
        Route route = new Route();
        Route.ControlPoint a = new Route.ControlPoint(38.0, 23.0);
        Route.ControlPoint b = new Route.ControlPoint(38.01, 23.01);
        Route.ControlPoint c = new Route.ControlPoint(38.02, 23.02);
        route.addPoint(a);
        route.addPoint(b);
        route.addPoint(c);

        route.selected = a;
        route.deleteSelected();
        List<TrackPoint> track = route.getTrack();
        assertEquals(2, track.size());
        assertEquals(38.01, track.get(0).lat, 1e-9);

        route.selected = c;
        route.deleteSelected();
        assertTrue(route.getTrack().isEmpty());

        // the last point left can be deleted too
        route.selected = b;
        route.deleteSelected();
        assertTrue(route.points.isEmpty());
    }
}
