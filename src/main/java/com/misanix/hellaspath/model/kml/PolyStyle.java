/*
 * Polygon color style whose outline and fill flags both start true.
 */
package com.misanix.hellaspath.model.kml;

public class PolyStyle extends ColorStyle {

    /**
     * Constructor
     */
    PolyStyle() {
    }


    public boolean drawOutline = true ;
    public boolean drawFill = true ;
}
