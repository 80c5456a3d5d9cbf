/*
 * Extends the osmdroid map view so the app's chosen map can be built from a map id string kept in
 * preferences, then drawn and navigated. createMapLayer reads the id's prefix or looks it up in
 * the tile source directory, then hands off to one builder: a Mapsforge file rendered with a theme
 * and optional hill shading, an MBTiles archive, a KMZ super-overlay, or an online, WMS or Bing
 * tile source. Each builder installs a tile provider or overlay, sets the zoom limits and records
 * the map's bounding box, which recenterIfNeeded and restoreMapState later read. A transparent
 * overlay passes gestures on to the listener interfaces, and the centering methods move the
 * projection center with a vertical pixel offset so a target lands inside a given screen
 * rectangle. Center, zoom and orientation are saved to and restored from the map display
 * preferences.
 */
package com.misanix.hellaspath.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.layers.KMLLayer;
import com.misanix.hellaspath.map.layers.OnlineTileSource;
import com.misanix.hellaspath.map.layers.WMSTileSource;
import com.misanix.hellaspath.map.overlays.MapPOIsOverlay;
import com.misanix.hellaspath.map.overlays.RotationOverlay;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.preferences.MapDisplayPreferences;
import com.misanix.hellaspath.storage.KMLSuperOverlayFile;
import com.misanix.hellaspath.storage.MBTilesDatabase;
import com.misanix.hellaspath.storage.ThemeManager;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.hills.AClasyHillShading;
import org.mapsforge.map.layer.hills.AdaptiveClasyHillShading;
import org.mapsforge.map.layer.hills.DemFolderFS;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.hills.MemoryCachingHgtReaderTileSource;
import org.mapsforge.map.rendertheme.ExternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.mapsforge.map.rendertheme.internal.MapsforgeThemes;
import org.osmdroid.api.IGeoPoint;
import com.misanix.hellaspath.map.layers.MapsForgeTileProvider;
import com.misanix.hellaspath.map.layers.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Overlay order matters: the constructor adds rotation, touch and scale bar overlays as indexes 0
 * to 2, and createPOIsLayer inserts at index 3 on that basis.
 */
public class DroidMapView extends MapView {

    private static final String TAG = DroidMapView.class.getSimpleName();

    /**
     * Notified after programmatic recentering. It is cleared in onDestroy so the view no longer
     * calls back into its owner.
     */
    MapCenterChangedListener mapCenterChangedListener = null;
    /**
     * Non-null only while the current Mapsforge map has hill shading. Its presence also adds "-hs"
     * to the tile cache id so shaded and flat tiles stay apart.
     */
    HillsRenderConfig hillsConfig = null;

    // preferences

    AppPreferences appPrefs = AppPreferences.getInstance();

    /**
     * Moves the map only when geoPt is off the rectangle. It then shifts the projection center to
     * the rectangle's vertical middle and animates to the point at the current zoom, so the point
     * ends up in the rectangle's center row.
     */
    public void placePointInRect(Rect rect, GeoPoint geoPt, boolean animate){

        Projection proj = this.getProjection();
        Point curPosition = proj.toPixels(geoPt, null);

        // Pixel coordinates come from the current projection, so the test uses what is on screen
        // now, rotation included.
        if(rect.contains(curPosition.x, curPosition.y))return; // already inside the frame, nothing to do

        // For example, a view 1000 px tall and a rect with centerY 300 give shiftY = 300 - 500 =
        // -200, which moves the center 200 px up.
        int shiftY = rect.centerY() - this.getHeight() / 2;

        double currentZoom = proj.getZoomLevel();

        // The horizontal offset is always 0. The offset stays in the view after this call, so
        // later animations still use it until another method resets it.
        setMapCenterOffset(0, shiftY);

        if(animate) {
            // A zero duration keeps the same code path but jumps at once.
            this.getController().animateTo(geoPt, currentZoom, 500l);
        } else  {
            this.getController().animateTo(geoPt, currentZoom, 0l);
        }

    }



    /**
     * Unlike placePointInRect, this always recenters. A zoom of 0 means "keep the current zoom",
     * so zoom level 0 itself cannot be requested here.
     */
    public void centerMapOnPointRect(Rect rect, GeoPoint geoPt, int zoom, boolean animate){


        Projection proj = this.getProjection();
        double currentZoom = zoom != 0 ? zoom : proj.getZoomLevel();

        // Same offset math as placePointInRect: rect.centerY() minus half the view height.
        int shiftY = rect.centerY() - this.getHeight() / 2;       // shifts the center of projection to this y value in px

        setMapCenterOffset(0, shiftY);

        if(animate) {
            this.getController().animateTo(geoPt, currentZoom, 500l);
        } else {
            this.getController().animateTo(geoPt, currentZoom, 0l);
        }

    }

    public DroidMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        setMultiTouchControls(true);

        // Tiles are drawn at the display density rather than at raw pixel size, which also changes
        // how many tiles fill the view.
        setTilesScaledToDpi(true);

        // disable built-in zoom buttons
        getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

        // Added first, so it sits at overlay index 0 beneath the touch and scale bar overlays.
        RotationOverlay overlay = new RotationOverlay(this);
        overlay.setEnabled(true);

        getOverlays().add(overlay);

        // add listener for events

        Overlay touchOverlay = new Overlay() {
            // When a listener is set, its return value alone decides whether the tap is consumed.
            // The default handler runs only when no listener is set.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, final MapView mapView) {
                if (singleTapListener != null)
                    return singleTapListener.onSingleTap(e);
                return super.onSingleTapConfirmed(e, mapView);
            }

            @Override
            public boolean onLongPress(MotionEvent e, MapView mapView) {
                if (longPressListener != null)
                    return longPressListener.onLongPress(e);
                return super.onLongPress(e, mapView);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e, MapView mapView) {
                if (doubleTapListener != null)
                    return doubleTapListener.onDoubleTap(e);
                return super.onDoubleTap(e, mapView);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapView mapView) {
                // Any drag marks the map as scrolling until the finger lifts. While the flag is
                // set, setMapCenter, setMapCenterWithOffset and centerMapOnPoint skip their
                // animations so they don't fight the user's pan.
                isScrolling = true;
                if (scrollListener != null)
                    scrollListener.onMapScroll();
                return super.onScroll(e1, e2, distanceX, distanceY, mapView);
            }

            /**
             * Consume all touch events if in preview mode
             */

            @Override
            public boolean onTouchEvent(MotionEvent event, MapView mapView) {


                // In preview mode every touch event is consumed. Only a finger lift is turned into
                // a single tap, and only when a tap listener exists.
                if (isPreview) {
                    if (event.getAction() == MotionEvent.ACTION_UP && singleTapListener != null)
                        return singleTapListener.onSingleTap(event);
                    else
                        return true;
                }

                // Ends the scroll state started in onScroll, so programmatic recentering works
                // again after the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP && isScrolling)
                    isScrolling = false;

                return super.onTouchEvent(event, mapView);
            }

        };

        getOverlays().add(touchOverlay);

        // add distance scale overlay

        scaleBarOverlay = new ScaleBarOverlay(this);
        scaleBarOverlay.setCentred(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Uses the shorter screen side, so pxW/2 puts the bar's offset at the middle of the screen
        // width in portrait orientation.
        int pxW = Math.min(dm.widthPixels, dm.heightPixels);

        // On API 35 and newer, the bar is lifted by the density, cast to int, times 80 pixels
        // above the bottom of the display. Older versions place it at the display height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            scaleBarOverlay.setScaleBarOffset(pxW/2, dm.heightPixels - (int) dm.density * 80);
        }
        else
            scaleBarOverlay.setScaleBarOffset(pxW/2, dm.heightPixels);

        getOverlays().add(scaleBarOverlay);
    }


    public void setMapCenterChangedListener(MapCenterChangedListener listener)
    { mapCenterChangedListener  = listener; }


    /**
     * Built in the constructor, so hideScaleBar and showScaleBar can rely on it being non-null.
     */
    ScaleBarOverlay scaleBarOverlay;

    /**
     * Returning true tells the touch overlay the tap was handled.
     */
    public interface OnSingleTapListener{
        boolean onSingleTap(MotionEvent e);
    }

    public interface OnLongPressListener{
        boolean onLongPress(MotionEvent e);
    }

    public interface OnScrollListener{
        void onMapScroll();
    }

    public interface OnDoubleTapListener{
        boolean onDoubleTap(MotionEvent e);
    }

    /**
     * Fired from onRotationChanged before the angle is stored in mapOrientation.
     */
    public interface OnRotationChangedListener {
        void onRotationChanged(float angle);
    }



    public interface MapCenterChangedListener {
        void onMapCenterChanged();
    }

    /**
     * Only the Mapsforge source and provider are kept in these fields. The online and WMS builders
     * use local variables of the same name, so their objects are never disposed here.
     */
    public void onDestroy(){
        if(tileSource != null)
            tileSource.dispose();
        if(tileProvider != null)
            tileProvider.detach();
        mapCenterChangedListener = null;
    }

    /**
     * The stored angle is what saveMapState writes to preferences as the map orientation.
     */
    public void onRotationChanged(float angle){

        if(rotationChangedListener != null)
            rotationChangedListener.onRotationChanged(angle);

        mapOrientation = angle;

    }

    /**
     * Finds a zoom that fits the box inside the view less a border on each side. The result is
     * capped at maxZoomLevel and then clamped to the view's own limits, and the view minimum wins
     * over the cap. Example: box zoom 16.4, cap 15 and view range 3 to 20 give 15; with a view
     * minimum of 17 the result is 17.
     */
    public double getZoomForBoundingBox(final BoundingBox boundingBox, int border, double maxZoomLevel) {

        TileSystem ts = getTileSystem();

        final double boundingBoxZoomLevel = ts.getBoundingBoxZoom(boundingBox, getWidth() - 2 * border, getHeight() - 2 * border );

        double zoom = boundingBoxZoomLevel;
        // A result of Double.MIN_VALUE from the tile system counts as "no usable zoom" and falls
        // back to the cap.
        if ( zoom == Double.MIN_VALUE || zoom > maxZoomLevel )
            zoom = maxZoomLevel;
        zoom = Math.min( getMaxZoomLevel(), Math.max(zoom, getMinZoomLevel() ) );

        return zoom;

    }


    public void setSingleTapListener(OnSingleTapListener listener)
    { singleTapListener  = listener; }

    public void setLongPressListener(OnLongPressListener listener)
    { longPressListener  = listener; }

    public void setRotationChangedListener(OnRotationChangedListener listener)
    { rotationChangedListener  = listener; }

    public void setScrollListener(OnScrollListener listener)
    { scrollListener  = listener; }

    public void setDoubleTapListener(OnDoubleTapListener listener)
    { doubleTapListener  = listener; }



    public void hideScaleBar() { scaleBarOverlay.setEnabled(false); }

    public void showScaleBar() { scaleBarOverlay.setEnabled(true); }

    OnSingleTapListener singleTapListener = null;
    OnLongPressListener longPressListener = null;
    OnScrollListener scrollListener = null;
    OnDoubleTapListener doubleTapListener = null;
    OnRotationChangedListener rotationChangedListener = null;


    /**
     * Reads the live projection center. getMapCenter instead returns the value last set by
     * restoreMapState, which goes stale once the user pans.
     */
    public GeoPoint getCenter() {
        Projection proj = this.getProjection();
        return proj.getCurrentCenter();
    }

    @Override
    public GeoPoint getMapCenter() {  return mapCenter; }

    /**
     * The animation is skipped during a drag, but the center-changed listener is still notified
     * either way.
     */
    public void setMapCenter(double lat, double lon) {
        if(!isScrolling)
            getController().animateTo(new GeoPoint(lat, lon));

        if(mapCenterChangedListener != null)
            mapCenterChangedListener.onMapCenterChanged();
    }

    /**
     * Unlike setMapCenter, the listener is notified only when the animation actually runs.
     */
    public void setMapCenterWithOffset(double lat, double lon, int offsetInPixels) {

        if(!isScrolling) {
            Projection proj = this.getProjection();
            getController().animateTo(new GeoPoint(lat, lon));

            if(mapCenterChangedListener != null)
                mapCenterChangedListener.onMapCenterChanged();

        }
    }

    /**
     * Animates over 300 ms to the given integer zoom. The listener fires even when a drag blocks
     * the animation.
     */
    public void centerMapOnPoint(final IGeoPoint geo, byte zoomLevel) {
        if(!isScrolling)
            getController().animateTo(geo, (double)zoomLevel, 300l);

        if(mapCenterChangedListener != null)
            mapCenterChangedListener.onMapCenterChanged();

    }

    /**
     * The cache size is the minimum AndroidUtil reports for this tile size, overdraw and screen
     * ratio. The cache lives under the app cache folder keyed by id, and persistent controls
     * whether tiles survive a restart.
     */
    public static TileCache createTileCache(Context context, String id, int tileSize, float screenRatio, double overdraw, boolean persistent) {
        int cacheSize = AndroidUtil.getMinimumCacheSize(context, tileSize,
                overdraw, screenRatio);
        return AndroidUtil.createExternalStorageTileCache(Application.getCacheFolder(context),
                id, cacheSize, tileSize, persistent);
    }

    public String getCurrentMapId() {  return appPrefs.mapDisplay.getCurrentMapId(); }

    public void createBaseMap() {
        createMapLayer(getCurrentMapId());
    }

    public void createMapLayers() {
        createBaseMap();
    }

    /**
     * Jumps to the center of the map's bounds when the given box doesn't overlap them at the
     * current zoom. Online, WMS and Bing maps leave mapBoundingBox null, so they never recenter.
     */
    public void recenterIfNeeded(BoundingBox currentLocationBb) {
        if(currentLocationBb != null && mapBoundingBox != null) {
            if(!mapBoundingBox.overlaps(currentLocationBb, getProjection().getZoomLevel()))
                setMapCenter(mapBoundingBox.getCenterLatitude(), mapBoundingBox.getCenterLongitude());
        }
    }

    ThemeManager themeManager = ThemeManager.getInstance();

    public void createMapLayer(String id) {

        // The POI path is cleared first, so only the directory Mapsforge branch can set it again,
        // and only when its POI file exists.
        appPrefs.mapDisplay.clearCurrentMapPOIs();
        // The layer of a KMZ map goes with it when another map is built.
        getOverlays().remove(kmlLayer);

        if(id.startsWith("mf://")) {   // map files
            String localMapName = id.substring(5);

            File mapFile = new File(Application.getPreferedStorageFolder(), "/assets/maps/" + localMapName);

            if(mapFile.exists()) {
                // Slashes become dashes so the cache id has no path separators, e.g.
                // "greece-north.map".
                createMapsforgeLayer(mapFile, localMapName.replace('/', '-'));
                // mapBoundingBox has just been set by the builder, so the traits get the new map's
                // bounds.
                appPrefs.mapDisplay.setCurrentMapTraits(true, mapBoundingBox);
                mapName = localMapName;
                if(poisOverlay != null) {
                    getOverlays().remove(poisOverlay);
                    poisOverlay = null;
                }

            }
        } else if(id.startsWith("mbtiles://")) {
            String localMapName = id.substring(10);

            File mapFile = new File(Application.getPreferedStorageFolder(), "/assets/maps/" + localMapName);

            if(mapFile.exists()) {
                createMBTilesLayer(mapFile);
                if(poisOverlay != null) {
                    getOverlays().remove(poisOverlay);
                    poisOverlay = null;
                }
                appPrefs.mapDisplay.setCurrentMapTraits(false, mapBoundingBox);
                mapName = localMapName;
            }
        } else if(id.startsWith("kmz://")) {
            String localMapName = id.substring(6);
            // A KMZ map is expected as an unpacked folder whose root holds doc.kml.
            File mapFile = new File(Application.getPreferedStorageFolder(), "/assets/maps/" + localMapName + "/doc.kml");

            if(mapFile.exists()) {
                createKMLLayer(mapFile);
                appPrefs.mapDisplay.setCurrentMapTraits(false, mapBoundingBox);
                mapName = localMapName;
            }
        } else {
            // The definition's subclass chooses the builder. A null definition leaves the current
            // map in place.
            TileSourceDirectory.SourceDefinition def = TileSourceDirectory.getInstance(getContext()).getTileSourceDefinition(id);
            if(def != null) {

                if(def instanceof TileSourceDirectory.MapsforgeTileSourceDefinition) {
                    TileSourceDirectory.MapsforgeTileSourceDefinition mapDef = (TileSourceDirectory.MapsforgeTileSourceDefinition) def;
                    File mapFile = new File(Application.getPreferedStorageFolder(), mapDef.localFileName);
                    if(mapFile.exists()) {
                        createMapsforgeLayer(mapFile, id);
                        appPrefs.mapDisplay.setCurrentMapTraits(true, mapBoundingBox);
                        mapName = mapDef.title;
                        // The POI file is optional. Its absolute path goes to preferences before
                        // the overlay is built.
                        if(mapDef.poisFileName != null) {
                            File poisFile = new File(Application.getPreferedStorageFolder(), mapDef.poisFileName);
                            if(poisFile.exists()) {
                                appPrefs.mapDisplay.setCurrentMapPOIs(poisFile.getAbsolutePath());
                                createPOIsLayer(poisFile);
                            }
                        }
                    }
                } else if(def instanceof TileSourceDirectory.OnlineTileSourceDefinition) {
                    TileSourceDirectory.OnlineTileSourceDefinition mapDef = (TileSourceDirectory.OnlineTileSourceDefinition) def;
                    createOnlineTileLayer(mapDef);
                    if(poisOverlay != null) {
                        getOverlays().remove(poisOverlay);
                        poisOverlay = null;
                    }
                    // Online sources have no local bounds, so null is passed along with them.
                    appPrefs.mapDisplay.setCurrentMapTraits(false, null);
                    mapName = mapDef.title;
                } else if(def instanceof TileSourceDirectory.WMSTileSourceDefinition) {
                    TileSourceDirectory.WMSTileSourceDefinition mapDef = (TileSourceDirectory.WMSTileSourceDefinition) def;
                    createWMSLayer(mapDef);
                    if(poisOverlay != null) {
                        getOverlays().remove(poisOverlay);
                        poisOverlay = null;
                    }
                    appPrefs.mapDisplay.setCurrentMapTraits(false, null);
                    mapName = mapDef.title;
                } else if(def instanceof TileSourceDirectory.BingTileSourceDefinition) {
                    TileSourceDirectory.BingTileSourceDefinition mapDef = (TileSourceDirectory.BingTileSourceDefinition) def;
                    createBingLayer(mapDef);
                    mapName = mapDef.title;
                    appPrefs.mapDisplay.setCurrentMapTraits(false, null);

                }
            }
        }

    }

    public String getMapTitle() {
        return mapName;
    }


    /**
     * The local tileSource hides the Mapsforge field of the same name. A fresh basic provider is
     * installed before the source, downloads are allowed, and the zoom range comes from the
     * source.
     */
    private void createOnlineTileLayer(TileSourceDirectory.OnlineTileSourceDefinition def) {

        OnlineTileSource tileSource = new OnlineTileSource(def);

        setTileProvider(new MapTileProviderBasic(getContext()));
        setTileSource(tileSource);

        setUseDataConnection(true);
        mapBoundingBox = null;

        setMinZoomLevel((double)tileSource.getMinimumZoomLevel());
        setMaxZoomLevel((double)tileSource.getMaximumZoomLevel());

    }

    private void createWMSLayer(TileSourceDirectory.WMSTileSourceDefinition def) {

        WMSTileSource tileSource = new WMSTileSource(def);

        setTileProvider(new MapTileProviderBasic(getContext()));
        setTileSource(tileSource);

        setUseDataConnection(true);
        mapBoundingBox = null;

        setMinZoomLevel((double)tileSource.getMinimumZoomLevel());
        setMaxZoomLevel((double)tileSource.getMaximumZoomLevel());

    }


    /**
     * Only the tile source changes here; the current provider is kept. The app language and aerial
     * imagery style are used, and bounds are cleared like the other online sources.
     */
    private void createBingLayer(TileSourceDirectory.BingTileSourceDefinition def) {

        BingMapTileSource tileSource = new BingMapTileSource(Application.getLanguage());
        tileSource.setStyle(BingMapTileSource.IMAGERYSET_AERIAL);
        setUseDataConnection(true);
        mapBoundingBox = null;

        setTileSource(tileSource);

        setMinZoomLevel((double)tileSource.getMinimumZoomLevel());
        setMaxZoomLevel((double)tileSource.getMaximumZoomLevel());

    }

    /**
     * The zoom range and bounds come from the MBTiles database. Tiles are served from the same
     * file through a single archive provider wrapped in a provider array, with network access
     * turned off.
     */
    void createMBTilesLayer(File file) {

        MBTilesDatabase adapter = new MBTilesDatabase();
        adapter.open(file);
        int mapMinZoom = adapter.getMinZoomLevel();
        int mapMaxZoom = adapter.getMaxZoomLevel();

        setUseDataConnection(false);


        SimpleRegisterReceiver receiver = new SimpleRegisterReceiver(getContext());


        // The archive provider takes an array even though this map has exactly one file.
        IArchiveFile[] archiveFile  = { MBTilesFileArchive.getDatabaseFileArchive(file) };

        final MapTileFileArchiveProvider aFileArchiveProvider = new MapTileFileArchiveProvider(receiver, MBTILESRENDER, archiveFile);
        final MapTileModuleProviderBase[] aArchiveProviderArray = new MapTileModuleProviderBase[1];
        aArchiveProviderArray[0] = aFileArchiveProvider;

        // MBTILESRENDER gives the provider array its tile source: named "mbtiles", zoom 0 to 24,
        // 256-pixel PNG tiles.
        MapTileProviderArray customTileProvider = new MapTileProviderArray(MBTILESRENDER, null, aArchiveProviderArray);

        setTileProvider(customTileProvider);
        setMinZoomLevel((double)mapMinZoom);
        setMaxZoomLevel((double)mapMaxZoom);

        mapBoundingBox = adapter.getBounds();

    }

    /**
     * Kept so the next createMapLayer call can remove this overlay before building another map.
     */
    KMLLayer kmlLayer = null;

    /**
     * Adds the super-overlay on top of whatever tile provider is already installed, and takes the
     * bounding box from the KML document.
     */
    void createKMLLayer(File file) {

        KMLSuperOverlayFile data = new KMLSuperOverlayFile(file);

        mapBoundingBox = data.getBoundingBox();

        kmlLayer = new KMLLayer(data);

        getOverlays().add(kmlLayer);

        setUseDataConnection(false);
    }

    public final static String DEFAULT_MAP_THEME_ID = "default";

    /**
     * Points at themes/elevate/Elevate.xml under the preferred storage folder. If that file is
     * missing, createMapsforgeLayer falls back to the built-in OSMARENDER theme when it builds the
     * render theme.
     */
    public static InstalledMapTheme defaultMapTheme(Context context) {

        InstalledMapTheme theme = new InstalledMapTheme();
        theme.id = DEFAULT_MAP_THEME_ID;
        theme.themeFolder  = new File(Application.getPreferedStorageFolder(), "/themes/elevate/").getAbsolutePath();
        theme.themeUrl = "Elevate.xml";
        theme.title = context.getString(R.string.default_theme_title);
        theme.previewUrl = "preview.png";
        theme.description = context.getString(R.string.default_theme_description);

        return theme;
    }

    MapsForgeTileSource tileSource = null;
    MapsForgeTileProvider tileProvider = null;

    /**
     * Resolves the theme, sets up optional hill shading, builds the render theme and then the tile
     * source and provider. It then copies start position, bounds and zoom limits from the source.
     * A missing file returns before hill shading or the provider are touched, so hillsConfig and
     * the old provider remain.
     */
    public void createMapsforgeLayer(File mapFile, String id) {

        String currentThemeId = appPrefs.mapDisplay.getCurrentTheme();

        // An unknown or uninstalled theme id yields null, which is replaced by the default theme.
        InstalledMapTheme theme = ThemeManager.findTheme(themeManager.getInstalled(getContext()), currentThemeId);

        if(theme == null)
            theme = defaultMapTheme(getContext());      // get default

        if(!mapFile.exists()) {
            Log.e("TileSourceDirectory", "Missing mapsforge map file: " + mapFile.getAbsolutePath());
            return;
        }

        // initialize dem folders for hill shade
        File baseDem = new File(Application.getPreferedStorageFolder(), "dems/");
        // Shading is gated on the "DEM" subfolder existing, while DemFolderFS is given its parent
        // "dems/" folder.
        File srtmBaseDir = new File(baseDem, "DEM");
        boolean isHillShade  = appPrefs.mapDisplay.hasHillShade();

        if(srtmBaseDir.exists() && isHillShade) {   // hill shading only if DEMs exist and it is enabled

            DemFolderFS demFolder = new DemFolderFS(baseDem);

            final AClasyHillShading.ClasyParams params = new AClasyHillShading.ClasyParams();
            params.setAsymmetryFactor(0.9);
            final AdaptiveClasyHillShading hillsShading = new AdaptiveClasyHillShading(params, true);

            // create the hillshading from the DEM folder
            hillsConfig = new HillsRenderConfig(new MemoryCachingHgtReaderTileSource(demFolder, hillsShading, AndroidGraphicFactory.INSTANCE));

            hillsConfig.setMagnitudeScaleFactor(0.75f);
        }
        else
            hillsConfig = null;



        setUseDataConnection(false);

        // Enables the categories of the style menu's default layer plus those of its overlays. A
        // default id with no matching layer logs a warning and returns null.
        XmlRenderThemeMenuCallback callback = new XmlRenderThemeMenuCallback() {

            @Override
            public Set<String> getCategories(XmlRenderThemeStyleMenu layer) {

                final String defaultValue = layer.getDefaultValue();
                XmlRenderThemeStyleLayer baseLayer = layer.getLayer(defaultValue);

                if (baseLayer == null) {
                    Log.w("L", "Invalid style " + defaultValue);
                    return null;
                }

                Set<String> result = baseLayer.getCategories();

                for (XmlRenderThemeStyleLayer overlay : baseLayer.getOverlays()) {
                    result.addAll(overlay.getCategories());
                }

                return result;
            }
        };


        XmlRenderTheme renderTheme = null;

        try {
            // ExternalRenderTheme throws FileNotFoundException for a missing theme file, which
            // switches to the bundled OSMARENDER theme.
            renderTheme = new ExternalRenderTheme(new File(theme.themeFolder, theme.themeUrl), callback);
        } catch (FileNotFoundException e) {
            renderTheme = MapsforgeThemes.OSMARENDER;
        }

        try {
            // For example, id "greece-north.map", theme "default" and shading on give
            // "mapcache-greece-north.map-default-hs". A change of theme or shading therefore uses
            // a different cache.
            String tileProviderId = "mapcache-"+id + "-" + theme.id;
            if(hillsConfig != null)
                tileProviderId += "-hs";

            // RETURN_ALL makes the data store return the data from every map file that has it. The
            // app language is passed for labels.
            tileSource = new MapsForgeTileSource(tileProviderId, 3, 23, 768, mapFile,
                    renderTheme, MultiMapDataStore.DataPolicy.RETURN_ALL, hillsConfig, Application.getLanguage());

            tileProvider = new MapsForgeTileProvider(
                    new SimpleRegisterReceiver(getContext()), tileSource, null);

            setTileProvider(tileProvider);

            // These replace the built-in defaults, so restoreMapState falls back to the map file's
            // own start point and zoom.
            startPosition = tileSource.startPosition();
            startZoomLevel = tileSource.startZoomLevel();
            mapBoundingBox = tileSource.getBoundsOsmdroid();

            this.setMinZoomLevel((double)tileSource.getMinimumZoomLevel());
            this.setMaxZoomLevel((double)tileSource.getMaximumZoomLevel());

            setUseDataConnection(false);



        } catch (Exception e) {
            // Failures are only printed. createMapLayer still records the map name and traits
            // afterwards.
            e.printStackTrace();
        }



    }

    // POIs

    public void createPOIsLayer(File poisFile) {

        // Replaces any earlier POI overlay rather than stacking a second one.
        if(poisOverlay != null) {
            getOverlays().remove(poisOverlay);
        }

        poisOverlay = new MapPOIsOverlay(getContext());

        // Index 3 places it right after the three overlays the constructor adds. That makes it
        // draw above them and below anything appended later.
        getOverlays().add(3, poisOverlay); // insert at overlay position 3
    }

    public MapPOIsOverlay poisOverlay = null;

    /**
     * Center the map on the given bounding box
     */

    public void centerMapOnBoundingBox(Rect bbRect, final BoundingBox geo, boolean animate) {


        // A null box is ignored with no offset or zoom change.
        if( geo == null )
            return;

        // The offset is reset before the loop, so the zoom search starts from a centered
        // projection.
        setMapCenterOffset(0, 0);

        // find max zoom level that contains the bounding box
        byte maxZoom = Byte.MAX_VALUE;

        Projection proj = this.getProjection();

        // Tries zooms 0 to 23 on a throwaway projection the size of bbRect and stops at the first
        // that overflows. Example, assuming 256-pixel tiles: a box 1° wide in a 900 px rect spans
        // about 728 px at zoom 10 and 1456 px at zoom 11, so maxZoom ends at 10.
        for( byte i = 0; i < 24; i++) {
            Projection pj = new Projection(i, bbRect.width(), bbRect.height(), geo.getCenter(), 0f, proj.isHorizontalWrapEnabled(), proj.isVerticalWrapEnabled(), 0, 0);

            long pixel1X = pj.getLongPixelXFromLongitude(geo.getLonEast());
            long pixel2X = pj.getLongPixelXFromLongitude(geo.getLonWest());

            long pixel1Y = pj.getLongPixelYFromLatitude(geo.getLatNorth());
            long pixel2Y = pj.getLongPixelYFromLatitude(geo.getLatSouth());

            // Pixel Y grows southward, so south minus north gives the box height.
            if(pixel2Y - pixel1Y > bbRect.height()) break;          // check height
            if(pixel1X - pixel2X > bbRect.width()) break;           // check width
            maxZoom = i;


        }

        // When even zoom 0 overflows the rect, no zoom was recorded and the sentinel is replaced
        // by 24.
        if(maxZoom == Byte.MAX_VALUE)
            maxZoom = 24;


        GeoPoint center = geo.getCenter();

        // Same vertical shift as the other centering methods, so the box center lands in the
        // rect's middle row.
        int shiftY = bbRect.centerY() - this.getHeight() / 2;       // shifts the center of geo.getCenter() to this y value in px

        setMapCenterOffset(0, shiftY);



        if(animate) {
            this.getController().animateTo(center, (double)maxZoom, 300l);
        } else {
            this.getController().animateTo(center, (double)maxZoom, 0l);
        }
    }

    /**
     * Defers the zoom to the next pre-draw, when width and height are known. It then fits the box
     * with a 30 px border, a cap of zoom 18 and a 300 ms animation.
     */
    public void centerMapOnBoundingBox(final BoundingBox geo, boolean animate) {


        // Wait for layout so that width and height is set
        ViewTreeObserver vto = this.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener ll = new ViewTreeObserver.OnPreDrawListener() {


            @Override
            public boolean onPreDraw() {
                Log.d(TAG, "OnLayout");

                zoomToBoundingBox(geo, animate, 30, 18., 300l);

                invalidate();

                // The listener removes itself so the fit runs once and not on every frame.
                getViewTreeObserver().removeOnPreDrawListener(this);

                if(mapCenterChangedListener != null)
                    mapCenterChangedListener.onMapCenterChanged();

                // Returning true lets the current frame draw.
                return true;
            }
        };


        vto.addOnPreDrawListener(ll);
    }

    public static final byte maxZoomLevelForBounds = 18;

    public BoundingBox getMapBoundingBox() { return  mapBoundingBox;  }

    /**
     * Set by every builder: from the data for Mapsforge, MBTiles and KML maps, and null for
     * online, WMS and Bing sources.
     */
    private BoundingBox mapBoundingBox;


    public void saveMapState() {

        // Skipped before the first layout, when the projection has no real size and its center and
        // visible box would not be meaningful.
        if(!isLayoutOccurred()) return;

        GeoPoint mapCenter = getProjection().getCurrentCenter();
        double mapZoom = getProjection().getZoomLevel();
        appPrefs.mapDisplay.saveMapState(new MapDisplayPreferences.MapState(mapCenter, mapZoom, mapOrientation, getProjection().getBoundingBox()));

    }

    /**
     * Applies the saved state with fallbacks: a null center becomes startPosition, a zoom of -1
     * becomes startZoomLevel, and a center outside the current map's bounds becomes the bounds'
     * center. It returns the state as loaded, without these fallbacks.
     */
    public MapDisplayPreferences.MapState restoreMapState() {


        MapDisplayPreferences.MapState state = appPrefs.mapDisplay.loadMapState();

        mapCenter = state.center;
        mapZoom = state.zoomLevel;
        mapOrientation = state.orientation;

        // some adjustments

        if(mapCenter == null) mapCenter = startPosition;
        if(mapZoom == -1) mapZoom = (double)startZoomLevel;

        // Needs the map layer built first, since mapBoundingBox comes from createMapLayer.
        if((mapBoundingBox != null) && !mapBoundingBox.contains(mapCenter))
            mapCenter = mapBoundingBox.getCenter();

        getController().setCenter(mapCenter);
        getController().setZoom(mapZoom);

        return state;
    }

    /**
     * Updated by onRotationChanged and restoreMapState, and written out by saveMapState.
     */
    public float mapOrientation;

    private GeoPoint mapCenter;
    private Double mapZoom;

    private String mapName;

    /**
     * Defaults used until a Mapsforge layer supplies its own start point and zoom.
     */
    private  GeoPoint startPosition = new GeoPoint(40.60000, 23.00000);
    private byte startZoomLevel = 15;

    /**
     * Gives the MBTiles provider array its tile naming and size. Downloads are off for that map.
     */
    private XYTileSource MBTILESRENDER = new XYTileSource("mbtiles", 0, 24, 256, ".png", new String[] { "http://i.dont.care.org/" } );


    /**
     * Public, so callers can check for an active drag before moving the map themselves.
     */
    public boolean isScrolling = false;
    private boolean isPreview = false;
}
