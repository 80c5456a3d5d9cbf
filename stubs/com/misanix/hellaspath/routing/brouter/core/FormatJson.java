// Plain stand-in for the BRouter routing engine's FormatJson: writes a track as the GeoJSON that
// routing/BRouterEngine parses.
package com.misanix.hellaspath.routing.brouter.core;

import java.util.Locale;

public class FormatJson {

    public FormatJson(RoutingContext rc) {
    }

    /**
     * A FeatureCollection: feature 0 is the track, a LineString of [lon, lat, elevation] with its
     * length in the properties; with exportWaypoints, one Point feature [lon, lat] per waypoint
     * follows, with its name.
     */
    public String format(OsmTrack t) {
        StringBuilder sb = new StringBuilder();

        sb.append("{\n  \"type\": \"FeatureCollection\",\n  \"features\": [\n");
        sb.append("    {\n      \"type\": \"Feature\",\n");
        sb.append("      \"properties\": {\n");
        sb.append("        \"track-length\": ").append(t.distance).append("\n");
        sb.append("      },\n");
        sb.append("      \"geometry\": {\n        \"type\": \"LineString\",\n        \"coordinates\": [\n");
        for (int i = 0; i < t.nodes.size(); i++) {
            OsmNodeNamed n = t.nodes.get(i);
            sb.append(String.format(Locale.ROOT, "          [%.6f, %.6f, %.1f]", n.lon, n.lat, n.elev));
            sb.append(i < t.nodes.size() - 1 ? ",\n" : "\n");
        }
        sb.append("        ]\n      }\n    }");

        if (t.exportWaypoints) {
            for (OsmNodeNamed wp : t.waypoints) {
                sb.append(",\n    {\n      \"type\": \"Feature\",\n");
                sb.append("      \"properties\": {\n        \"name\": \"").append(wp.name).append("\"\n      },\n");
                sb.append("      \"geometry\": {\n        \"type\": \"Point\",\n");
                sb.append(String.format(Locale.ROOT, "        \"coordinates\": [%.6f, %.6f]\n", wp.lon, wp.lat));
                sb.append("      }\n    }");
            }
        }

        sb.append("\n  ]\n}\n");
        return sb.toString();
    }
}
