/*
 * KML icon style: the inherited color plus scale, heading, image reference and a centred hot spot.
 */
package com.misanix.hellaspath.storage.kml;

public class IconStyle extends ColorStyle {
    public float scale = 1f;
    public float heading = 0f;
    public String href;
    public HotSpot hotSpot = new HotSpot();

}
