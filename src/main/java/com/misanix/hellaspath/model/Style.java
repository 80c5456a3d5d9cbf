/*
 * Holds two style types: IconStyle defaults to scale 1 with the anchor at 0.5, 0.5, and LabelStyle
 * to font size 12 with opaque black text on opaque white. Both are inner classes, so they need a
 * Style instance.
 */
package com.misanix.hellaspath.model;

import org.mapsforge.core.graphics.Position;

public class Style {
    public class IconStyle {
        public IconStyle() {
            scale = 1f ;
            anchorX = 0.5f ;
            anchorY = 0.5f ;
        }

        public String uri ;
        public float scale ;
        public float anchorX, anchorY ;


    }


    public class LabelStyle {
        public LabelStyle() {
            fontSize = 12 ;
            frontColor = 0xFF000000 ;
            backColor = 0xFFFFFFFF ;
        }

        public Position position;
        public float fontSize;
        public int frontColor, backColor;

    }


}
