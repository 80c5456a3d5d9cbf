/*
 * Color style for labels, adding a text scale that defaults to 1.0.
 */
package com.misanix.hellaspath.model.kml;

public class LabelStyle extends ColorStyle {

    public float scale = 1.0f;


}
