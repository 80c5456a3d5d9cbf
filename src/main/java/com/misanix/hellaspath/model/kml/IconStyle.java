/*
 * Icon styling that adds an image reference, scale, heading and an anchor that starts at the image
 * centre.
 */
package com.misanix.hellaspath.model.kml;

public class IconStyle extends ColorStyle {
    public String href;     //image href
    public float scale = 1.0f;
    public float heading = 0.0f;
    public HotSpot hotSpot = new HotSpot();

}
