/*
 * Label color style with a size multiplier that defaults to 1.0.
 */
package com.misanix.hellaspath.storage.kml;

public class LabelStyle extends com.misanix.hellaspath.storage.kml.ColorStyle {

    public float scale = 1.0f ;
}
