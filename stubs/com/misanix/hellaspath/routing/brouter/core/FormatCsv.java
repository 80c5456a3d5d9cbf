// Plain stand-in for the BRouter routing engine's FormatCsv: writes a track's points as
// tab-separated values.
package com.misanix.hellaspath.routing.brouter.core;

import java.util.Locale;

public class FormatCsv {

    public FormatCsv(RoutingContext rc) {
    }

    /**
     * A header row, then one row per track point: longitude, latitude, elevation (m).
     */
    public String format(OsmTrack t) {
        StringBuilder sb = new StringBuilder();

        sb.append("Longitude\tLatitude\tElevation\n");
        for (OsmNodeNamed n : t.nodes) {
            sb.append(String.format(Locale.ROOT, "%.6f\t%.6f\t%.1f\n", n.lon, n.lat, n.elev));
        }

        return sb.toString();
    }
}
