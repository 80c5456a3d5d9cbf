/*
 * Query result tagged "map" for a bare location; its coordinates are the query point itself.
 */
package com.misanix.hellaspath.map.features;

import org.osmdroid.util.GeoPoint;

public class MapPointResult extends SpatialQueryResult {


    public MapPointResult(GeoPoint query) {
        super("map");
        // The query field is inherited from SpatialQueryResult.
        this.query = query;
    }


    @Override
    public GeoPoint getCoords() {
        return query;
    }

}
