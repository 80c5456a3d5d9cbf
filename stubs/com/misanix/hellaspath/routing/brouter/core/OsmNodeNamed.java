// Plain stand-in for the BRouter routing engine's OsmNodeNamed (a named node: a waypoint of the
// request or a point of the found track), with only what routing/BRouterEngine needs.
package com.misanix.hellaspath.routing.brouter.core;

public class OsmNodeNamed {

    public String name;
    public double lon, lat;

    /**
     * Metres. 0 where there is no elevation data.
     */
    public double elev;

    public OsmNodeNamed(String name, double lon, double lat) {
        this.name = name;
        this.lon = lon;
        this.lat = lat;
    }
}
