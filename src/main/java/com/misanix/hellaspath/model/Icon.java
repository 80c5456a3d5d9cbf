/*
 * Icon image path with an anchor point; the drawable is not set by the constructor.
 */
package com.misanix.hellaspath.model;

import android.graphics.drawable.Drawable;

public class Icon {
    public Icon(String _path, float _anchorx, float _anchory) {
        path = _path ; anchorX = _anchorx ; anchorY = _anchory ;
    }

    public String path ;
    public float anchorX, anchorY ;
    public Drawable drawable ;
}
