package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.model.TrackDrawOptions;
import com.misanix.hellaspath.utils.Units;

public class TrackDrawOptionsFactory {

    /**
     * Creation is not synchronized, and later calls ignore their context argument.
     */
    static TrackDrawOptionsFactory sInstance;

    /**
     * Dash lengths are converted from dp to pixels once: dashed is 8 on, 4 off, and dotted is 2
     * on, 4 off.
     */
    float dashPattern[], dotPattern[];
    SharedPreferences prefs;

    /**
     * Opaque colours indexed by id modulo the array length, 64 entries; for example, id 70 picks
     * index 6.
     */
    static final int colors[] = { 0xff1498A0, 0xffBD8356, 0xffE6323E, 0xffFC52F2, 0xff88BCCD, 0xff634E70, 0xff745301, 0xff2F9979,
            0xffE30E1f, 0xff12EFA5, 0xff670E2E, 0xff2BC8FE, 0xff43A377, 0xff4BF32F, 0xff314081,  0xff92B203, 0xff57D916,
            0xffDBB1B3, 0xff746B47, 0xff1CB384, 0xffD0A209, 0xff47779B, 0xffFD3513, 0xff694B50, 0xffb01e8a, 0xff1D15C9,
            0xffF776BC, 0xff8FD03B, 0xffBB9730, 0xff47BB9E, 0xff9CF4DC, 0xffFC0F6C, 0xff9ABB84, 0xff6B0C0A, 0xffFEC7AB,
            0xffFD1E56, 0xffBC4AFD, 0xff0CB455, 0xffF61CC0, 0xffd4052b, 0xff9ebc25, 0xfffba119, 0xff160e05, 0xff18D0CE,
            0xffa8a9af, 0xff580b34, 0xffbba16d, 0xff33c6ed, 0xffa38583, 0xff38ba85, 0xffa9032f, 0xff6731ce,
            0xff0d6499, 0xff4bb133,  0xff2339ab, 0xff1545a5,  0xffffb088, 0xff8e26d0, 0xffca745f, 0xff9b1e17, 0xff6b8a43,
            0xff3eb64b, 0xff06250e, 0xff4b8bd2
    };



    /**
     * Each key is built as prefix plus a suffix such as ".line.width" or ".arrows.size".
     */
    private final String KEY_PREFIX_TRACKS = "pref.map.display.tracks";
    private final String KEY_PREFIX_ROUTES = "pref.map.display.routes";
    private final String KEY_PREFIX_TRACKLOG = "pref.map.display.tracklog";

    public int getStockColor(long id) {
        return colors[(int)(id % colors.length)];
    }

    public TrackDrawOptionsFactory(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        dashPattern = new float[] { Units.dpToPixels(context, 8), Units.dpToPixels(context, 4) };
        dotPattern = new float[] { Units.dpToPixels(context, 2), Units.dpToPixels(context, 4) };
    }

    public static TrackDrawOptionsFactory getInstance(Context context) {
        if ( sInstance == null ) {
            sInstance = new TrackDrawOptionsFactory(context);
        }

        return sInstance;
    }

    private TrackDrawOptions makeDrawOptions(Context context, String keyPrefix, int overrideColor) {

        // The width is stored as a string in dp and must parse as an integer; a missing key gives
        // "", which parseInt rejects by throwing.
        int lineWidth = Integer.parseInt(prefs.getString(keyPrefix + ".line.width", ""));

        // Zero means no override, so transparent black can never be forced as the colour.
        int lineColor = (overrideColor != 0) ? overrideColor : prefs.getInt(keyPrefix + ".line.color", 0);

        String lineStyle = prefs.getString(keyPrefix + ".line.style", "");

        float[] dashPattern = null;

        // Any value other than dashed or dotted, including solid, leaves a null pattern.
        if ( lineStyle.equals("solid") ) {
            dashPattern = null;
        } else if ( lineStyle.equals("dashed") ) {
            dashPattern = this.dashPattern;
        } else if ( lineStyle.equals("dotted") ) {
            dashPattern = dotPattern;
        }

        TrackDrawOptions.Line line1 = new TrackDrawOptions.Line(lineColor, Units.dpToPixels(context, lineWidth), dashPattern);
        // The white line is 2 dp wider: with width 4, the coloured line is 4 dp and the white one
        // is 6 dp.
        TrackDrawOptions.Line line2 = new TrackDrawOptions.Line( Color.WHITE, Units.dpToPixels(context, lineWidth + 2), null);

        boolean showArrows = prefs.getBoolean(keyPrefix + ".arrows.show",false);

        TrackDrawOptions.Arrow arrow = null;
        if ( showArrows ) {
            String arrowSize = prefs.getString(keyPrefix + ".arrows.size", "normal");
            // The offset preference is read in dp and must parse as a float whenever arrows are
            // shown.
            float arrowOffset = Float.parseFloat(prefs.getString(keyPrefix + ".arrows.offset", ""));

            float arrowLength = 0;
            // An unrecognised size leaves the arrow length at 0.
            switch (arrowSize) {
                case "small":
                    arrowLength = Units.dpToPixels(context, 6);
                    break;
                case "normal":
                    arrowLength = Units.dpToPixels(context, 8);
                    break;
                case "large":
                    arrowLength = Units.dpToPixels(context, 10);
                    break;
            }


            // Arrows take the line colour and a 2 dp stroke.
            arrow = new TrackDrawOptions.Arrow(lineColor, Units.dpToPixels(context, 2),
                    arrowLength, Units.dpToPixels(context, arrowOffset));

        }

        return new TrackDrawOptions(line1, line2, arrow);
    }

    public TrackDrawOptions makeTrackDrawOptions(Context context, int overrideColor) {
        return makeDrawOptions(context, KEY_PREFIX_TRACKS, overrideColor);
    }

    /**
     * The tracklog never has an override, so its colour always comes from preferences.
     */
    public TrackDrawOptions makeTracklogDrawOptions(Context context) {
        return makeDrawOptions(context, KEY_PREFIX_TRACKLOG, 0);
    }

    public TrackDrawOptions makeRouteDrawOptions(Context context, long id, int overrideColor) {
        // Every palette colour is non-zero, so a route always gets either the override or the
        // palette colour and never reads the routes colour preference.
        return makeDrawOptions(context, KEY_PREFIX_ROUTES, overrideColor != 0 ? overrideColor :  getStockColor(id));
    }
}
