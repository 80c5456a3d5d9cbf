package com.misanix.hellaspath.model;

import java.util.List;

/** Contains the drawing style and the points of a track.
 */


public class TrackData {

    public List<TrackPoint> trackPoints;
    /**
     * Style used to draw trackPoints.
     */
    public LineStyle lineStyle ;

}
