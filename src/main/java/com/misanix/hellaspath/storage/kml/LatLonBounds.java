package com.misanix.hellaspath.storage.kml;

/**
 * The edges of a GroundOverlay's LatLonBox in degrees: north, east, south and west.
 */
public class LatLonBounds {

    public double n, e, s, w;

}
