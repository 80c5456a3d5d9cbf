/*
 * Serves the points stored under track id -1 in TrackLogDatabase as one drawable track, and keeps
 * a bounding box around them so map queries outside it get nothing. fetchTrackData and addPoint
 * both reload the points from the database first, under the object's lock, which also rebuilds the
 * box before it is used. addPoint then appends the new point in memory and grows the box to
 * include it.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import com.misanix.hellaspath.overlays.TrackDrawOptionsFactory;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class TrackLogDataSource extends TrackDataSource {


    private TrackDrawOptionsFactory drawFactory;
    private BoundingBox boundingBox = null;
    private ArrayList<TrackPoint> points = null;
    private TrackLogDatabase db;



    public TrackLogDataSource(Context context) {
        super(context);

        db = TrackLogDatabase.getInstance(context);
        drawFactory = TrackDrawOptionsFactory.getInstance(context);
    }


    /**
     * Scans every point for the minimum and maximum latitude and longitude; with no points it
     * returns early and leaves any earlier box in place.
     */
    private void computeBoundingBox() {
        synchronized (this) {
            if (points == null || points.isEmpty()) return;

            double north = Double.NEGATIVE_INFINITY;
            double east = Double.NEGATIVE_INFINITY;

            double south = Double.POSITIVE_INFINITY;
            double west = Double.POSITIVE_INFINITY;

            for (TrackPoint pt : points) {
                double lat = pt.lat;
                double lon = pt.lon;

                south = Math.min(south, lat);
                west = Math.min(west, lon);

                north = Math.max(north, lat);
                east = Math.max(east, lon);
            }

            boundingBox = new BoundingBox(north, east, south, west);
        }
    }

    public void clear() {
        if ( points != null ) {
            synchronized (points) {
                if (points != null) {
                    points.clear();
                    points = null;
                }
            }
        }
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox boundingBox, double tolerance) {
        synchronized (this) {
            loadPoints();

            // The whole track comes back as a single entry only when its box overlaps the
            // requested one within the tolerance; otherwise the list is empty, which is also the
            // result while no box has been computed yet.
            if ( this.boundingBox != null && this.boundingBox.overlaps(boundingBox, tolerance) ) {
                TrackData data = new TrackData();
                data.trackPoints = points;
                data.lineStyle = db.getTrackLineStyle(-1L);

                ArrayList<TrackData> list = new ArrayList<>();
                list.add(data);

                return list;
            }

            return new ArrayList<>();
        }
    }


    private void loadPoints() {

        points =  db.getTrackPoints(-1L);
        computeBoundingBox();

    }

    public void addPoint(double lat, double lon, long time, double alt, int type) {

        synchronized (this) {
            loadPoints();

            points.add(new TrackPoint(lat, lon, time, alt, type));

            // A one-point box (north = south = lat, east = west = lon) starts or extends the box,
            // so the new point is covered without rescanning the list.
            if ( boundingBox == null )
                boundingBox = new BoundingBox(lat, lon, lat, lon);
            else {
                boundingBox = boundingBox.concat(new BoundingBox(lat, lon, lat, lon));
            }
        }
    }
}
