/*
 * Groups a POIIcon, a LabelStyle and an icon size; the constructor takes them in icon, size, label
 * order.
 */
package com.misanix.hellaspath.model;

public class POIMarkerStyle {
    public POIIcon icon ;
    public LabelStyle label ;
    public float iconSize ;

    public POIMarkerStyle(POIIcon icon, float iconSize, LabelStyle label) {
        this.icon = icon ;
        this.label = label ;
        this.iconSize = iconSize ;
    }

}
