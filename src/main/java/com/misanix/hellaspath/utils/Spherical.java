package com.misanix.hellaspath.utils;

import org.osmdroid.util.GeoPoint;

/**
 * Geometry on the sphere.
 */
public class Spherical {

    /**
     * The point at the given fraction of the great circle arc from one point to the other: 0 gives
     * from, 1 gives to, 0.5 the point halfway, equally far from both. The altitude is interpolated
     * linearly. Points closer than about 6 m are interpolated linearly in latitude and longitude.
     */
    public static GeoPoint interpolate(GeoPoint from, GeoPoint to, double fraction) {
        double fromLat = Math.toRadians(from.getLatitude());
        double fromLon = Math.toRadians(from.getLongitude());
        double toLat = Math.toRadians(to.getLatitude());
        double toLon = Math.toRadians(to.getLongitude());
        double altitude = from.getAltitude() + fraction * (to.getAltitude() - from.getAltitude());

        // Central angle between the points by the haversine formula.
        double h = Math.pow(Math.sin((toLat - fromLat) / 2), 2)
                + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin((toLon - fromLon) / 2), 2);
        double angle = 2 * Math.asin(Math.sqrt(Math.min(1.0, h)));
        double sinAngle = Math.sin(angle);

        if ( sinAngle < 1e-6 ) {
            return new GeoPoint(from.getLatitude() + fraction * (to.getLatitude() - from.getLatitude()),
                    from.getLongitude() + fraction * (to.getLongitude() - from.getLongitude()), altitude);
        }

        // Weights of the two unit vectors on the arc.
        double a = Math.sin((1 - fraction) * angle) / sinAngle;
        double b = Math.sin(fraction * angle) / sinAngle;

        double x = a * Math.cos(fromLat) * Math.cos(fromLon) + b * Math.cos(toLat) * Math.cos(toLon);
        double y = a * Math.cos(fromLat) * Math.sin(fromLon) + b * Math.cos(toLat) * Math.sin(toLon);
        double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

        double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
        double lon = Math.atan2(y, x);

        return new GeoPoint(Math.toDegrees(lat), Math.toDegrees(lon), altitude);
    }
}
