/*
 * Base for map track providers: each subclass returns the tracks to draw for a box and zoom.
 * getDataTimestamp defaults to 0 unless a subclass overrides it. A static helper computes the
 * bounding box of a point list.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public abstract class TrackDataSource {

    private boolean visible = true;

    TrackDataSource(Context context) {
    }

    public abstract ArrayList<TrackData> fetchTrackData(BoundingBox bb, double zoom);

    /**
     * Returns null for a null or empty list. Example: points (37.9, 23.7) and (38.2, 23.5) give
     * north 38.2, east 23.7, south 37.9 and west 23.5.
     */
    public static BoundingBox computeBoundingBox(ArrayList<TrackPoint> track) {
        if ( track == null || track.isEmpty() ) return null;

        // Starting from the infinities lets the first point set all four limits.
        double minLat = Double.POSITIVE_INFINITY,
                maxLat = Double.NEGATIVE_INFINITY,
                minLon = Double.POSITIVE_INFINITY,
                maxLon = Double.NEGATIVE_INFINITY;


        for(TrackPoint pt: track) {
                double lat = pt.lat;
                double lon = pt.lon;

                minLat = Math.min(minLat, lat);
                minLon = Math.min(minLon, lon);
                maxLat = Math.max(maxLat, lat);
                maxLon = Math.max(maxLon, lon);
        }

        // osmdroid's BoundingBox constructor takes north, east, south, west in that order.
        return new BoundingBox(maxLat, maxLon, minLat, minLon);
    }

    public long getDataTimestamp() { return 0; }
}
