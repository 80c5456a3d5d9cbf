/*
 * Marker icon style: a scale index, shield shape, front, back and outline colours, and anchoring
 * and opacity flags. Gson with the ColorRef adapters turns it into and out of JSON, so colours
 * appear as hex strings. normalize copies anchoring and opacity from the icon resource found by
 * id.
 */
package com.misanix.hellaspath.model;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.IconManager;

public class IconStyle {

    /**
     * Serializer and deserializer are registered separately for ColorRef, so both directions go
     * through hex strings.
     */
    static Gson gson = new GsonBuilder()
        .registerTypeAdapter(ColorRef.class, new ColorRef.Serializer())
            .registerTypeAdapter(ColorRef.class, new ColorRef.Deserializer())
                          .create();

    public static int SCALE_SMALL = 0 ;
    public static int SCALE_MEDIUM = 1 ;
    public static int SCALE_LARGE = 2 ;
    public static int SCALE_X_SMALL = 3 ;

    public static final int SHIELD_NONE = 0 ;
    public static final int SHIELD_SQUARE = 1 ;
    public static final int SHIELD_CIRCLE = 2 ;
    public static final int SHIELD_MARK = 3 ;

    /**
     * Indexed by the SCALE_ constants: SMALL 0 gives .75, MEDIUM 1 gives 1.0, LARGE 2 gives 1.25,
     * X_SMALL 3 gives .5.
     */
    public static float SCALE_VALUES[] = new float[] { .75f, 1.f, 1.25f, .5f } ;

    public static Integer SCALE_LABELS[] = new Integer[] { R.string.small, R.string.medium, R.string.large } ;

    public IconStyle() {}

    /**
     * The ColorRef fields copy references, so a copy shares its colour objects with the original;
     * changing clr on one shows in the other.
     */
    public IconStyle(IconStyle oth) {
        shield = oth.shield ;
        colorFront = oth.colorFront ;
        colorBack = oth.colorBack ;
        isOpaque = oth.isOpaque ;
        id = oth.id ;
        anchorBottom = oth.anchorBottom ;
        scale = oth.scale ;
        drawShade = oth.drawShade ;
        outlineColor = oth.outlineColor ;
        outlineWidth = oth.outlineWidth ;
    }

    public String id ;
    public int scale = SCALE_MEDIUM;
    /**
     * Default back colour 0x00FFFFFF has zero alpha, fully transparent.
     */
    public ColorRef colorFront = new ColorRef(Color.BLACK), colorBack  = new ColorRef(0x00FFFFFF) ;
    public ColorRef outlineColor = new ColorRef(Color.WHITE) ;
    public boolean isOpaque = false, drawShade = false ;
    public int shield = SHIELD_NONE ;
    public boolean anchorBottom = false ;
    public int outlineWidth = 1 ;

    /**
     * Indexes SCALE_VALUES directly, so a scale outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public float getScale() { return SCALE_VALUES[scale]; }

    public String toJSON() {
        return gson.toJson(this) ;
    }

    public static IconStyle parseJson(String jsonString) {
        return gson.fromJson(jsonString, IconStyle.class) ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IconStyle style = (IconStyle) o;

        // The id check runs only when this style has an id, so a null id here matches any id on
        // the other side.
        if ( id != null && !id.equals(style.id) ) return false ;
        if ( scale != style.scale ) return false ;
        if ( shield != style.shield ) return false ;
        if ( colorFront.clr != style.colorFront.clr ) return false ;
        if ( colorBack.clr != style.colorBack.clr ) return false ;

        return true ;
    }

    @Override
    public int hashCode() {

        int result;
        result = id != null ? id.hashCode() : 0;
        // Only id and scale are mixed in; with a null id and SCALE_MEDIUM the result is 37 * 0 + 1
        // = 1.
        result = 37 * result + scale;
        return result;
    }

    /**
     * Overwrites anchorBottom and isOpaque with the values of the icon resource that IconManager
     * finds for this id.
     */
    public void normalize() {

        // set properties based on associated icon anchor etc

        IconManager.Resource res = IconManager.getInstance(Application.getContext()).getResourceId(id) ;
        anchorBottom = res.anchorBottom ;
        isOpaque = res.isOpaque ;
    }
}
