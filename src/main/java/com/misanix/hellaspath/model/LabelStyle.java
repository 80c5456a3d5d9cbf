/*
 * Label drawing settings with defaults: 12-point light sans-serif, opaque black text on opaque
 * white, stroke and halo width 4 and offset 8. position takes one of the POSITION_ codes 0 to 9,
 * with 0 leaving placement automatic.
 */
package com.misanix.hellaspath.model;

import android.graphics.Typeface;

public class LabelStyle {
    public int priority = 0 ;
    public int position = POSITION_AUTO ;
    public int fontStyle = Typeface.NORMAL;
    public String fontFace = "sans-serif-light" ;
    public int fontSize = 12 ;
    public int colorFront = 0xFF000000, colorBack = 0xFFFFFFFF ;
    public float strokeWidth = 4 ;
    public int offset = 8 ;
    public float haloWidth = 4 ;

    public static final int POSITION_AUTO = 0 ;
    public static final int POSITION_CENTER = 1 ;
    public static final int POSITION_BELOW = 2 ;
    public static final int POSITION_BELOW_LEFT = 3 ;
    public static final int POSITION_BELOW_RIGHT = 4 ;
    public static final int POSITION_ABOVE = 5 ;
    public static final int POSITION_ABOVE_LEFT = 6 ;
    public static final int POSITION_ABOVE_RIGHT = 7 ;
    public static final int POSITION_LEFT = 8 ;
    public static final int POSITION_RIGHT = 9 ;
}
