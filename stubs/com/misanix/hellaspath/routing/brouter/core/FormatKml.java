// Plain stand-in for the BRouter routing engine's FormatKml: writes a track as KML 2.2.
package com.misanix.hellaspath.routing.brouter.core;

import java.util.Locale;

public class FormatKml {

    public FormatKml(RoutingContext rc) {
    }

    /**
     * One Document: a Placemark with the track as a LineString of lon,lat,elevation, then, with
     * exportWaypoints, a named Point Placemark per waypoint.
     */
    public String format(OsmTrack t) {
        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n <Document>\n");
        sb.append("  <Placemark>\n   <LineString>\n    <coordinates>\n");
        for (OsmNodeNamed n : t.nodes) {
            sb.append(String.format(Locale.ROOT, "     %.6f,%.6f,%.1f\n", n.lon, n.lat, n.elev));
        }
        sb.append("    </coordinates>\n   </LineString>\n  </Placemark>\n");

        if (t.exportWaypoints) {
            for (OsmNodeNamed wp : t.waypoints) {
                sb.append("  <Placemark>\n   <name>").append(wp.name).append("</name>\n");
                sb.append(String.format(Locale.ROOT, "   <Point><coordinates>%.6f,%.6f</coordinates></Point>\n", wp.lon, wp.lat));
                sb.append("  </Placemark>\n");
            }
        }

        sb.append(" </Document>\n</kml>\n");
        return sb.toString();
    }
}
