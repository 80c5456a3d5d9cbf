/*
 * Abstract supplier of TrackData for a map bounding box, with a static helper that computes the
 * box around a list of track points.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public abstract class TrackDataSource {

    TrackDataSource(Context ctx) {

    }

    /**
     * Starting at the infinities lets the first point set all four edges. A single point gives a
     * zero-size box, and null or empty input gives null.
     */
    public static BoundingBox computeBoundingBox(ArrayList<TrackPoint> points) {
        if ( points == null || points.isEmpty() ) return null ;
        double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;
        double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;

        for ( TrackPoint pt : points ) {
            double lat = pt.lat, lon = pt.lon;

            south = Math.min(south, lat); west = Math.min(west, lon);
            north = Math.max(north, lat); east = Math.max(east, lon);
        }

        BoundingBox bbox = new BoundingBox(north, east, south, west);

        return bbox ;
    }

    public abstract ArrayList<TrackData> fetchTrackData(BoundingBox bbox, double ratio) ;


    public long getDataTimestamp() { return 0; }

    private boolean visible = true ;
}
