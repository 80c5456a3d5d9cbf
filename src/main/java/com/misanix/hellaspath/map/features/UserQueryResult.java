/*
 * Wraps a UserLocationMsg as a spatial query result of kind "user", reporting the message's own
 * coords as its map position.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.UserLocationMsg;

import org.osmdroid.util.GeoPoint;

public class UserQueryResult extends SpatialQueryResult {

    public UserLocationMsg data;

    public UserQueryResult(UserLocationMsg d) {
        super("user");
        this.data = d;
    }

    @Override
    public GeoPoint getCoords() {
        return data.coords;
    }
}
