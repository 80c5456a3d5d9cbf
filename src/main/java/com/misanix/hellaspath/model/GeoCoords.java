/*
 * Three float coordinates, X, Y and Z.
 */
package com.misanix.hellaspath.model;

public class GeoCoords {

    public GeoCoords(float x, float y, float z) {
        X = x ; Y = y; Z = z ;
    }
    public float X, Y, Z;
}
