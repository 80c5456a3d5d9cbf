// Plain stand-in for the BRouter routing engine's RoutingParamCollector: reads the waypoint list
// of a request.
package com.misanix.hellaspath.routing.brouter.core;

import java.util.ArrayList;
import java.util.List;

public class RoutingParamCollector {

    /**
     * Reads "lon,lat|lon,lat|...". The first waypoint is named "from", the last "to" and those
     * between "via1", "via2" and so on. An empty list gives null.
     */
    public List<OsmNodeNamed> getWayPointList(String coords) {

        if (coords == null || coords.isEmpty()) return null;

        String[] pairs = coords.split("\\|");
        List<OsmNodeNamed> waypoints = new ArrayList<>();

        for (int i = 0; i < pairs.length; i++) {
            String[] lonLat = pairs[i].split(",");
            String name = i == 0 ? "from" : i == pairs.length - 1 ? "to" : "via" + i;
            waypoints.add(new OsmNodeNamed(name, Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])));
        }

        return waypoints;
    }
}
