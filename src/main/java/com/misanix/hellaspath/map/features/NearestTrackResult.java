/*
 * Result tagged "track" carrying a track id and a point; getCoords builds a new GeoPoint from the
 * public latitude and longitude on every call, so later changes to them show up.
 */
package com.misanix.hellaspath.map.features;

import org.osmdroid.util.GeoPoint;

public class NearestTrackResult extends SpatialQueryResult {

    public long id;
    public double lat, lon;

    public NearestTrackResult(long id, double lat, double lon) {
        super("track");
        this.id = id; this.lat = lat; this.lon = lon;
    }

    @Override
    public GeoPoint getCoords() {
        return new GeoPoint(lat, lon);
    }


}
