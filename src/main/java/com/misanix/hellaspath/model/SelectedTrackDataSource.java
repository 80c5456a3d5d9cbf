/*
 * Track data source for one recorded track. It loads the track's points from TrackLogDatabase on
 * the first fetch and computes their bounding box itself. It returns the track with its current
 * line style only when the requested box overlaps that box.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class SelectedTrackDataSource extends TrackDataSource {

    private TrackLogDatabase db ;
    private  ArrayList<TrackPoint> track = null;
    private long trackId;
    private BoundingBox box;

    public SelectedTrackDataSource(Context context, long trackId) {
        super(context);
        db = TrackLogDatabase.getInstance(context);

        this.trackId = trackId;
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bbox, double segmentThreshold) {

        ArrayList<TrackData> tracks = new ArrayList<>();

        if ( track == null ) {
            track = db.getTrackPoints(trackId);
            // The extent is derived from the points rather than read from the database.
            box = Track.computeBoundingBox(track);

        }

        TrackData data = new TrackData();
        data.trackPoints = track;
        // Read on every call, so style changes apply without reloading the points.
        data.lineStyle = db.getTrackLineStyle(trackId);

        if ( box != null ) {
            if (bbox.overlaps(box, segmentThreshold)) {
                tracks.add(data);
            }
        }

        return tracks;

    }
}
