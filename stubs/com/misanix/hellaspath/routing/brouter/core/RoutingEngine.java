// Plain stand-in for the BRouter routing engine's RoutingEngine. It reads no segment data (the
// .rd5 tiles in the segments folder): the track it finds joins the waypoints in straight lines,
// with great-circle distances and no elevation data (0 m).
package com.misanix.hellaspath.routing.brouter.core;

import java.io.File;
import java.util.List;

public class RoutingEngine {

    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * Quiet: no log output. The stand-in writes none in any case.
     */
    public boolean quite;

    private final List<OsmNodeNamed> waypoints;
    private final RoutingContext rc;

    private String errorMessage;
    private OsmTrack foundTrack;

    /**
     * outfileBase and logfileBase name files to write the track and a log to; null writes none,
     * and the stand-in writes none. segmentDir holds the segment data, which the stand-in does
     * not read. engineMode 0 routes between the waypoints.
     */
    public RoutingEngine(String outfileBase, String logfileBase, File segmentDir,
                         List<OsmNodeNamed> waypoints, RoutingContext rc, int engineMode) {
        this.waypoints = waypoints;
        this.rc = rc;
    }

    /**
     * Finds the track, or sets the error message. maxRunningTime (ms, 0 for no limit) never
     * matters for straight lines.
     */
    public void doRun(long maxRunningTime) {

        if (waypoints.size() < 2) {
            errorMessage = "at least two waypoints are needed";
            return;
        }

        OsmTrack track = new OsmTrack();
        double distance = 0;

        for (int i = 0; i < waypoints.size(); i++) {
            OsmNodeNamed wp = waypoints.get(i);
            if (i > 0) {
                OsmNodeNamed prev = waypoints.get(i - 1);
                distance += greatCircleDistance(prev.lat, prev.lon, wp.lat, wp.lon);
            }
            track.nodes.add(new OsmNodeNamed(null, wp.lon, wp.lat));
        }

        track.distance = (int) Math.round(distance);
        track.waypoints.addAll(waypoints);
        track.exportWaypoints = rc.exportWaypoints;

        foundTrack = track;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public OsmTrack getFoundTrack() {
        return foundTrack;
    }

    /**
     * Haversine distance in metres.
     */
    static double greatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
