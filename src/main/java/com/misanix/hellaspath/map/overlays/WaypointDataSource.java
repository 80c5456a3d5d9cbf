/*
 * Base for waypoint providers. Subclasses fetch waypoints in a lat/lon box and give marker styles
 * by id, while this class holds at most one selected waypoint id.
 */
package com.misanix.hellaspath.map.overlays;

import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;

import java.util.List;

public abstract class WaypointDataSource {

    public Long selection = null ;

    public void setSelection(Long id) { selection = id ; }
    public boolean isSelected(long id) {
        // A null selection means nothing is selected, so the check fails before the Long is
        // unboxed and compared with id.
        return selection != null && selection == id ;
    }

    abstract List<WayPoint> fetch(double minLat, double minLon, double maxLat, double maxLon) ;

    abstract MarkerStyle getMarkerStyle(long id) ;
}
