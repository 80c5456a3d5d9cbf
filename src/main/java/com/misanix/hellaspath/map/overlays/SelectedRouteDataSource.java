/*
 * Supplies the geometry of one chosen route. The first fetch loads its coordinates and stored
 * extents from the route database and keeps them. Every call wraps them in a new TrackData with
 * the current line style and returns it only when the extents overlap the view.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class SelectedRouteDataSource extends TrackDataSource {

    private long trackId;
    private ArrayList<TrackPoint> track = null;
    private BoundingBox box;
    private RouteDatabase db;
    private RouteDisplayManager mgr;

    public SelectedRouteDataSource(Context context, long routeId) {
        super(context);
        db = RouteDatabase.getInstance(context);
        mgr = RouteDisplayManager.getInstance(context);
        trackId = routeId;
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bb, double zoom) {
        ArrayList<TrackData> tracks = new ArrayList<>();

        // Loading is retried while track is still null, so a failed load is attempted again on the
        // next fetch. If the extents come back null, nothing is ever returned.
        if ( track == null ) {
            track = db.getTrackCoords(trackId);
            box = db.getTrackExtents(trackId);
        }

        TrackData trk = new TrackData();
        trk.trackPoints = track;
        // The style is looked up on every call, so a style change shows on the next fetch.
        trk.lineStyle = mgr.getLineStyle(trackId);

        if ( box != null && bb.overlaps(box, zoom)) tracks.add(trk);

        return tracks;
    }

}
