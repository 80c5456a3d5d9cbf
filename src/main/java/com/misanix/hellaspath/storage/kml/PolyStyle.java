/*
 * Polygon color style whose two flags, both on by default, choose whether the outline and the fill
 * are drawn.
 */
package com.misanix.hellaspath.storage.kml;

public class PolyStyle extends com.misanix.hellaspath.storage.kml.ColorStyle {

    PolyStyle() { drawOutline = true; drawFill = true;}

    public boolean drawOutline ;
    public boolean drawFill ;
}
