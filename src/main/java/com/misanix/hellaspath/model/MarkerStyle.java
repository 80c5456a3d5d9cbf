/*
 * Describes how a map marker is shown: an IconStyle plus optional Label text settings. Static
 * tables turn stored indexes into scale factors and string resource ids. Styles load from JSON
 * text or raw resources through a shared Gson with ColorRef adapters. fromResource also calls
 * normalize, which hands off to the icon, before returning.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Units;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.mapsforge.core.graphics.Position;
import org.mapsforge.map.model.DisplayModel;

public class MarkerStyle {

    public IconStyle icon;

    public Label label;

    /**
     * Scale indexes 0..2 select 0.75, 1.0 and 1.25 in LABEL_SCALE_VALUES, and LABEL_SCALE_LABELS
     * holds string resource ids at the same indexes.
     */
    public static int LABEL_SCALE_SMALL = 0, LABEL_SCALE_MEDIUM = 1, LABEL_SCALE_LARGE = 2 ;
    public static float[] LABEL_SCALE_VALUES = { 0.75f, 1.0f, 1.25f } ;

    public static int[] LABEL_SCALE_LABELS = {
            R.string.small, R.string.medium, R.string.large
    };
    /**
     * Values for Label.style.
     */
    public static final int LABEL_STYLE_NORMAL = 0, LABEL_STYLE_BOLD = 1, LABEL_STYLE_ITALIC = 2, LABEL_STYLE_BOLD_ITALIC = 3 ;

    // Internal classes

    public static class Label {
        public int scale = LABEL_SCALE_MEDIUM ; // Text size
        public int style = LABEL_STYLE_NORMAL ;
        public Position placement = Position.AUTO ;

        public ColorRef colorFront = new ColorRef(0xff000000);
        public ColorRef colorBack = new ColorRef(0xffffffff);

        public boolean showAltitude = false ;

        /**
         * Static, so it is shared by every label and left out of Gson output, which skips static
         * fields.
         */
        public static float fontSizeSp = 11 ;

        public float getTextSizePx(Context ctx) {
            // Size = 11 sp × scale factor × default user scale factor; for example, scale LARGE
            // with a factor of 1 gives 13.75 sp before conversion to pixels.
            float dS = DisplayModel.getDefaultUserScaleFactor();
            return Units.spToPixels(ctx, fontSizeSp * LABEL_SCALE_VALUES[scale] * dS ) ;
        }

        @Override
        public boolean equals(Object obj) {
            if ( this == obj) {
                return true;
            }

            if ( obj == null || getClass() != obj.getClass() ) {
                return false;
            }

            Label theat = (Label)obj;

            if ( scale != theat.scale ) return false;
            if ( style != theat.style ) return false;
            if ( placement != theat.placement ) return false;
            if ( colorFront.clr != theat.colorFront.clr ) return false;
            if ( colorBack.clr != theat.colorBack.clr ) return false;

            if ( showAltitude != theat.showAltitude ) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Hashes only the two colors and scale, a subset of what equals checks, so equal
            // labels still get equal hashes.
            int hash = colorFront.clr;
            hash = 31 * hash + colorBack.clr;
            hash = 31 * hash + scale;
            return hash;
        }

    }



    static Gson gson = new GsonBuilder()
            .registerTypeAdapter(ColorRef.class, new ColorRef.Serializer())
            .registerTypeAdapter(ColorRef.class, new ColorRef.Deserializer())
            .create();

    public static MarkerStyle parseJson(String json) {
        return gson.fromJson(json, MarkerStyle.class);
    }

    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Requires icon to be set; fromResource calls this but parseJson does not.
     */
    public void normalize() {
        icon.normalize() ;
    }

    public static MarkerStyle fromResource(Context ctx, int id) {

        MarkerStyle s = null;

        // Any failure is printed and yields null, including a resource that parses to null so that
        // normalize throws.
        try {
            InputStream is = ctx.getResources().openRawResource(id);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            s = gson.fromJson(reader, MarkerStyle.class);
            s.normalize() ;
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            s = null;
        }

        return s;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj) {
            return true;
        }

        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }

        MarkerStyle theat = (MarkerStyle)obj;

        // Only the parts this object has are compared; a null icon or label here is skipped.
        if ( icon != null && ! icon.equals(theat.icon)) return false;
        if ( label != null && ! label.equals(theat.label)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Assumes icon is non-null; a missing label adds nothing.
        int hash = icon.hashCode() ;

        if ( label != null )
            hash = 31 * hash + label.hashCode() ;


        return hash;
    }
}
