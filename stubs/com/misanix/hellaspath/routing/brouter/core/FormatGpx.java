// Plain stand-in for the BRouter routing engine's FormatGpx: writes a track as GPX 1.1, in the
// form storage/GPXImporter reads.
package com.misanix.hellaspath.routing.brouter.core;

import java.util.Locale;

public class FormatGpx {

    public FormatGpx(RoutingContext rc) {
    }

    /**
     * With exportWaypoints, one named wpt per waypoint, then one trk with one trkseg holding the
     * track's points with their elevations.
     */
    public String format(OsmTrack t) {
        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"BRouter\">\n");

        if (t.exportWaypoints) {
            for (OsmNodeNamed wp : t.waypoints) {
                sb.append(String.format(Locale.ROOT, " <wpt lon=\"%.6f\" lat=\"%.6f\">\n", wp.lon, wp.lat));
                sb.append("  <name>").append(wp.name).append("</name>\n");
                sb.append(" </wpt>\n");
            }
        }

        sb.append(" <trk>\n  <trkseg>\n");
        for (OsmNodeNamed n : t.nodes) {
            sb.append(String.format(Locale.ROOT, "   <trkpt lon=\"%.6f\" lat=\"%.6f\"><ele>%.1f</ele></trkpt>\n", n.lon, n.lat, n.elev));
        }
        sb.append("  </trkseg>\n </trk>\n</gpx>\n");

        return sb.toString();
    }
}
