/*
 * Groups the styling used to draw a track: two line styles, named front and back, plus an arrow
 * style. Each nested class is a plain holder filled by its constructor.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

/** Contains track drawing options (line styles, colors, etc)
 */

public class TrackDrawOptions {

    public Line lineFront, lineBack ;
    public Arrow arrow ;
    private Context ctx ;

    public TrackDrawOptions(Line lineFront, Line lineBack, Arrow arrow ){
        this.lineFront = lineFront ;
        this.lineBack = lineBack ;
        this.arrow = arrow ;
    }

    public static class Line {
        public float lineWidth ;
        public int color ;
        /**
         * Stores the caller's array reference as given, so later changes to that array affect this
         * style.
         */
        public float[] dashPattern;

        public Line(int color, float lineWidth, float[] dashPattern) {
            this.color = color ;
            this.lineWidth = lineWidth ;
            this.dashPattern = dashPattern ;
        }

    }

    /**
     * Arrow appearance: colour, stroke width, size, and an offset stored alongside.
     */
    public static class Arrow {
        public int color;
        public float lineWidth ;
        public float size ;
        public float offset ;

        public Arrow(int color, float lineWidth, float size, float offset) {
            this.color = color ;
            this.lineWidth = lineWidth ;
            this.size = size ;
            this.offset = offset ;
        }

    }
}
