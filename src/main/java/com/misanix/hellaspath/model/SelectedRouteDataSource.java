/*
 * Track data source for one stored route. On the first fetch it loads the route's coordinates and
 * extent from RouteDatabase and caches them. Each fetch returns the route with its current line
 * style only when the requested box overlaps that extent, and otherwise returns an empty list.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class SelectedRouteDataSource extends TrackDataSource {

    private RouteDatabase db ;
    private RouteDisplayManager mgr;
    private  ArrayList<TrackPoint> track = null;
    private long trackId;
    private BoundingBox box;

    public SelectedRouteDataSource(Context context, long trackId) {
        super(context);
        db = RouteDatabase.getInstance(context);
        mgr = RouteDisplayManager.getInstance(context);
        this.trackId = trackId;
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bbox, double segmentThreshold) {

        ArrayList<TrackData> tracks = new ArrayList<>();

        // Loaded once; later changes to the route in the database are not picked up by this
        // instance.
        if ( track == null ) {
            track = db.getTrackCoords(trackId);
            box = db.getTrackExtents(trackId);
        }

        TrackData data = new TrackData();

        data.trackPoints = track;

        // The style is read on every call, so style changes show without reloading the
        // coordinates.
        data.lineStyle = mgr.getLineStyle(trackId);

        // A null extent always yields an empty list.
        if ( box != null ) {
            if (bbox.overlaps(box, segmentThreshold)) {
                tracks.add(data);
            }
        }

        return tracks;

    }
}
