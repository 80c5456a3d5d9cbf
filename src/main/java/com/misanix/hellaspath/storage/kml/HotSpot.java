/*
 * Describes the anchor point of a KML icon as x and y, each with its own unit. getX and getY
 * convert them to pixel offsets for a drawable of a given size. The no-argument constructor
 * anchors at the centre.
 */
package com.misanix.hellaspath.storage.kml;

public class HotSpot {
    public enum Units { fraction, pixels, insetPixels;
        private static Units[] allValues = values();
        /**
         * n must be a valid ordinal from 0 to 2; otherwise the array lookup throws.
         */
        public static Units fromOrdinal(int n) {return allValues[n];}
    };
    public float x, y;
    public Units xUnits, yUnits;

    public Units getUnits(String kmlUnits) {
        // Unknown or null unit text falls back to fraction.
        if ("fraction".equals(kmlUnits))
            return Units.fraction;
        else if ("pixels".equals(kmlUnits))
            return Units.pixels;
        else if ("insetPixels".equals(kmlUnits))
            return Units.insetPixels;
        else
            return Units.fraction;
    }

    public String getUnits(Units units){
        // Returns the enum constant's name, or the text null for a null argument.
        return "" + units;
    }


    /** default constructor: to the middle of the picture. */
    public HotSpot() {
        x = 0.5f;
        y = 0.5f;
        xUnits = Units.fraction;
        yUnits = Units.fraction;
    }

    /** specify your own hotSpot... */
    public HotSpot(float x, float y, String xUnits, String yUnits) {
        this.x = x;
        this.y = y;
        this.xUnits = getUnits(xUnits);
        this.yUnits = getUnits(yUnits);
    }
    
    public float get(float v, Units units, float size) {
        // fraction scales by size, pixels is used as is, and insetPixels counts from the far edge.
        // With size 64, fraction 0.5 gives 32 and insetPixels 10 gives 54.
        switch(units) {
            case fraction : return (v * size);
            case pixels : return v;
            case insetPixels : return (size - v);
        }
        return v;
    }
    
    public float getX(float widthDrawable) {
        return get(x, xUnits, widthDrawable);
    }

    public float getY(float heightDrawable) {
        return get(y, yUnits, heightDrawable);
    }
}
