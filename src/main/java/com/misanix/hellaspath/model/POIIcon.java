/*
 * Pairs a drawable with its anchor coordinates, all set by the constructor.
 */
package com.misanix.hellaspath.model;

import android.graphics.drawable.Drawable;

public class POIIcon {
    public Drawable drawable ;
    public float anchorX, anchorY ;

    public POIIcon(Drawable drawable, float anchorX, float anchorY) {
        this.drawable = drawable ;
        this.anchorX = anchorX ;
        this.anchorY = anchorY ;
    }
}
