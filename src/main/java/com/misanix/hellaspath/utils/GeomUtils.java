/*
 * Derives an osmdroid BoundingBox from WKT POLYGON text by reading the coordinate pairs between
 * the first "((" and "))" as longitude then latitude, and keeping each axis's minimum and maximum.
 * Null, non-POLYGON or unparsable input yields null.
 */
package com.misanix.hellaspath.utils;

import android.util.Log;

import org.osmdroid.util.BoundingBox;

public class GeomUtils {

    public static BoundingBox fromWKT(String wkt) {
        if (wkt == null || !wkt.toUpperCase().startsWith("POLYGON"))
            return null;

        try {
            // Simple POLYGON parser for ((x y, x y, ...))
            String raw = wkt.substring(wkt.indexOf("((") + 2, wkt.indexOf("))"));
            String[] pairs = raw.split(",");

            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;

            for (String pair : pairs) {
                String[] coords = pair.trim().split("\\s+");
                // Pairs with fewer than two numbers are skipped rather than failing the parse.
                if (coords.length < 2) continue;

                double lon = Double.parseDouble(coords[0]);
                double lat = Double.parseDouble(coords[1]);

                if (lat < minLat) minLat = lat;
                if (lat > maxLat) maxLat = lat;
                if (lon < minLon) minLon = lon;
                if (lon > maxLon) maxLon = lon;
            }

            // The constructor takes north, east, south, west, hence max lat, max lon, min lat, min
            // lon.
            return new BoundingBox(maxLat, maxLon, minLat, minLon);
        } catch (Exception e) {
            Log.e("GeomUtils", "Error parsing WKT: " + e.getMessage());
            return null;
        }
    }
}
