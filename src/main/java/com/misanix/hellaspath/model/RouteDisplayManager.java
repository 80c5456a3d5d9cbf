/*
 * Decides how routes are drawn: colour, line style and waypoint markers. Colours come per route id
 * from TrackLogDatabase; when none is stored, an entry from a built-in palette is chosen by id.
 * Line width and dash pattern, and marker icon and label sizes, are read from the default
 * SharedPreferences under the "pref.map.display.routes" prefix each time a style is built, so a
 * preference change applies to the next style built. getInstance hands out a shared instance,
 * though the constructor is also public.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

public class RouteDisplayManager {

    private TrackLogDatabase db;



    private final String KEY_PREFIX_ROUTES = "pref.map.display.routes";
    /**
     * JSON icon descriptor used when no ".wpts.icon" preference exists; IconStyle.parseJson parses
     * it.
     */
    private String defaultStyle = "{ \"id\": \"marker-red\", \"scale\":1}";

    /**
     * Stock palette. getStockColor indexes it by route id modulo its length, so ids that differ by
     * a multiple of the length share a colour.
     */
    static final int colors[] = {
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
            Color.rgb(75, 139, 210),
    };


    private static RouteDisplayManager instance;

    /**
     * Creates the shared instance on the first call. Later calls return that instance whatever
     * context they pass.
     */
    public static RouteDisplayManager getInstance(Context context) {
        if (instance == null)
            instance = new RouteDisplayManager(context);
        return instance;
    }


    SharedPreferences prefs ;


    public RouteDisplayManager(Context context){

        db = TrackLogDatabase.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public LineStyle getLineStyle(long routeId){

        return makeLineStyle(getColor(routeId));
    }


    /**
     * A stored value of 0 is treated as "no colour", so a route whose stored colour is 0 is drawn
     * with its stock palette colour.
     */
    public int getColor(long routeId){
        int clr = db.getRouteColor(routeId);

        if ( clr != 0 ) return clr;
        else {
            return getStockColor(routeId);
        }
    }

    public void setColor(long routeId, int color){
        db.setRouteColor(routeId, color);
    }

    public long getModificationTime(long routeId){
        return db.getRouteModifiedTimestamp(routeId);
    }

    private LineStyle makeLineStyle(int clr){

        LineStyle style = new LineStyle();

        style.lineFront = new LineStyle.Line();
        style.lineFront.color.clr = clr;
        // Width is kept as a string preference and parsed here. The default "3" gives a front
        // width of 3 and a back width of 4; a value that isn't an integer makes Integer.parseInt
        // throw.
        String width = prefs.getString(KEY_PREFIX_ROUTES + ".line.width", "3");
        style.lineFront.width = Integer.parseInt(width);
        String pattern = prefs.getString(KEY_PREFIX_ROUTES + ".line.style", "solid");

        // The pattern preference maps to dashPattern: "dashed" gives 1, "dotted" gives 2, and
        // "solid" or any other value gives 0.
        int lineStyle = 0;
        switch (pattern){
            case "dotted":
                lineStyle = 2;
                break;
            case "dashed" :
                lineStyle = 1;
                break;
        }

        style.lineFront.dashPattern = lineStyle;

        // The back line is always white and one unit wider than the front line, for example 3
        // becomes 4.
        style.lineBack = new LineStyle.Line();
        style.lineBack.color.clr = 0xffffffff;
        style.lineBack.width = style.lineFront.width + 1 ;

        return style;
    }

    /**
     * Reads three preferences named from the given prefix: prefix + ".wpts.icon",
     * ".wpts.icon_size" and ".wpts.label_size".
     */
    MarkerStyle makeMarker(String prefix) {

        String iconDescriptorJSON = prefs.getString(prefix + ".wpts.icon", defaultStyle);
        String iconSizeStr = prefs.getString(prefix + ".wpts.icon_size", "normal");
        String labelSizeStr = prefs.getString(prefix + ".wpts.label_size", "normal");

        // Size strings map "small", "normal" and "large" to 0, 1 and 2. Any other value keeps
        // these defaults: icon scale 1, label scale 0.
        int iconScale = 1, labelScale = 0 ;

        switch (iconSizeStr){
            case "small":
                iconScale = 0;
                break;
            case "normal" :
                iconScale = 1;
                break;
            case "large" :
                iconScale = 2;
                break;
        }

        switch (labelSizeStr){
            case "small":
                labelScale = 0;
                break;
            case "normal" :
                labelScale = 1;
                break;
            case "large" :
                labelScale = 2;
                break;
        }


        MarkerStyle style = new MarkerStyle();

        style.icon = IconStyle.parseJson(iconDescriptorJSON);
        // The size preference overrides any scale the JSON descriptor set.
        style.icon.scale = iconScale;



        style.label = new MarkerStyle.Label();
        // Label colours are fixed, black on white, and not read from preferences.
        style.label.colorFront.clr = 0xff000000;
        style.label.colorBack.clr = 0xffffffff;
        style.label.scale = labelScale;

        style.normalize();

        return style;
    }

    /**
     * Route waypoint markers use the same preference prefix as route lines.
     */
    public MarkerStyle makeMarkerStyle()  { return makeMarker(KEY_PREFIX_ROUTES) ; }

    /**
     * Example: id 5 gives colors[5], and id colors.length + 5 gives the same colour.
     */
    public int getStockColor(long id){
        return colors[ (int) (id % colors.length)];
    }

}
