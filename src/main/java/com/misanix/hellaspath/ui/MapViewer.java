/*
 * Wraps a mapsforge MapView in a layout that adds zoom buttons, a metric scale bar, gesture
 * forwarding to one EventListener, and the choice and building of the base map layer. A map id,
 * usually read from the "current-map" preference, selects a local mapsforge file, an MBTiles file
 * or a directory-defined online or WMS source, and the matching create method inserts its layer at
 * the bottom of the layer stack. The basemapLayer, tileRendererLayer, labelLayer and
 * tileDownloadLayer fields record what was built, so updateBaseMap, the lifecycle methods and
 * onDestroy can reach it later. A host is expected to call createControls before showControls or
 * hideControls, and restoreMapView before centerMap.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.CustomOnlineTileSource;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.model.MBTilesDatabase;
import com.misanix.hellaspath.model.RouteDataSource;
import com.misanix.hellaspath.model.RouteDisplayManager;
import com.misanix.hellaspath.model.TileSourceDirectory;
import com.misanix.hellaspath.model.TracksTileLayer;
import com.misanix.hellaspath.overlays.GeoTIFFTilesLayer;
import com.misanix.hellaspath.overlays.LocationOverlay;
import com.misanix.hellaspath.overlays.MBTilesLayer;
import com.misanix.hellaspath.overlays.TrackOverlay;
import com.misanix.hellaspath.overlays.WaypointsOverlay;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.hills.HillsRenderNativeConfig;
import org.mapsforge.map.layer.labels.LabelLayer;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.common.Observer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.ExternalRenderTheme;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.scalebar.MetricUnitAdapter;

public class MapViewer
        extends RelativeLayout  {
    public static final byte maxZoomLevelForBounds = 18;
    public static final int BUTTON_STATE_ON = 0;
    static final String MAP_NEEDS_PURGE_KEY = "map_needs_purge_cache";
    public static final String DEFAULT_MAP_THEME_ID = "default";
    private static final String KEY_ROUTES_LAYER_VISIBILITY = "pref.map.layers.routes";
    private static final String KEY_TRACKS_LAYER_VISIBILITY = "pref.map.layers.tracks";
    private static final String KEY_WPTS_LAYER_VISIBILITY = "pref.map.layers.wpts";


    public static final int BUTTON_STATE_OFF = 1;

    public TrackOverlay trackOverlay;
    public MapView mapView;

    protected SharedPreferences prefs;
    /**
     * Bounds applied to the map model in the constructor; the zoom buttons also compare against
     * them to decide when to disable themselves.
     */
    private byte minZoomLevel = 6;
    private byte maxZoomLevel = 28;
    ImageButton zoomIn, zoomOut;
    public LocationOverlay locationOverlay;
    private TileRendererLayer tileRendererLayer;
    private LabelLayer labelLayer;

    /**
     * Holds every cache created for online, WMS and route layers; onDestroy only clears this list
     * of references.
     */
    ArrayList<TileCache> caches = new ArrayList<TileCache>();
    TileDownloadLayer tileDownloadLayer;
    EventListener listener;
    boolean controlsVisible = false;
    boolean enableZoomControls = true;
    boolean enableTrackingControls = false;
    public TracksTileLayer routesLayer;
    public WaypointsOverlay wptsOverlay;
    /**
     * Filled by restoreMapView and read by centerMap; mapZoom uses -1 to mean no saved zoom.
     */
    private LatLong mapCenter;
    private byte mapZoom;

    /**
     * Fallback view used when nothing is saved; createMapsforgeLayer overwrites both values with
     * the start position and zoom stored in the map file.
     */
    private LatLong startPosition = new LatLong(41.000000, 23.000000);
    private byte startZoomLevel = 8;

    RouteDisplayManager rdMgr;
    boolean isRecording = false;
    private boolean enableNavControls = true;
    private String currentMapId = null;


    public MapViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.map_viewer_layout, this, true);

        mapView = (MapView) v.findViewById(R.id.map);


        mapView.setClickable(true);

        MapScaleBar mapScaleBar = mapView.getMapScaleBar();
        mapScaleBar.setScaleBarPosition(MapScaleBar.ScaleBarPosition.BOTTOM_CENTER);
        mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
        DefaultMapScaleBar defaultMapScaleBar = (DefaultMapScaleBar) mapScaleBar;
        defaultMapScaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.SINGLE);
        mapScaleBar.setVisible(true);

        mapView.setBuiltInZoomControls(false);

        mapView.getModel().mapViewPosition.setZoomLevelMin(minZoomLevel);
        mapView.getModel().mapViewPosition.setZoomLevelMax(maxZoomLevel);

        // The position model notifies on every change, including pans, so the listener may receive
        // the same zoom level many times in a row.
        mapView.getModel().mapViewPosition.addObserver(new Observer() {

            @Override
            public void onChange() {
                byte zoomLevel = getZoomLevel();
                if (listener != null)
                    listener.onZoomLevelChanged(zoomLevel);
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        rdMgr = new RouteDisplayManager(context);

        mapView.setGestureDetector(new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only notifies; returning false leaves the scroll to the map's own handling.
                if (listener != null) listener.onMapScrolled();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // translate tap point to geographic coordinates
                Point tapPoint = new Point(e.getX(), e.getY());
                // The projection can return null, so the listener is called only when a coordinate
                // was obtained and a listener is set.
                LatLong tp = mapView.getMapViewProjection().fromPixels(tapPoint.x, tapPoint.y);
                byte zoom = mapView.getModel().mapViewPosition.getZoomLevel();

                if (tp != null && listener != null)
                    listener.onDoubleTap(tp, zoom);

                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // translate tap point to geographic coordinates
                Point tapPoint = new Point(e.getX(), e.getY());
                LatLong tp = mapView.getMapViewProjection().fromPixels(tapPoint.x, tapPoint.y);

                if (listener != null && tp != null)
                    listener.onTap(tp);

                return super.onSingleTapUp(e);
            }
        }));

    }

    /**
     * Only records the flag; no code here reads it.
     */
    public void enableTrackingControls(boolean enable) {
        enableTrackingControls = enable;

    }

    /**
     * The kind of the current basemapLayer decides what is removed: a mapsforge base needs both
     * its renderer and its label layer taken out, while MBTiles and download bases are single
     * layers. A new base is then built from the stored preference.
     */
    public void updateBaseMap() {

        if ( basemapLayer instanceof TileRendererLayer) {
            if ( tileRendererLayer != null) {
                mapView.getLayerManager().getLayers().remove(tileRendererLayer);
                mapView.getLayerManager().getLayers().remove(labelLayer);
            }
        } else if (basemapLayer instanceof MBTilesLayer) {
            mapView.getLayerManager().getLayers().remove(basemapLayer);
        } else {
            if ( tileDownloadLayer != null)
                mapView.getLayerManager().getLayers().remove(tileDownloadLayer);
        }
        createBaseMap();
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }


    public void showZoomControls(boolean on) {
        this.enableZoomControls = on;
    }


    public void showNavControls(boolean on) {
        this.enableNavControls = on;

    }

    private Layer basemapLayer = null;
    private HillsRenderNativeConfig hillsConfig = null;


    public boolean checkControlsVisible() {
        return controlsVisible;
    }

    public interface EventListener  {

        void onTap(LatLong ll);

        void onDoubleTap(LatLong geoPoint, byte zoomLevel);

        void onZoomLevelChanged(byte zoom);

        void onMapScrolled();
    }


    public MapViewer(Context context) {
        this(context, null);
    }




    /**
     * Requires createControls to have run first, since zoomIn and zoomOut are only assigned there;
     * the buttons change only when zoom controls are enabled, yet controlsVisible is updated
     * either way.
     */
    public void showControls() {

        byte zoom = mapView.getModel().mapViewPosition.getZoomLevel();

        if ( enableZoomControls ) {
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
        }


        controlsVisible = true;
    }

    /**
     * Same precondition as showControls: the buttons must already be bound by createControls.
     */
    public void hideControls() {


        if ( enableZoomControls ) {
            zoomIn.setVisibility(View.GONE);
            zoomOut.setVisibility(View.GONE);
        }


        controlsVisible = false;
    }

    /**
     * @param context the application context.
     * @return The default built-in theme.
     */
    public static InstalledMapTheme defaultMapTheme(Context context) {
        // The theme folder lies under the app data folder, while themeUrl and previewUrl are file
        // names resolved against that folder; createMapsforgeLayer joins themeFolder and themeUrl
        // to load the render theme.
        InstalledMapTheme theme = new InstalledMapTheme();

        theme.id = DEFAULT_MAP_THEME_ID;
        theme.themeFolder = new File(Application.getDataFolder(context), "/themes/elevate4/").getAbsolutePath();
        theme.themeUrl =  "Elevate.xml";
        theme.title = context.getString(R.string.default_theme_title);
        theme.previewUrl =  "preview.png";
        theme.description = context.getString(R.string.default_theme_description);

        return theme;
    }

    public static TileCache createTileCache(Context context, String cacheId, int tileSize, float screenRatio, double overdrawFactor, boolean persistent) {
        // Cache size comes from the mapsforge helper, which scales the tile count with tile size,
        // overdraw factor and screen ratio; the cache lives in the app cache folder under cacheId,
        // and persistent keeps tiles between sessions.
        int cacheSize = AndroidUtil.getMinimumCacheSize(context, tileSize, overdrawFactor, screenRatio);

        return AndroidUtil.createExternalStorageTileCache(Application.getCacheFolder(context), cacheId, cacheSize, tileSize, persistent);
    }

    // creates map layer from assets

    public void createMapsforgeLayer(File inputFile, String cacheId) {

        // The chosen theme is stored as a JSON string; if it is absent or does not parse to a
        // theme, the built-in default theme is used.
        String themeJSON = prefs.getString("pref.display.map.offline.theme", null);

        InstalledMapTheme theme = InstalledMapTheme.fromJSONString(themeJSON);

        if ( theme == null ) theme = defaultMapTheme(getContext());

        // A missing map file logs an error and returns before any layer or cache is created,
        // leaving the layer stack unchanged.
        if (!inputFile.exists()) {
            Log.e(TileSourceDirectory.class.getSimpleName(), "Missing mapsforge map file: " + inputFile.getAbsolutePath());
            return;
        }


        // hillshading

        File demRoot = new File(Application.getDataFolder(getContext()), "dems/");

        File demFile= new File(demRoot, "DEM");

        boolean hillshade = prefs.getBoolean("pref.map.display.hillshade", false);

        // Hillshading needs both the DEM file on disk and the user preference; otherwise
        // hillsConfig is reset to null so the rest of this method builds a plain layer.
        if ( demFile.exists() && hillshade )
            hillsConfig =  new HillsRenderNativeConfig(new HillShader(demRoot.getAbsolutePath())) ;
        else
            hillsConfig = null;

        XmlRenderTheme renderTheme;

        // If the theme file cannot be found, the built-in OSMARENDER theme is used instead.
        try {
            renderTheme = new ExternalRenderTheme(new File(theme.themeFolder, theme.themeUrl));
        } catch (FileNotFoundException e) {
            renderTheme = InternalRenderTheme.OSMARENDER;
        }

        try {
            // Theme id and hillshading are part of the cache name, so tiles rendered with
            // different looks never share a cache; e.g. cache id "greece-attica.map" with the
            // default theme gives "mapcache-greece-attica.map-default", and
            // "mapcache-greece-attica.map-default-hs" when hillshading is on.
            String baseCacheName = "mapcache-" + cacheId + "-" + theme.id;
            final String cacheName = hillsConfig != null ? baseCacheName + "-hs" : baseCacheName;

            baseMapTileCache = createTileCache( getContext(), cacheName,
                    mapView.getModel().displayModel.getTileSize(), 1f,
                    mapView.getModel().frameBufferModel.getOverdrawFactor(), true);

            MapFile mapFile = new MapFile(inputFile);

            tileRendererLayer = AndroidUtil.createTileRendererLayer(baseMapTileCache,
                    mapView.getModel().mapViewPosition, mapFile, renderTheme,false,false, true, hillsConfig);
            labelLayer = new LabelLayer(AndroidGraphicFactory.INSTANCE, tileRendererLayer.getLabelStore());

            // Preference values map to text scales: "none" gives 1.0, "25" gives 1.25, "50" gives
            // 1.5 and "100" gives 2.0; any other value leaves the layer's own scale untouched.
            String scale = prefs.getString("prf.display.map.offline.scale", "none");
            if ( scale.equals("none"))
                tileRendererLayer.setTextScale(1.f);
            else if ( scale.equals("25"))
                tileRendererLayer.setTextScale(1.25f);
            else if ( scale.equals("50"))
                tileRendererLayer.setTextScale(1.5f);
            else if ( scale.equals("100"))
                tileRendererLayer.setTextScale(2.f);


            basemapLayer = tileRendererLayer;

            // Both layers go in at index 0, the renderer last, so the rendered tiles sit beneath
            // their labels and both sit beneath every layer already present.
            mapView.getLayerManager().getLayers().add(0, labelLayer);
            mapView.getLayerManager().getLayers().add(0, tileRendererLayer);

            // These values feed the fallbacks in restoreMapView and centerMap, and the map's zoom
            // range replaces the one set in the constructor.
            startPosition = mapFile.getMapFileInfo().startPosition;


            startZoomLevel = mapFile.getMapFileInfo().startZoomLevel;
            mapView.setZoomLevelMin(mapFile.getMapFileInfo().zoomLevelMin);
            mapView.setZoomLevelMax(mapFile.getMapFileInfo().zoomLevelMax);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void createOnlineTileLayer(TileSourceDirectory.OnlineTileSourceDefinition definition) {
        // Online layers get one persistent cache per definition id; the cache is kept in caches
        // and the layer in tileDownloadLayer so onResume, onPause and onDestroy can reach it.
        String cacheId = "mapcache-" + definition.id;
        final TileCache cache = createTileCache(getContext(), cacheId,
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor(), true);
        caches.add(cache);


        CustomOnlineTileSource tileSource = new CustomOnlineTileSource(definition);

        tileDownloadLayer = new TileDownloadLayer(cache, mapView.getModel().mapViewPosition, tileSource, AndroidGraphicFactory.INSTANCE);


        basemapLayer = tileDownloadLayer;
        // The zoom range follows what the tile source serves.
        mapView.setZoomLevelMin(tileSource.getZoomLevelMin());
        mapView.setZoomLevelMax(tileSource.getZoomLevelMax());

        mapView.getLayerManager().getLayers().add(0, tileDownloadLayer);

    }

    void createMBTilesLayer(File mbtilesFile) {
        MBTilesDatabase db = new MBTilesDatabase();
        // If the database cannot be opened the method returns and basemapLayer keeps its previous
        // value.
        if ( !db.open(mbtilesFile)) return;

        MBTilesLayer layer = new MBTilesLayer(db);

        // The zoom range follows the levels the MBTiles file holds.
        mapView.setZoomLevelMin(db.getMinZoomLevel());
        mapView.setZoomLevelMax(db.getMaxZoomLevel());

        mapView.getLayerManager().getLayers().add(0, layer);

        basemapLayer = layer;
    }

    void createGeoTIFFTilesLayer(File fname) {

        // Inserted at index 0 like the other base layers, so a base layer inserted afterwards ends
        // up beneath it.
        GeoTIFFTilesLayer layer = new GeoTIFFTilesLayer(fname);

        mapView.getLayerManager().getLayers().add(0, layer);

        basemapLayer = layer;
    }

    void createWMSLayer(TileSourceDirectory.WMSTileSourceDefinition definition) {
        // Creates and registers a persistent cache named after the definition id, the same way
        // online sources do.
        String cacheId = "mapcache-" + definition.id;
        final TileCache cache = createTileCache(getContext(), cacheId,
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor(), true);
        caches.add(cache);

        mapView.getLayerManager().getLayers().add(0, tileDownloadLayer);

    }

    public void createMapLayer(String mapId) {

        // Recorded before any layer is built, so it holds the requested id even when the lookup
        // below fails.
        currentMapId = mapId;

        createGeoTIFFTilesLayer(new File(Application.getDataFolder(getContext()), "maps/Viotia2022_84.tiff"));

        if ( mapId.startsWith("mf://") ) {

            final String localFileName = mapId.substring(5);
            File inputFile = FileUtil.getFileInDataFolder(getContext(), "/assets/" + localFileName);

            // A null file from FileUtil ends the call without a base map layer.
            if (inputFile == null) {
                return;
            }

            // Slashes become dashes so the path can serve as a single cache directory name.
            String cacheId = localFileName.replace('/', '-');
            createMapsforgeLayer(inputFile, cacheId);
        }
        else if ( mapId.startsWith("mbtiles://") ) {
            final String localFileName = mapId.substring(10);
            File inputFile = FileUtil.getFileInDataFolder(getContext(), "/assets/" + localFileName);

            if (inputFile == null) {
                return;
            }

            createMBTilesLayer(inputFile);
        }
        else {


            // Ids without a known prefix are looked up in the tile source directory; an unknown id
            // silently adds no base map.
            TileSourceDirectory.SourceDefinition def =  TileSourceDirectory.getInstance(getContext()).getTileSourceDefinition(mapId);

            if ( def == null ) return;


            if ( def instanceof TileSourceDirectory.MapsforgeTileSourceDefinition ) {
                TileSourceDirectory.MapsforgeTileSourceDefinition medef = (TileSourceDirectory.MapsforgeTileSourceDefinition)def;

                File inputFile = FileUtil.getFileInDataFolder(getContext(), medef.localFileName);

                if ( inputFile != null ) {
                    // Directory-defined mapsforge maps use the map id itself as the cache id.
                    String cacheId = mapId;
                    createMapsforgeLayer(inputFile, cacheId);
                }
            } else if ( def instanceof TileSourceDirectory.OnlineTileSourceDefinition ) {
                createOnlineTileLayer((TileSourceDirectory.OnlineTileSourceDefinition)def);
            } else if ( def instanceof TileSourceDirectory.WMSTileSourceDefinition ) {
                createWMSLayer((TileSourceDirectory.WMSTileSourceDefinition)def);
            }
        }

    }

        /**
         * Appended at the end of the layer list, so routes draw above whatever base map is
         * present; visibility defaults to shown when no preference has been stored.
         */
        public void createRoutesLayer() {
            final TileCache cache = createTileCache(getContext(), "rcache",
                    mapView.getModel().displayModel.getTileSize(), 1f,
                    mapView.getModel().frameBufferModel.getOverdrawFactor(), true);

            caches.add(cache);



            routesLayer = new TracksTileLayer( new RouteDataSource(getContext(), rdMgr), getContext(), cache,
                    mapView.getModel().mapViewPosition,
                    AndroidGraphicFactory.INSTANCE) ;

            mapView.getLayerManager().getLayers().add(routesLayer);

            routesLayer.setVisible(prefs.getBoolean(KEY_ROUTES_LAYER_VISIBILITY, true));
        }

        /**
         * The overlays are only constructed here; nothing in this method adds them to the map's
         * layers.
         */
        public void createOverlays() {
            wptsOverlay = new WaypointsOverlay(getContext());
            trackOverlay = new TrackOverlay(getContext());
        }

        public void createBaseMap() {
            // An empty or missing preference falls back to the "osm-mapnik" id, which is resolved
            // through the tile source directory.
            String cmap = prefs.getString("current-map", "");
            createMapLayer(cmap.isEmpty() ? "osm-mapnik" : cmap);
        }

    public void createMapLayers() {
        // Clears any display filter before the base map and overlays are created; routes are not
        // part of this step and need createRoutesLayer.
        mapView.invalidate();

        mapView.getModel().displayModel.setFilter(Filter.NONE);

        createBaseMap();

        createOverlays();

    }



    public void onResume() {

        // Only a download layer has network work to resume or pause; other base layers ignore
        // lifecycle calls.
        if ( tileDownloadLayer != null)
            tileDownloadLayer.onResume();

    }

    public void onPause() {

        if ( tileDownloadLayer != null)
            tileDownloadLayer.onPause();

    }

    /**
     * Center is stored as JSON and zoom as an int, matching what restoreMapView reads back.
     */
    public void saveMapView() {
        if (mapView != null) {
            LatLong latLong = mapView.getModel().mapViewPosition.getCenter();
            byte zoomLevel = mapView.getModel().mapViewPosition.getZoomLevel();
            Gson gson = new Gson();

            prefs.edit().putString("map_center", gson.toJson(latLong))
                    .putInt("map_zoom", zoomLevel).apply();
        }
    }

    public void restoreMapView() {
        Gson gson = new Gson();
        // A missing entry reads as an empty string; if parsing yields null the start position is
        // used instead.
        mapCenter = gson.fromJson(prefs.getString("map_center", ""), LatLong.class);
        // The default -1 survives the cast to byte, letting the check below spot a zoom that was
        // never saved.
        mapZoom = (byte)prefs.getInt("map_zoom", -1);

        if ( mapCenter == null) mapCenter = startPosition;
        if ( mapZoom == -1 ) mapZoom = startZoomLevel;
    }

    /**
     * Zoom is at least 14 but never lowered: a current zoom of 10 becomes 14, while 16 stays 16.
     */
    public void setMapCenter(double latitude, double longitude) {

        final LatLong p = new LatLong(latitude, longitude);
        final byte zoom = (byte)Math.max(14, getZoomLevel());

        mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(p, zoom ));

        // The same position is applied again just before the next draw, once the view has been
        // laid out; the listener removes itself first so it fires only once.
        ViewTreeObserver.OnPreDrawListener f = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(p, zoom ));
                return true;
            }
        };

        mapView.getViewTreeObserver().addOnPreDrawListener(f);
    }

    public void createControls() {


        zoomIn = findViewById(R.id.nav_zoom_in);
        zoomOut = findViewById(R.id.nav_zoom_out);

        // After each step both buttons are re-enabled or disabled against the 6 and 28 bounds,
        // e.g. reaching zoom 28 disables zoom in and reaching 6 disables zoom out.
        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.getModel().mapViewPosition.zoomIn();
                byte zoom = mapView.getModel().mapViewPosition.getZoomLevel();
                zoomIn.setEnabled(zoom < maxZoomLevel);
                zoomOut.setEnabled(zoom > minZoomLevel);
            }
        });

        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.getModel().mapViewPosition.zoomOut();
                byte zoom = mapView.getModel().mapViewPosition.getZoomLevel();
                zoomIn.setEnabled(zoom < maxZoomLevel);
                zoomOut.setEnabled(zoom > minZoomLevel);

            }
        });


        // When zoom controls are disabled the buttons stay INVISIBLE, so they keep their place in
        // the layout.
        zoomIn.setVisibility( enableZoomControls ? View.VISIBLE : View.INVISIBLE);
        zoomOut.setVisibility( !enableZoomControls ? View.INVISIBLE : View.VISIBLE);
    }


    public BoundingBox getBoundingBox() {
        return mapView.getBoundingBox();
    }

    public LatLong getCenter() {
        return mapView.getModel().mapViewPosition.getCenter();
    }

    public byte getZoomLevel() {
        return mapView.getModel().mapViewPosition.getZoomLevel();
    }

    /**
     * Uses the values from restoreMapView when present, else the start position and zoom from
     * defaults or the mapsforge file.
     */
    public void centerMap() {
        mapView.setCenter(mapCenter != null ? mapCenter : startPosition);
        mapView.setZoomLevel(mapZoom != -1 ? mapZoom : startZoomLevel);
    }

    public void centerMapOnBoundingBox(final BoundingBox bb)  {

        // Zoom for the box depends on the view size, which is known only after layout, so the work
        // waits for the next pre-draw and the listener removes itself to run once.
        ViewTreeObserver.OnPreDrawListener f = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mapView.getViewTreeObserver().removeOnPreDrawListener(this);

                // The fitted zoom is capped at maxZoomLevelForBounds, so a small box that would
                // fit at zoom 20 is shown at 18.
                byte zoom = (byte)Math.min(LatLongUtils.zoomForBounds(mapView.getModel().mapViewDimension.getDimension(), bb, mapView.getModel().displayModel.getTileSize()),
                        maxZoomLevelForBounds);
                mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(bb.getCenterPoint(), zoom));
                return true;
            }
        };

        mapView.getViewTreeObserver().addOnPreDrawListener(f);
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Stops the download layer and releases the hillshading resources before the map view tears
     * down its layers and caches.
     */
    public void onDestroy() {

        if ( tileDownloadLayer != null)
            tileDownloadLayer.onDestroy();

        if ( hillsConfig != null ) hillsConfig.destroy();

        mapView.destroyAll();
        caches.clear();
    }

    /**
     * Holds the cache built for the current mapsforge base map; it is reassigned each time
     * createMapsforgeLayer reaches that step.
     */
    private TileCache baseMapTileCache = null;

}
