/*
 * Spatial query result of kind "track" that holds a track id and the matched point in public
 * fields.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.GeoPoint;

public class NearestTrackResult extends SpatialQueryResult {

    public double lat, lon ;

    public long id ;

    public NearestTrackResult(long id, double lat, double lon) {
        super("track");
        this.id = id ;
        this.lat = lat ;
        this.lon = lon ;
    }

    /**
     * Returns a new GeoPoint on each call, built from the current lat and lon.
     */
    @Override
    GeoPoint getCoords() { return new GeoPoint(lat, lon); }
}
