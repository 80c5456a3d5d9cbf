/*
 * Holds a color parsed from KML text and a mode that decides whether getFinalColor returns that
 * color unchanged or a randomly darkened copy on each call. parseKMLColor turns KML byte order
 * into an Android color int, and parseKMLColorMode picks the mode from its text.
 */
package com.misanix.hellaspath.storage.kml;

import android.graphics.Color;

public class ColorStyle {


    public int color;
    public int colorMode;
    static final int MODE_NORMAL = 0;
    static final int MODE_RANDOM = 1;
    
    public ColorStyle(){
        this(0);
    }
    
    ColorStyle(int color){
        this.color = color;
        this.colorMode = MODE_NORMAL;
    }
    
    /**
     * aabbggrr -> aarrggbb, bbggrr -> rrggbb
     */
    private static String convertColor(String kmlColor){
        String result;
        // Example: 7f0000ff (alpha 7f, blue 00, green 00, red ff) is reordered to 7fff0000. Any
        // input longer than six characters is read as eight.
        if (kmlColor.length() > 6) // AABBGGRR
            result = kmlColor.substring(0, 2)
                    + kmlColor.substring(6, 8)
                    + kmlColor.substring(4, 6)
                    + kmlColor.substring(2, 4);
        else // BBGGRR
            result = kmlColor.substring(4, 6)
                    + kmlColor.substring(2, 4)
                    + kmlColor.substring(0, 2);
        // A leading space left in the result is replaced by 0.
        if (result.substring(0, 1).equals(" "))
            result = "0" + result.substring(1); //some color strings are like 4e ff 00 19
        return result;
    }
    
    public static int parseKMLColor(String colorS) {
        String colorStr = convertColor(colorS.trim());
        try {
            // Color.parseColor needs #RRGGBB or #AARRGGBB; anything it rejects yields opaque
            // black.
            return Color.parseColor("#" + colorStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Color.BLACK; //returning a default value is not ideal but better than force-closing the activity...
        }
    }

    public static int parseKMLColorMode(String modeS) {
        return (modeS.equals("random")) ? MODE_RANDOM : MODE_NORMAL;
    }

    
    public int getFinalColor() {
        if (colorMode == MODE_NORMAL)
            return color;
        //random:
        int alpha = Color.alpha(color);
        // One random factor in [0, 1) scales red, green and blue together and keeps alpha: red 200
        // with a factor of 0.5 gives 100. Each call returns a new shade.
        double coef = Math.random();
        return Color.argb(alpha,
                (int)(Color.red(color)*coef),
                (int)(Color.green(color)*coef),
                (int)(Color.blue(color)*coef)
                );
    }

}
