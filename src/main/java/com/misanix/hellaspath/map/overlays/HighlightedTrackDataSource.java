/*
 * Feeds a single recorded track, chosen by id, to the track drawing layer with the same
 * yellow-on-black dashed highlight style used for routes. setTrackId loads the points from the
 * track log database and computes their bounding box with Track.computeBoundingBox. fetchTrackData
 * hands the stored points back only when that box overlaps the requested area.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Color;

import com.misanix.hellaspath.model.ColorRef;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class HighlightedTrackDataSource extends TrackDataSource {

    private TrackLogDatabase db;
    private Long trackId;
    private LineStyle style;
    private ArrayList<TrackPoint> track = null;
    private BoundingBox box;

    public HighlightedTrackDataSource(Context ctx) {
        super(ctx);
        db = TrackLogDatabase.getInstance(ctx);
        style = new LineStyle();

        style.lineFront = new LineStyle.Line();
        style.lineFront.color = new ColorRef(Color.YELLOW);
        style.lineFront.width = 5;
        style.lineFront.dashPattern = LineStyle.DASH_PATTERN_DEFAULT;

        style.lineBack = new LineStyle.Line();
        style.lineBack.color = new ColorRef(Color.BLACK);
        style.lineBack.width = 6;

        style.arrow = new LineStyle.Arrow();
        style.arrow.color = new ColorRef(Color.BLACK);
        style.arrow.width = 2;
        style.arrow.offset = 0;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
        // A null id keeps the old points and box, but fetchTrackData returns an empty list until a
        // non-null id is set.
        if ( this.trackId != null ) {
            track = db.getTrackPoints(trackId);
            // The box is derived from the loaded points rather than read from storage, so it is
            // computed once here and not on each fetch.
            box = Track.computeBoundingBox(track);
        }
    }


    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox box, double zoom) {
        ArrayList<TrackData> tracks = new ArrayList<>();
        // The zoom is passed with the stored box to BoundingBox.overlaps; the result holds at most
        // one entry, which shares the stored point list.
        if (trackId != null && track != null && this.box != null && box.overlaps(this.box, zoom)) {
            TrackData data = new TrackData();
            data.trackPoints = track;
            data.lineStyle = style;
            tracks.add(data);
        }
        return tracks;
    }

}
