package com.misanix.hellaspath.storage.kml;

/**
 * Each sub-style starts with defaults, so callers can set fields without creating them first.
 */
public class KmlStyle {

    public String id ;  // id in document for the style node
    public PolyStyle polyStyle = new PolyStyle();
    public LineStyle lineStyle = new LineStyle();
    public IconStyle iconStyle = new IconStyle();
    public LabelStyle labelStyle = new LabelStyle();
}
