package com.misanix.hellaspath.storage.kml;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.BoundingBox;

/**
 * A KmlFeature is either :  a KmlPlacemark, a KmlGroundOverlay, a KmlContainer.
 * It has a name, a description, can be visible on map or not, 
 * can be opened in the KML tree or not,
 * and has a list of  extended properties.
 * @see KmlPlacemark
 * @see KmlContainer
 * @see KmlGroundOverlay
 * @see KmlFolder
 */
public abstract class KmlFeature {

    /**
     * Values for type, passed up by each subclass constructor.
     */
    static final int PLACEMARK = 0;
    static final int FOLDER = 1;
    static final int GROUNDOVERLAY = 2;
    static final int DOCUMENT = 3;

    private static final long serialVersionUID = 3452089214720579609L;
    //Complete description, possibly including HTML
    public String description;
    public String name;

    public boolean visibility = true;
    public boolean open = true;

    public KmlContainer parent = null;
    public int type;

    public String id;
    public String styleUri ;

    public long peristenceId;
    
    /**
     * Map of "simple data" (key and value), if any.
     */
    public HashMap<String, String> extendedProperties;

   /**
    * Leaves type at 0, which equals PLACEMARK.
    */
   public KmlFeature() {}

    /**
     * @param type KmlFeature.PLACEMARK, KmlFeature.GROUNDOVERLAY etc...
     */
   public KmlFeature(int type) {
       this.type = type;
   }

    /**
     * Store already parsed properties (such as name or description) inside the internal fields of this KmlFeature. 
     */
    protected void setProperties(HashMap<String,String> props) {
        // Only name, open and description are read. Other keys are ignored, and props must not be
        // null.
        for(Map.Entry<String, String> val : props.entrySet()){
            String key = val.getKey();
            String value = val.getValue();
            if (key.equals("name"))
                name = value;
            else if (key.equals("open"))
                open = KmlParser.parseBoolean(value);
            else if (key.equals("description"))
                description = value;
        }
    }

    /**
     * May return null when the feature has no coordinates.
     */
    public abstract BoundingBox getBoundingBox();
    
    /**
     * Number of coordinates this feature carries. Ground overlays count as 0.
     */
    public abstract int computeDataPoints();

}
