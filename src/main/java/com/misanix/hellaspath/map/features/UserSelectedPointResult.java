/*
 * Carries a map point picked by the user, with an altitude that may be null, as a "clicked"
 * spatial query result located at that point.
 */
package com.misanix.hellaspath.map.features;

import org.osmdroid.util.GeoPoint;

/**
 * Data object representing a user selected point
 */

public class UserSelectedPointResult extends SpatialQueryResult {

    public UserSelectedPointResult(GeoPoint coords, Double alt) {
        super("clicked");
        this.coords = coords;
        this.alt = alt;
    }

    public GeoPoint coords;
    public Double alt;

    @Override
    public GeoPoint getCoords() {
        return coords;
    }
}
