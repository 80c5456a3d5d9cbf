/*
 * Decides how routes are drawn. A route's color is read from the track log database, and when the
 * stored value is 0 a stock color is picked from a fixed palette by route id. Line and marker
 * styles come from the map display preferences using that color. getInstance lazily creates one
 * shared instance from the first context passed, though the constructor is public too.
 */
package com.misanix.hellaspath.routes;

import android.content.Context;
import android.graphics.Color;

import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class RouteDisplayManager {

    /**
     * Once set, later context arguments to getInstance are ignored.
     */
    private static RouteDisplayManager instance = null;
    private TrackLogDatabase db;
    AppPreferences prefs = AppPreferences.getInstance();

    public RouteDisplayManager(Context context) {
        db = TrackLogDatabase.getInstance(context);
    }

    public static RouteDisplayManager getInstance(Context context) {
        if ( instance == null )
            instance = new RouteDisplayManager(context);

        return instance;
    }

    /**
     * Palette indexed by getStockColor; a given id always maps to the same entry.
     */
    final static int[] colors = {
            Color.rgb(20,152,160),
            Color.rgb(189,131,86),
            Color.rgb(230,50,62),
            Color.rgb(252,82,242),
            Color.rgb(136,188,205),
            Color.rgb(99,78,112),
            Color.rgb(116,83,1),
            Color.rgb(47,153,121),
            Color.rgb(227,14,31),
            Color.rgb(18,239,165),
            Color.rgb(103,14,46),
            Color.rgb(43,200,254),
            Color.rgb(67,163,119),
            Color.rgb(75,243,47),
            Color.rgb(49,64,129),
            Color.rgb(146,178,3),
            Color.rgb(87,217,22),
            Color.rgb(219,177,179),
            Color.rgb(116,107,71),
            Color.rgb(28,179,132),
            Color.rgb(208,162,9),
            Color.rgb(71,119,155),
            Color.rgb(253,53,19),
            Color.rgb(105,75,80),
            Color.rgb(176,30,138),
            Color.rgb(29,21,201),
            Color.rgb(247,118,188),
            Color.rgb(143,208,59),
            Color.rgb(187,151,48),
            Color.rgb(71,187,158),
            Color.rgb(156,244,220),
            Color.rgb(252,15,108),
            Color.rgb(154,187,132),
            Color.rgb(107,12,10),
            Color.rgb(254,199,171),
            Color.rgb(253,30,86),
            Color.rgb(188,74,253),
            Color.rgb(12,180,85),
            Color.rgb(246,28,192),
            Color.rgb(212,5,43),
            Color.rgb(158,188,37),
            Color.rgb(251,161,25),
            Color.rgb(22,14,5),
            Color.rgb(24,208,206),
            Color.rgb(168,169,175),
            Color.rgb(88,11,52),
            Color.rgb(187,161,109),
            Color.rgb(51,198,237),
            Color.rgb(163,133,131),
            Color.rgb(56,186,133),
            Color.rgb(169,3,47),
            Color.rgb(103,49,206),
            Color.rgb(13,100,153),
            Color.rgb(75,177,51),
            Color.rgb(35,57,171),
            Color.rgb(21,69,165),
            Color.rgb(255,176,136),
            Color.rgb(142,38,208),
            Color.rgb(202,116,95),
            Color.rgb(155,30,23),
            Color.rgb(107,138,67),
            Color.rgb(62,182,75),
            Color.rgb(6,37,14),
            Color.rgb(75,139,210),

    };

    /**
     * Uses getColor, so a stored color takes precedence over the palette.
     */
    public LineStyle getLineStyle(long id) {

        int color = getColor(id);

        return prefs.mapDisplay.makeRouteLineStyle(color);
    }

    /**
     * A stored 0 counts as "no color", so a color equal to 0, such as Color.TRANSPARENT, also
     * falls back to the palette.
     */
    public int getColor(long id) {
        int color = db.getRouteColor(id);
        if ( color == 0 )
            color = getStockColor(id);

        return color;
    }

    public MarkerStyle makeMarkerStyle() {
        return prefs.mapDisplay.makeRouteMarker();
    }

    /**
     * Storing 0 makes getColor fall back to the stock color for this id.
     */
    public void setColor(long id, int color) {
        db.setRouteColor(id, color);
    }

    public long getModificationTime(long id) {
        return db.getRouteModifiedTimestamp(id);
    }

    /**
     * Index is id modulo the palette length. With 64 entries, id 70 picks index 6. The id must be
     * non-negative, because a negative remainder is not a valid index.
     */
    public int getStockColor(long id) {
        return colors[(int)(id%colors.length)];
    }
}
