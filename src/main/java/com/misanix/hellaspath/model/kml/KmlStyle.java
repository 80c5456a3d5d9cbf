/*
 * Groups the polygon, line, icon and label styles under an id; each starts as a default instance.
 */
package com.misanix.hellaspath.model.kml;

public class KmlStyle {

    public String id ;

    public PolyStyle polyStyle = new PolyStyle() ;
    public LineStyle lineStyle = new LineStyle() ;
    public IconStyle iconStyle = new IconStyle();
    public LabelStyle labelStyle = new LabelStyle() ;
}
