/*
 * Holds the drawing settings for a map line in three parts: a front line, an optional back line
 * and an optional arrow. Each part stores indexes into the static value tables rather than raw
 * sizes. The getters on Line and Arrow look up a dp value by its index and convert it to pixels
 * for the given Context. Styles go to and from JSON through one shared Gson, and fromResource
 * reads the same JSON from a raw resource. equals and hashCode compare colors by their clr value,
 * so two separately built styles with the same settings match.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.utils.Units;

import java.io.InputStream;
import java.io.InputStreamReader;

public class LineStyle {

    // this refers to a line that is drawn on the map and has optional arrow decorations


    public static class Line {

        public ColorRef color = new ColorRef(0xff000000);
        /**
         * width is an index into LINE_WIDTH_VALUES, not a size; the default 2 selects 3 dp.
         */
        public int width = LINE_WIDTH_DEFAULT;
        /**
         * Index into LINE_DASH_PATTERN_VALUES; 0 picks the null entry.
         */
        public int dashPattern = DASH_PATTERN_DEFAULT;

        public float getWidthPx(Context ctx) {
            // An index outside 0..7 throws ArrayIndexOutOfBoundsException.
            return Units.dpToPixels(ctx, LINE_WIDTH_VALUES[width]);
        }

        public float[] getDashPatternPx(Context ctx){

            float[] dp = LINE_DASH_PATTERN_VALUES[dashPattern];

            // The null entry yields null rather than an empty array, so callers can tell it apart
            // from a dash pattern.
            if ( dp == null ) return null;

            float[] px = new float[dp.length];

            // Each length is converted separately; for example, pattern 1 {8, 8} dp becomes two
            // pixel lengths from Units.dpToPixels.
            for ( int i=0;i<dp.length;i++ )
                px[i] = Units.dpToPixels(ctx, dp[i]);

            return px;
        }

        @Override
        public boolean equals(Object obj) {

            if ( this == obj) {
                return true;
            }

            if ( obj == null || getClass() != obj.getClass() ) {
                return false;
            }

            Line theat = (Line)obj;

            // Colors are compared by clr value, not by ColorRef identity.
            if ( color.clr != theat.color.clr ) return false;
            if ( width != theat.width ) return false;
            if ( dashPattern != theat.dashPattern ) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // With width 2 and dashPattern 0 this gives (31*clr + 2)*31 + 0, that is 961*clr + 62,
            // wrapping silently on int overflow.
            int hash = color.clr;
            hash = 31 * hash + width;
            hash = 31 * hash + dashPattern;
            return hash;
        }

    }


    public static class Arrow {
        public ColorRef color = new ColorRef(0xff000000);
        /**
         * Both defaults pick index 1: a 6 dp width and a 150 dp offset.
         */
        public int width = ARROW_WIDTH_DEFAULT;
        public int offset = ARROW_OFFSET_DEFAULT;

        public float getWidthPx(Context ctx) {
            return Units.dpToPixels(ctx, ARROW_WIDTH_VALUES[width]);
        }

        public float getOffsetPx(Context ctx) {
            return Units.dpToPixels(ctx, ARROW_OFFSET_VALUES[offset]);
        }

        @Override
        public boolean equals(Object obj) {

            if ( this == obj) {
                return true;
            }

            if ( obj == null || getClass() != obj.getClass() ) {
                return false;
            }

            Arrow theat = (Arrow)obj;

            if ( color.clr != theat.color.clr ) return false;
            if ( width != theat.width ) return false;
            if ( offset != theat.offset ) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int hash = color.clr;
            hash = 31 * hash + width;
            hash = 31 * hash + offset;
            return hash;
        }

    }

    public Line lineFront = new Line();
    /**
     * null means no back line; equals and hashCode treat a null part as absent.
     */
    public Line lineBack = null;
    public Arrow arrow = null; // optional

    /**
     * Tables indexed by the width fields; each label string sits at the same index as its value.
     */
    public static float[] LINE_WIDTH_VALUES = { 1, 2, 3, 4, 5, 6, 7, 8 };
    public static String[] LINE_WIDTH_LABELS = { "1px", "2px", "3px", "4px", "5px", "6px", "7px", "8px" };
    public static int LINE_WIDTH_DEFAULT = 2;

    /**
     * Row 0 is null; rows 1 and 2 are dp length arrays that getDashPatternPx scales.
     */
    public static  float[][] LINE_DASH_PATTERN_VALUES = { null, { 8, 8  }, { 1, 4 } };
    public static int DASH_PATTERN_DEFAULT = 0; // solid


    public static float[] ARROW_WIDTH_VALUES = {4, 6, 8, 10 };
    public static String[] ARROW_WIDTH_LABELS = {"4px", "6px", "8px", "10px" };
    public static int ARROW_WIDTH_DEFAULT = 1;

    public static float[] ARROW_OFFSET_VALUES = { 100, 150, 200 };
    public static String[] ARROW_OFFSET_LABELS = { "100px", "150px", "200px" };
    public static int ARROW_OFFSET_DEFAULT = 1;

    /**
     * Shared by parseJson, toJson and fromResource, with ColorRef fields handled by its own
     * Serializer and Deserializer. Gson builds objects through the implicit no-arg constructors,
     * so fields missing from the JSON keep their initial values.
     */
    static Gson gson = new GsonBuilder()
            .registerTypeAdapter(ColorRef.class, new ColorRef.Serializer())
            .registerTypeAdapter(ColorRef.class, new ColorRef.Deserializer())
            .create();

    public static LineStyle parseJson(String json) {
            return gson.fromJson(json, LineStyle.class);
    }

    public String toJson() {
        return gson.toJson(this);
    }

    public static LineStyle fromResource(Context ctx, int id) {

        LineStyle s = null;

        try {
            // Any failure while opening or parsing is printed and the method returns null, so
            // callers must check the result.
            InputStream is = ctx.getResources().openRawResource(id);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            s = gson.fromJson(reader, LineStyle.class);
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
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

        LineStyle theat = (LineStyle)obj;

        // Each part is compared null-safely: two styles match when both lack a back line or both
        // have equal ones.
        if ( lineFront == null ? theat.lineFront != null : ! lineFront.equals(theat.lineFront)) return false;
        if ( lineBack == null ? theat.lineBack != null : ! lineBack.equals(theat.lineBack)) return false;
        if ( arrow == null ? theat.arrow != null : ! arrow.equals(theat.arrow)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // lineFront must be non-null here; a missing lineBack or arrow adds nothing, so a style
        // with only a front line hashes to lineFront.hashCode().
        int hash = lineFront.hashCode();

        if ( lineBack != null )
            hash = 31 * hash + lineBack.hashCode();
        if ( arrow != null )
            hash = 31 * hash + arrow.hashCode();
        return hash;
    }




}
