/*
 * Feeds a single route, chosen by id, to the track drawing layer with a fixed yellow-on-black
 * dashed highlight style. setTrackId loads the route's points and bounding box from the route
 * database once. fetchTrackData then only checks that stored box against the requested area, so it
 * returns nothing until setTrackId has been called with an id.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Color;

import com.misanix.hellaspath.model.ColorRef;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class HighlightedRouteDataSource extends TrackDataSource {

    private RouteDatabase db;
    private Long trackId;
    private LineStyle style;
    private ArrayList<TrackPoint> track = null;
    private BoundingBox box;

    public HighlightedRouteDataSource(Context ctx) {
        super(ctx);
        db = RouteDatabase.getInstance(ctx);

        // A 5-wide yellow dashed line over a 6-wide black line leaves a thin dark edge around the
        // highlight, plus black direction arrows.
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
        // A null id replaces only the id; the previous points and box stay, but fetchTrackData
        // returns nothing while the id is null.
        if ( this.trackId != null ) {
            track = db.getTrackCoords(trackId);
            box = db.getRouteBox(this.trackId);
        }
    }


    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox box, double zoom) {
        ArrayList<TrackData> tracks = new ArrayList<>();
        // The result is either empty or holds exactly one entry that shares the stored point list.
        if (trackId != null && track != null && this.box != null && box.overlaps(this.box, zoom)) {
            TrackData data = new TrackData();
            data.trackPoints = track;
            data.lineStyle = style;
            tracks.add(data);
        }
        return tracks;
    }
}
