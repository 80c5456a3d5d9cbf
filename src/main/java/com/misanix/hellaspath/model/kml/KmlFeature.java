/*
 * Base for every KML item, holding shared identity, text and display flags plus a numeric type tag
 * taken from the constants below. Subclasses fill the common fields from a parsed property map
 * through setProperties and supply their own point count and bounds.
 */
package com.misanix.hellaspath.model.kml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osmdroid.util.BoundingBox;

public abstract class KmlFeature {
    static final int PLACEMARK = 0 ;
    static final int FOLDER = 1 ;
    static final int GROUNDOVERLAY = 2 ;
    static final int DOCUMENT = 3 ;

    private static final long serialVersionUID = 3452089214720579609L;

    public long peristenceId;

    public int type;

    public String name;

    public String id;

    public String description;

    public String styleUri;

    /**
     * Both flags start true and keep that value until something sets them.
     */
    public boolean visibility = true;
    public boolean open = true;

    public HashMap<String, String> extendedProperties;

    public KmlFeature() {}

    public KmlFeature(int type) {
        this.type = type ;
    }

    /**
     * Only the keys name, open and description are read and all other keys are ignored; open is
     * converted with KmlParser.parseBoolean, and a null map throws NullPointerException.
     */
    protected void setProperties( HashMap<String, String> prop ) {
        Iterator<Map.Entry<String, String>> iterator = prop.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String val = entry.getValue();
            if (key.equals("name"))
                name = val;
            else if (key.equals("open"))
                open = KmlParser.parseBoolean(val);
            else if (key.equals("description")) {
                description = val;
            }
        }
    }

    public abstract int computeDataPoints();
    public abstract BoundingBox getBoundingBox();
}
