// Plain stand-in for the BRouter routing engine's OsmTrack: the route found, as the Format*
// classes write it.
package com.misanix.hellaspath.routing.brouter.core;

import java.util.ArrayList;
import java.util.List;

public class OsmTrack {

    /**
     * The track's points, in order.
     */
    public List<OsmNodeNamed> nodes = new ArrayList<>();

    /**
     * The request's waypoints, written after the track when exportWaypoints is set.
     */
    public List<OsmNodeNamed> waypoints = new ArrayList<>();

    public boolean exportWaypoints;

    /**
     * Length in metres along the track.
     */
    public int distance;
}
