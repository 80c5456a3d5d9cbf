/*
 * Persists how the map is drawn and which map is showing: map id, theme, layers, hill shading,
 * ruler tool, units and the last camera position, all in one SharedPreferences store. Complex
 * values such as bounding boxes and the map center are serialized to JSON with Gson and parsed
 * back on read. Route appearance is built on demand: makeRouteLineStyle and makeRouteMarker read
 * several string choices and turn them into LineStyle and MarkerStyle objects with numeric widths
 * and scales.
 */
package com.misanix.hellaspath.preferences;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class MapDisplayPreferences {

    public static final String KEY_RADIAL_RULER_VISIBILITY = "prefs.map.display.radius_ruler_show";
    public static final String KEY_RADIAL_RULER_TOOL_ENABLED = "prefs.map.display.radius_ruler_tool";
    public static final String KEY_MAP_ROTATION_NORTH_UP = "map_rotation_north_up";

    /**
     * Returned by getCurrentMapId when no map has been chosen.
     */
    public static final String FALLBACK_MAP_ID = "osm-mapnik";
    public static final String KEY_CURRENT_MAP_ID = "current-map";
    public static final String KEY_CURRENT_MAP_POIS = "current-map-pois";
    public static final String KEY_MAP_BOUNDING_BOX = "current_map_bounding_box";
    public static final String KEY_HAS_BOUNDING_BOX = "current_map_has_bounding_box";
    public static final String KEY_IS_VECTOR_MAP = "current_map_is_vector";

    private static final String KEY_USER_SCALE_FACTOR = "pref.display.map.offline.scale";
    private static final String KEY_DISPLAY_START_END_MARKERS = "pref.map.display.routes.create.add_start_end";

    private static final String KEY_ROUTE_LINE_WIDTH = "pref.map.display.routes.line.width";
    private static final String KEY_ROUTE_LINE_STYLE = "pref.map.display.routes.line.style";
    private final String KEY_PREFIX_ROUTES = "pref.map.display.routes";
    private static final String KEY_MAP_CENTER_OVERLAY_VISIBILITY = "prefs.map.display.map_center";



    public static final String KEY_DISTANCE_UNITS = "pref.display.distance.units";
    public static final String KEY_COORDS_FORMAT = "pref.display.coords.format";
    public static final String KEY_CURRENT_THEME = "pref.display.map.offline.theme";
    public static final String KEY_MAP_DISPLAY_HILLS = "pref.map.display.hillshade";
    static final String KEY_LAYER_PREFIX = "pref.map.layers.";

    /**
     * A single Gson instance shared by the box and map-state serialization.
     */
    Gson gson = new Gson();

    SharedPreferences prefs;

    /**
     * The JSON icon description makeRouteMarker uses when no waypoint icon is stored.
     */
    private String defaultRouteMarkerStyle = "{ \"id\": \"marker-red\", \"scale\":1}";

    public MapDisplayPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isMapRotationNorthUp() {
        return prefs.getBoolean(KEY_MAP_ROTATION_NORTH_UP, true);
    }

    public void setMapRotationNorthUp(boolean value) {
        prefs.edit().putBoolean(KEY_MAP_ROTATION_NORTH_UP, value).apply();
    }

    public boolean isRadiusRulerToolEnabled() {
        return prefs.getBoolean(KEY_RADIAL_RULER_TOOL_ENABLED, false);
    }

    public boolean isRadiusRulerToolVisible() {
        return prefs.getBoolean(KEY_RADIAL_RULER_VISIBILITY, true);
    }

    public void setRadiusRulerToolVisible(boolean value) {
        prefs.edit().putBoolean(KEY_RADIAL_RULER_VISIBILITY, value).apply();
    }

    public String getCurrentMapId() {
        return prefs.getString(KEY_CURRENT_MAP_ID, FALLBACK_MAP_ID);
    }

    public void setCurrentMapId(String id) {
        prefs.edit().putString(KEY_CURRENT_MAP_ID, id).apply();
    }

    /**
     * An empty string, not null, means no POI categories are stored.
     */
    public String getCurrentMapPOIs() {
        return prefs.getString(KEY_CURRENT_MAP_POIS, "");
    }

    public void setCurrentMapPOIs(String cats) {
        prefs.edit().putString(KEY_CURRENT_MAP_POIS, cats).apply();
    }

    public void clearCurrentMapPOIs() { prefs.edit().remove(KEY_CURRENT_MAP_POIS).apply(); }

    /**
     * Both traits go through one editor and are applied together. A null box removes any previously
     * stored box.
     */
    public void setCurrentMapTraits(boolean isVector, BoundingBox box) {
        SharedPreferences.Editor ed = prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, isVector)
                .putBoolean(KEY_HAS_BOUNDING_BOX, box != null);
        if ( box != null )
           ed.putString(KEY_MAP_BOUNDING_BOX, gson.toJson(box));
        else
           ed.remove(KEY_MAP_BOUNDING_BOX);
        ed.apply();
    }

    /**
     * Reads the JSON box written by setCurrentMapTraits and returns null when none is stored. It
     * does not consult the KEY_HAS_BOUNDING_BOX flag.
     */
    public BoundingBox getCurrentMapBox() {
        String data = prefs.getString(KEY_MAP_BOUNDING_BOX, null);
        if ( data == null ) return null;

        return gson.fromJson(data, BoundingBox.class);
    }

    public boolean isCurrentMapVector() {
        return prefs.getBoolean(KEY_IS_VECTOR_MAP, false);
    }

    /**
     * Returns null when no theme has been selected.
     */
    public String getCurrentTheme() {
        return prefs.getString(KEY_CURRENT_THEME, null);
    }

    public void setCurrentTheme(String id) {
        prefs.edit().putString(KEY_CURRENT_THEME, id).apply();
    }

    public boolean hasHillShade() {
        return prefs.getBoolean(KEY_MAP_DISPLAY_HILLS, false);
    }

    public void enableHillShade(boolean value)
    {
        prefs.edit().putBoolean(KEY_MAP_DISPLAY_HILLS, value).apply();
    }

    public boolean displayStartEndMarkers() {
        return prefs.getBoolean(KEY_DISPLAY_START_END_MARKERS, false);
    }


    public boolean hasMapCenterOverlay() {
        return prefs.getBoolean(KEY_MAP_CENTER_OVERLAY_VISIBILITY, false);
    }

    /**
     * The stored choice is a percentage of enlargement: "25" gives 1.25, "50" gives 1.5 and "100"
     * gives 2. "none" or any other value gives 1, meaning no scaling.
     */
    public float getUserScaleFactor() {
        String s = prefs.getString(KEY_USER_SCALE_FACTOR, "none");
        switch (s) {
            case "25":
                return 1.25f;
            case "50":
                return 1.5f;
            case "100":
                return 2f;
            default:
                return 1f;
        }
    }

    public String getCoordsFormat() {
        return prefs.getString(KEY_COORDS_FORMAT, "latlon_dec");
    }

    public String getDistanceUnits() {
        return prefs.getString(KEY_DISTANCE_UNITS, "metric");
    }

    /**
     * Center and box are written as Gson JSON, and zoom is narrowed to float because
     * SharedPreferences has no double; all fields are applied in one editor. When state.box is
     * null the old box key is left in place, so loadMapState can return a box from an earlier
     * save.
     */
    public void saveMapState(MapState state) {
        SharedPreferences.Editor ed = prefs.edit().putString("osmdroid_map_center", gson.toJson(state.center))
                .putFloat("osmdroid_map_zoom", (float)state.zoomLevel)
                .putFloat("osmdroid_map_rotation", state.orientation);
        if ( state.box != null )
            ed.putString("osmdroid_map_box", gson.toJson(state.box));

        ed.apply();
    }

    public MapState loadMapState() {
        String cData = prefs.getString("osmdroid_map_center", "");
        GeoPoint center = gson.fromJson(cData, GeoPoint.class);

        // -1 marks that no zoom was ever saved. The float is widened back to double.
        double zoom = prefs.getFloat("osmdroid_map_zoom", -1.0F);

        float orientation = prefs.getFloat("osmdroid_map_rotation", 0.0F);

        BoundingBox box = null;
        String bbox = prefs.getString("osmdroid_map_box", null);
        if ( bbox != null )
            box = gson.fromJson(bbox, BoundingBox.class);

        return new MapState(center, zoom, orientation, box);
    }

    /**
     * Layers are visible until explicitly hidden. The key is KEY_LAYER_PREFIX plus the layer id.
     */
    public boolean isLayerVisible(String id) {
        return prefs.getBoolean(KEY_LAYER_PREFIX + id, true);
    }

    public void setLayerVisibility(String id, boolean visible) {
        prefs.edit().putBoolean(KEY_LAYER_PREFIX + id, visible).apply();
    }

    /**
     * The front line uses the caller's color and the stored width. The back line is opaque white
     * and one unit wider, so a stored width of "3" gives a back line of width 4.
     */
    public LineStyle makeRouteLineStyle(int backColor ) {
        LineStyle lineStyle = new LineStyle();
        lineStyle.lineFront = new LineStyle.Line();
        lineStyle.lineFront.color.clr = backColor;
        lineStyle.lineFront.width = Integer.parseInt(prefs.getString(KEY_ROUTE_LINE_WIDTH, "3"));
        String lineStyleName = prefs.getString(KEY_ROUTE_LINE_STYLE, "solid");
        final int dashPattern;
        // "solid" and any unknown name give pattern 0, "dashed" gives 1 and "dotted" gives 2.
        switch (lineStyleName) {
            case "solid":
            default:
                dashPattern = 0;
                break;
            case "dashed":
                dashPattern = 1;
                break;
            case "dotted":
                dashPattern = 2;
                break;
        }

        lineStyle.lineFront.dashPattern = dashPattern;

        lineStyle.lineBack = new LineStyle.Line();
        lineStyle.lineBack.color.clr = 0xffffffff;
        lineStyle.lineBack.width = lineStyle.lineFront.width + 1;


        return lineStyle;
    }

    /**
     * Builds the waypoint marker from the stored icon JSON plus separate icon-size and label-size
     * choices, with black label text on a white background.
     */
    public MarkerStyle makeRouteMarker() {
        String data = prefs.getString("pref.map.display.routes.wpts.icon", defaultRouteMarkerStyle) ;
        final String waypointIconSizeName = prefs.getString("pref.map.display.routes.wpts.icon_size", "normal");
        final String waypointLabelSizeName = prefs.getString("pref.map.display.routes.wpts.label_size", "normal");

        final int iconScale;

        // "small" maps to 0 and "large" to 2. The default label falls through into "normal", so
        // unknown names give 1.
        switch (waypointIconSizeName) {
            case "small":
                iconScale = 0;
                break;
            default:
            case "normal":
                iconScale = 1;
                break;
            case "large":
                iconScale = 2;
                break;
        }

        final int labelScale;

        // Unlike the icon size, unknown names here take the default branch and give 0. Only
        // "normal" and "large" give 1 and 2.
        switch (waypointLabelSizeName) {
            default:
                labelScale = 0;
                break;
            case "normal":
                labelScale = 1;
                break;
            case "large":
                labelScale = 2;
                break;
        }


        MarkerStyle style = new MarkerStyle();
        style.icon = IconStyle.parseJson(data);
        style.icon.scale = iconScale;
        style.label = new MarkerStyle.Label();
        style.label.colorFront.clr = 0xff000000;
        style.label.colorBack.clr = 0xffffffff;
        style.label.scale = labelScale;

        // Called last so it works on the final icon and label scales.
        style.normalize();

        return style;
    }


    /**
     * Holds the camera state passed between saveMapState and loadMapState; box may be null.
     */
    public static class MapState {
        public GeoPoint center;
        public double zoomLevel;
        public float orientation;
        public BoundingBox box;

        public MapState(GeoPoint center, double zoomLevel, float orientation, BoundingBox box) {
            this.center = center;
            this.zoomLevel = zoomLevel;
            this.orientation = orientation;
            this.box = box;
        }
    }
}
