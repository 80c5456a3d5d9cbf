/*
 * Groups several results under the tag "multi"; having no single position or name, it reports null
 * coordinates and no name.
 */
package com.misanix.hellaspath.map.features;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MultiFeaturesResult extends SpatialQueryResult {

    /**
     * Holds the list passed in, as given.
     */
    public List<SpatialQueryResult> results;

    public MultiFeaturesResult(List<SpatialQueryResult> results) {
        super("multi");
        this.results = results;
    }

    @Override
    public GeoPoint getCoords() {
        return null;
    }

    @Override
    public boolean hasName() {
        return false;
    }



}
