package com.misanix.hellaspath.storage.kml;

import org.osmdroid.util.BoundingBox;

public class KmlPoint extends KmlGeometry {

    public KmlPoint(GeoPoint coord) {
        super(1);
        this.coord = coord;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // Argument order is north, east, south, west. A point gets a 2e-5 degree square, so its
        // extent is never zero.
        return new BoundingBox(coord.lat + offset, coord.lon + offset, coord.lat - offset, coord.lon - offset);
    }

    @Override
    public int computeDataPoints() {
        return 1;
    }

    static final double offset = 1e-5; // offset in degrees of bounding box - it should be a minimum of one meter
    public GeoPoint coord;
}
