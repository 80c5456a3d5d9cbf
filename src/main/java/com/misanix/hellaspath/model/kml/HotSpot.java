/*
 * Describes an icon's anchor point as x and y values, each with its own unit, and turns them into
 * offsets for a given image size. Unit names from text are mapped to the enum by getUnits, with
 * unknown names falling back to fraction, and the default constructor anchors at the image centre.
 */
package com.misanix.hellaspath.model.kml;

public class HotSpot {


    public enum Units
    {
        fraction,       //units are fractions of overlay image size
        pixels,         //units are in screen pixels
        insetPixels;    //points in from right or top

        /**
         * values() is cached once so fromOrdinal does not copy the array on every call; an ordinal
         * outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static Units[] allValues = values();
        public static Units fromOrdinal(int n) {return allValues[n];}
    };


    public float x, y;
    public Units xUnits, yUnits;

    public Units getUnits(String value) {
        // Null or unrecognised names, including other letter cases, all return fraction.
        if ("fraction".equals(value))
            return Units.fraction;
        else if ("pixels".equals(value))
            return Units.pixels;
        else if ("insetPixels".equals(value))
            return Units.insetPixels;
        else return Units.fraction;
    }

    public String getUnits(Units units) {
        // String concatenation yields the constant's name, or "null" when units is null.
        return "" + units;
    }

    public HotSpot() {
        x = 0.5f;
        y = 0.5f;
        xUnits = Units.fraction;
        yUnits = Units.fraction;
    }

    public HotSpot(float x, float y, String xUnits, String yUnits) {
        this.x = x; this.y = y;
        this.xUnits = getUnits(xUnits);
        this.yUnits = getUnits(yUnits);
    }

    /**
     * For an image size of 200, a fraction of 0.25 gives 50, 30 pixels gives 30, and 30
     * insetPixels gives 170.
     */
    public float get(float value, Units units, float imgSize) {
        switch(units) {
            case pixels:
                return value;
            case fraction:
                return value * imgSize;
            case insetPixels:
                return imgSize - value;
        }

        // Reached only for a constant that has no case above, returning the raw value.
        return value;
    }

    public float getX(float imgSize) {
        return get(x, xUnits, imgSize);
    }

    public float getY(float imgSize) {
        return get(y, yUnits, imgSize);
    }

}
