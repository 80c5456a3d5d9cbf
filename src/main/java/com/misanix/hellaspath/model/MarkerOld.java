/*
 * Describes one marker icon by its id, drawable resource id and anchor point, loading the drawable
 * only when first asked for it.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MarkerOld {

    /**
     * These match the ids that MarkerDirectoryOld assigns.
     */
    final static int MAP_POINT_RED = 0, MAP_POINT_BLUE = 1, MAP_POINT_BROWN = 2, CAMERA = 3 ;

    public int id ;
    public float anchorX, anchorY ;

    public int resourceId ;

    private Drawable drawable = null ;

    public MarkerOld(int markerId, int iconId, float anchorX, float anchorY) {
        this.id = markerId ;
        this.anchorX = anchorX ;
        this.anchorY = anchorY ;
        this.resourceId = iconId ;
    }

    public Drawable getDrawable(Context ctx) {
        // Cached after the first call, so later Context arguments are not used.
        if ( drawable == null )
            drawable = ctx.getResources().getDrawable(resourceId);
        return drawable ;
    }
}
