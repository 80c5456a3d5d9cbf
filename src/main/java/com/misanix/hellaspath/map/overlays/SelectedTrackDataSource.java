/*
 * Supplies the points of one recorded track from the track log database. It loads them once,
 * derives their bounding box from the points themselves, and returns them with the track's current
 * line style only when that box overlaps the view.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class SelectedTrackDataSource extends TrackDataSource {

    private long trackId;
    private ArrayList<TrackPoint> track = null;
    private BoundingBox box;
    private TrackLogDatabase db;

    public SelectedTrackDataSource(Context context, long trackId) {
        super(context);
        db = TrackLogDatabase.getInstance(context);
        this.trackId = trackId;
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bb, double zoom) {
        ArrayList<TrackData> tracks = new ArrayList<>();

        if ( track == null ) {
            track = db.getTrackPoints(trackId);
            // Unlike routes, the box comes from the loaded points rather than from stored extents.
            box = Track.computeBoundingBox(track);
        }

        TrackData trk = new TrackData();
        trk.trackPoints = track;
        // The style is read on every call, so changes apply on the next fetch.
        trk.lineStyle = db.getTrackLineStyle(trackId);

        if ( box != null && bb.overlaps(box, zoom)) tracks.add(trk);

        return tracks;
    }

}
