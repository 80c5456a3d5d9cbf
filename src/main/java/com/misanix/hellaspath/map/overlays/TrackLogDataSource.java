/*
 * Supplies the current track log, which is database track id -1, to the map overlay as a single
 * TrackData. Every fetch and every append reloads all points from TrackLogDatabase and recomputes
 * a bounding box from them. When that box does not overlap the view, nothing is returned. The
 * points list, the box and the load step are all used under a lock on the instance. addPoint
 * appends to the freshly loaded list and widens the box by one point, and clear drops the list.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class TrackLogDataSource extends TrackDataSource {

    private TrackLogDatabase db ;
    private TrackDrawOptionsFactory drawFactory;
    /**
     * Stays null until a non-empty list has been loaded, and fetchTrackData returns nothing while
     * it is null.
     */
    private BoundingBox boundingBox ;
    private ArrayList<TrackPoint> points;

    public TrackLogDataSource(Context ctx) {
        super(ctx);
        this.db = TrackLogDatabase.getInstance(ctx);
        drawFactory = TrackDrawOptionsFactory.getInstance(ctx);
    }

    /**
     * Scans every point for min and max latitude and longitude. For example, points (38.0, 23.7)
     * and (37.9, 23.8) give north 38.0, east 23.8, south 37.9 and west 23.7. A null or empty list
     * leaves the previous box unchanged.
     */
    private void computeBoundingBox() {
        synchronized (this) {
            if (points == null || points.isEmpty())
                return;

            double minLat = Double.POSITIVE_INFINITY, minLon = Double.POSITIVE_INFINITY;
            double maxLat = Double.NEGATIVE_INFINITY, maxLon = Double.NEGATIVE_INFINITY;

            for (TrackPoint pt : points) {
                double lat = pt.lat;
                double lon = pt.lon;
                minLat = Math.min(minLat, lat);
                minLon = Math.min(minLon, lon);
                maxLat = Math.max(maxLat, lat);
                maxLon = Math.max(maxLon, lon);
            }

            // The osmdroid BoundingBox constructor takes north, east, south, west in that order.
            boundingBox = new BoundingBox(maxLat, maxLon, minLat, minLon);
        }
    }

    /**
     * Only the list is dropped; boundingBox keeps its last value.
     */
    public void clear() {
        synchronized ( this ) {
            if ( points != null ) {
                points.clear();
                points = null;
            }
        }
    }

    /**
     * Returns at most one TrackData. An empty list comes back when no box exists yet or when the
     * box does not overlap the view at this zoom.
     */
    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bbox, double zoomLevel) {
        ArrayList<TrackPoint> loaded ;
        synchronized (this) {
            loadPoints();
            // The list is captured inside the lock, so the list handed out is the same one the box
            // was just computed from.
            loaded = points ;

            // dont return anything if track is not visible

            if (boundingBox == null || !boundingBox.overlaps(bbox, zoomLevel))
                return new ArrayList<>();
        }

        TrackData data = new TrackData() ;

        data.trackPoints = loaded ;
        // Uses the same -1 id as the points, so the line style belongs to the current log.
        data.lineStyle = db.getTrackLineStyle(-1) ;

        ArrayList<TrackData> result = new ArrayList<>() ;
        result.add(data) ;

        return result ;
    }


    /**
     * Takes no lock of its own, so every caller holds the instance lock. It replaces the list
     * wholesale and then recomputes the box.
     */
    private void loadPoints() {
        points = db.getTrackPoints(-1);
        computeBoundingBox() ;

    }

    public void addPoint(double lat, double lon, long time, double elevation, int segment) {
        synchronized (this) {
            loadPoints() ;

            points.add(new TrackPoint(lat, lon, time, elevation, segment)) ;

            // A new point becomes a zero-size box, and concat grows the existing box just enough
            // to include it.
            if ( boundingBox == null )
                boundingBox = new BoundingBox(lat, lon, lat, lon) ;
            else boundingBox = boundingBox.concat(new BoundingBox(lat, lon, lat, lon)) ;
        }

    }
}
