/*
 * Wraps one map POI as a query result tagged "map-poi"; its position and name come from the POI,
 * which starts empty so callers can fill it after construction.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.model.MapPOI;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.util.GeoPoint;

public class MapPOIResult extends SpatialQueryResult {
    public MapPOI poi = new MapPOI();

    public MapPOIResult() {
        super("map-poi");
    }

    @Override
    public GeoPoint getCoords() {
        return poi.coords;
    }

    @Override
    public boolean hasName() {
        // A null or empty name counts as having no name.
        return !StringUtils.isEmpty(poi.name);
    }

}
