/*
 * Builds the line, outline and arrow drawing settings for map overlays from the default shared
 * preferences, each kind of line (tracks, routes, the tracklog) reading its own key prefix. One
 * lazily created instance holds the preferences and the dash and dot patterns, converted to pixels
 * once from the first context it is given. Each public make method passes its prefix and an
 * override color to makeDrawOptions. That method reads width, color, style and arrow settings
 * under the prefix. Routes with no color get a stock palette color picked by their id.
 */
package com.misanix.hellaspath.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.model.TrackDrawOptions;
import com.misanix.hellaspath.utils.Units;

public class TrackDrawOptionsFactory {

    /**
     * Created by the first getInstance call and then reused, so later contexts never reach the
     * constructor.
     */
    static TrackDrawOptionsFactory sInstance ;

    // stock palette used for routes without an explicit color
    static final  int[] colors = {
            Color.rgb(20, 152, 160),
            Color.rgb(189, 131, 86),
            Color.rgb(230, 50, 62),
            Color.rgb(252, 82, 242),
            Color.rgb(136, 188, 205),
            Color.rgb(99, 78, 112),
            Color.rgb(116, 83, 1),
            Color.rgb(47, 153, 121),
            Color.rgb(227, 14, 31),
            Color.rgb(18, 239, 165),
            Color.rgb(103, 14, 46),
            Color.rgb(43, 200, 254),
            Color.rgb(67, 163, 119),
            Color.rgb(75, 243, 47),
            Color.rgb(49, 64, 129),
            Color.rgb(146, 178, 3),
            Color.rgb(87, 217, 22),
            Color.rgb(219, 177, 179),
            Color.rgb(116, 107, 71),
            Color.rgb(28, 179, 132),
            Color.rgb(208, 162, 9),
            Color.rgb(71, 119, 155),
            Color.rgb(253, 53, 19),
            Color.rgb(105, 75, 80),
            Color.rgb(176, 30, 138),
            Color.rgb(29, 21, 201),
            Color.rgb(247, 118, 188),
            Color.rgb(143, 208, 59),
            Color.rgb(187, 151, 48),
            Color.rgb(71, 187, 158),
            Color.rgb(156, 244, 220),
            Color.rgb(252, 15, 108),
            Color.rgb(154, 187, 132),
            Color.rgb(107, 12, 10),
            Color.rgb(254, 199, 171),
            Color.rgb(253, 30, 86),
            Color.rgb(188, 74, 253),
            Color.rgb(12, 180, 85),
            Color.rgb(246, 28, 192),
            Color.rgb(212, 5, 43),
            Color.rgb(158, 188, 37),
            Color.rgb(251, 161, 25),
            Color.rgb(22, 14, 5),
            Color.rgb(24, 208, 206),
            Color.rgb(168, 169, 175),
            Color.rgb(88, 11, 52),
            Color.rgb(187, 161, 109),
            Color.rgb(51, 198, 237),
            Color.rgb(163, 133, 131),
            Color.rgb(56, 186, 133),
            Color.rgb(169, 3, 47),
            Color.rgb(103, 49, 206),
            Color.rgb(13, 100, 153),
            Color.rgb(75, 177, 51),
            Color.rgb(35, 57, 171),
            Color.rgb(21, 69, 165),
            Color.rgb(255, 176, 136),
            Color.rgb(142, 38, 208),
            Color.rgb(202, 116, 95),
            Color.rgb(155, 30, 23),
            Color.rgb(107, 138, 67),
            Color.rgb(62, 182, 75),
            Color.rgb(6, 37, 14),
            Color.rgb(75, 139, 210)
    } ;


    /**
     * For a non-negative id, the palette index is the id modulo the 64 entries. For example, id 65
     * gives 65 % 64 = 1, the second color, so the colors repeat every 64 ids.
     */
    public int getStockColor(long track_id) {
        return colors[(int)(track_id % colors.length )];
    }

    /**
     * Each prefix is joined to suffixes such as ".line.width" or ".arrows.show" to form the full
     * preference key.
     */
    private final String KEY_PREFIX_TRACKS = "pref.map.display.tracks" ;
    private final String KEY_PREFIX_ROUTES = "pref.map.display.routes" ;
    private final String KEY_PREFIX_TRACKLOG = "pref.map.display.tracklog" ;

    SharedPreferences prefs ;
    float[] dashPattern, dotPattern ;

    /**
     * Both patterns are computed here in pixels: dashes use lengths of 8dp and 4dp, dots 2dp and
     * 4dp. They are shared by every options object built later.
     */
    public TrackDrawOptionsFactory(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);


        dashPattern = new float[] { Units.dpToPixels(context, 8), Units.dpToPixels(context, 4) };
        dotPattern = new float[] { Units.dpToPixels(context, 2), Units.dpToPixels(context, 4) };

    }

    public static TrackDrawOptionsFactory getInstance(Context context) {
        if ( sInstance == null )
            sInstance = new TrackDrawOptionsFactory(context) ;


        return sInstance ;
    }

    /**
     * A nonzero force_color replaces the stored line color. Width and arrow offset are stored as
     * strings and parsed, so a missing or non-numeric value makes the parse throw.
     */
    private TrackDrawOptions  makeDrawOptions(Context context, String key, int force_color) {
        int line_width;
        float[] line_pattern ;
        int line_color ;
        int outline_color = Color.WHITE;

        // draw line

        line_width = Integer.parseInt(prefs.getString(key + ".line.width", "")) ;
        // Color 0 is the "no override" marker, so passing 0 falls back to the preference, which
        // itself defaults to 0.
        line_color = force_color != 0 ? force_color : prefs.getInt(key + ".line.color", 0 );
        String line_style = prefs.getString(key + ".line.style", "") ;

        // Any style other than "dashed" or "dotted", including an empty one, draws a solid line
        // with no pattern.
        if (line_style.equals("solid")) {
            line_pattern = null ;
        }
        else if (line_style.equals("dashed")) {
            line_pattern = dashPattern ;
        } else if (line_style.equals("dotted")) {
            line_pattern = dotPattern ;
        }
        else
            line_pattern = null ;

        TrackDrawOptions.Arrow arrows = null ;

        boolean arrows_show = prefs.getBoolean(key + ".arrows.show", false) ;


        if ( arrows_show ) {
            String arrows_size = prefs.getString(key + ".arrows.size", "normal") ;
            // The offset is read in dp and converted to pixels when the arrow is built.
            float arrows_offset = Float.parseFloat(prefs.getString(key + ".arrows.offset", "")) ;

            float arrow_height = 0 ;

            // A size outside these three values leaves the arrow height at 0.
            switch (arrows_size) {
                case "small":
                    arrow_height = Units.dpToPixels(context, 6) ;
                    break;
                case "normal":
                    arrow_height = Units.dpToPixels(context, 8) ;
                    break;
                case "large":
                    arrow_height = Units.dpToPixels(context, 10) ;
                    break;
            }

            // Arrows take the same color as the line, so a forced route or track color also colors
            // its arrows.
            arrows = new TrackDrawOptions.Arrow(line_color, Units.dpToPixels(context, 2), arrow_height, Units.dpToPixels(context, arrows_offset) ) ;
        }

        return new TrackDrawOptions(new TrackDrawOptions.Line(line_color, Units.dpToPixels(context, line_width), line_pattern),
                 new TrackDrawOptions.Line(outline_color, Units.dpToPixels(context, line_width + 2), null), arrows ) ;

    }


    /**
     * A color of 0 means the stored track color is used.
     */
    public TrackDrawOptions makeTrackDrawOptions(Context context, int color) {
        return makeDrawOptions(context, KEY_PREFIX_TRACKS, color) ;
    }

    /**
     * The tracklog never overrides, so its color always comes from its preference.
     */
    public TrackDrawOptions makeTracklogDrawOptions(Context context) {
        return makeDrawOptions(context, KEY_PREFIX_TRACKLOG, 0) ;
    }

    /**
     * Stock colors are opaque and so never 0, which means a route always gets a forced color and
     * the stored route color is not read.
     */
    public TrackDrawOptions makeRouteDrawOptions(Context context, long id, int color) {
        if ( color == 0 )
            color = getStockColor(id);

        return makeDrawOptions(context, KEY_PREFIX_ROUTES, color);
    }


}
