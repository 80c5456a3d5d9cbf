/*
 * Builds SpatiaLite SQL fragments with literal coordinates in SRID 4326, taking latitude first but
 * writing longitude first as X; Locale.ROOT keeps a dot decimal separator.
 */
package com.misanix.hellaspath.storage;

import java.util.Locale;

public class SpatialDatabase {

    public static String circleMBR(double lat, double lon, double rad) {
        return String.format(Locale.ROOT, "BuildCircleMbr(%f, %f, %f, 4326)", lon, lat, rad);
    }

    public static String makePoint(double lat, double lon) {
        return String.format(Locale.ROOT, "MakePoint(%f, %f, 4326)", lon, lat);
    }

    /**
     * Arguments 20, 35, 30, 42 give BuildMbr(20.000000, 35.000000, 30.000000, 42.000000, 4326).
     */
    public static String buildMBR(double minLon, double minLat, double maxLon, double maxLat) {
        return String.format(Locale.ROOT, "BuildMbr(%f, %f, %f, %f, 4326)", minLon, minLat, maxLon, maxLat);
    }

}
