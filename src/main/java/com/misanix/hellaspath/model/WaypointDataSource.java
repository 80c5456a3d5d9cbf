/*
 * Source of waypoints inside a latitude/longitude box, plus a marker style for each waypoint.
 */
package com.misanix.hellaspath.model;

import java.util.List;

public interface WaypointDataSource {

    MarkerStyle getMarkerStyle(long index) ;
    List<WayPoint> fetch(double latSouth, double lonWest, double latNorth, double lonEast) ;
}
