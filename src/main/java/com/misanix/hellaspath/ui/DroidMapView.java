package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.model.KMLSuperOverlayFile;
import com.misanix.hellaspath.model.MBTilesDatabase;
import com.misanix.hellaspath.model.OnlineTileSource;
import com.misanix.hellaspath.model.ThemeManager;
import com.misanix.hellaspath.model.TileSourceDirectory;
import com.misanix.hellaspath.model.WMSTileSource;
import com.misanix.hellaspath.overlays.KMLLayer;
import com.misanix.hellaspath.overlays.RotationOverlay;

import java.io.File;
import java.io.FileNotFoundException;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.hills.MemoryCachingHgtReaderTileSource;
import org.mapsforge.map.layer.hills.SimpleShadingAlgorithm;
import org.mapsforge.map.rendertheme.ExternalRenderTheme;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderArray;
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

public class DroidMapView extends MapView {

    MapCenterChangedListener mapCenterChangedListener = null;
    HillsRenderConfig hillsConfig = null;
    OnSingleTapListener singleTapListener = null;
    OnLongPressListener longPressListener = null;
    OnScrollListener scrollListener = null;
    OnDoubleTapListener doubleTapListener = null;
    OnRotationChangedListener rotationChangedListener = null;
    /**
     * Last rotation in degrees passed to onRotationChanged. saveMapState stores it and
     * restoreMapState reads it back into this field, but neither applies it to the view.
     */
    public float mapOrientation;

    /**
     * Fallback center for restoreMapState when no center was saved; createMapsforgeLayer replaces
     * it with the map file's own start position.
     */
    private GeoPoint startPosition = new GeoPoint(40.6, 23.0);
    private GeoPoint mapCenter;
    /**
     * Fallback zoom for restoreMapState when no zoom was saved; also replaced by the Mapsforge map
     * file's start zoom.
     */
    private byte startZoomLevel = 15;
    private Double mapZoom;

    /**
     * True from the first scroll callback until the next ACTION_UP. While it is set, setMapCenter,
     * setMapCenterWithOffset and centerMapOnPoint skip their animation so a programmatic move does
     * not fight the user's drag.
     */
    public boolean isScrolling = false;
    private boolean isPreview = false;

    public static final String DEFAULT_MAP_THEME_ID = "default";

    /**
     * Only createMapsforgeLayer assigns tileSource and tileProvider; onDestroy releases them.
     */
    MapsForgeTileSource tileSource = null;
    MapsForgeTileProvider tileProvider = null;

    /**
     * Null after an online, WMS or Bing layer; otherwise read from the map file. restoreMapState
     * uses it to pull a saved center back inside the map.
     */
    private BoundingBox mapBoundingBox;
    private String mapName;

    /**
     * Serves only as the tile descriptor for the MBTiles provider (zoom 0 to 24, 256 px tiles,
     * .png). The provider array built from it holds only the file archive module, so tiles come
     * from the file.
     */
    private XYTileSource MBTILESRENDER  =new XYTileSource("mbtiles", 0, 24, 256, ".png",
            new String[]{"http://i.dont.care.org/"});

    /**
     * Set on every createMapLayer call, even when the map file turns out to be missing;
     * getCurrentMapId reads preferences instead of this field.
     */
    private String currentMapId;

    public final static String KEY_HAS_BOUNDING_BOX = "current_map_has_bounding_box";
    public static final String KEY_IS_VECTOR_MAP = "current_map_is_vector";

    SharedPreferences prefs;

    private final static String TAG = DroidMapView.class.getSimpleName() ;

    ScaleBarOverlay scaleBarOverlay;

    ThemeManager themeManager;

    public static final byte maxZoomLevelForBounds = 18;

    /**
     * Disposes the Mapsforge source and detaches its provider when a Mapsforge layer was ever
     * created, and drops the center-change listener.
     */
    public void onDestroy() {
        if ( tileSource != null )
            tileSource.dispose();

        if ( tileProvider != null )
            tileProvider.detach();

        this.mapCenterChangedListener = null;

    }

    /**
     * Returns the zoom at which boundingBox fits the view with padding pixels on each side. The
     * result is capped at satZoomLevel and clamped to the view's zoom range. Example: in a 1080 px
     * wide view with padding 30, 1020 px are available; a fitting zoom of 16.4 with satZoomLevel
     * 15 yields 15, which stays 15 within a range of 3 to 23.
     */
    public double getZoomForBoundingBox(BoundingBox boundingBox, int padding, double satZoomLevel ) {

        TileSystem tileSystem = this.getTileSystem();

        int lPadding = padding, rPadding = padding, tPadding = padding, bPadding = padding;

        // Double.MIN_VALUE marks the no-result case below; it is the smallest positive double, not
        // a negative number.
        double  zoomLevel = Double.MIN_VALUE;

        zoomLevel = tileSystem.getBoundingBoxZoom(boundingBox, getWidth() - lPadding - rPadding, getHeight() - tPadding - bPadding);

        if (zoomLevel == Double.MIN_VALUE || zoomLevel > satZoomLevel )
            zoomLevel = satZoomLevel;

        zoomLevel = Math.min( getMaxZoomLevel(), Math.max(zoomLevel, getMinZoomLevel()));

        return zoomLevel;
    }

    /**
     * The listener runs before mapOrientation is updated, so reading that field inside the
     * callback still gives the previous angle.
     */
    public void onRotationChanged(float degrees) {
        if ( rotationChangedListener != null )
            rotationChangedListener.onRotationChanged( degrees ) ;

        mapOrientation = degrees;
    }

    /**
     * Sets up the gesture and zoom settings and adds the rotation, touch and scale-bar overlays in
     * that order. No tile source is installed here, so createMapLayers or createMapLayer must run
     * before the map shows content.
     */
    public DroidMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;

        themeManager = ThemeManager.getInstance() ;

        setClickable(true);
        setMultiTouchControls(true);
        setTilesScaledToDpi(true);
        // Built-in zoom buttons are hidden; zooming is left to multi-touch gestures and the
        // programmatic calls below.
        getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

        // add a rotation overlay
        RotationOverlay rotationOverlay = new RotationOverlay(this);
        rotationOverlay.setEnabled(true);
        getOverlays().add(rotationOverlay);

        TouchOverlay touch = new TouchOverlay();
        getOverlays().add( touch );

        // add scale bar

        scaleBarOverlay = new ScaleBarOverlay (this) ;
        scaleBarOverlay.setCentred(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int smaller = Math.min(dm.widthPixels, dm.heightPixels) ;

        // x is half the smaller screen dimension and y is 50 times the truncated density above the
        // bottom edge. Example: on a 1080x2340 screen with density 2.75, (int) dm.density is 2,
        // giving x 540 and y 2340 - 100 = 2240.
        scaleBarOverlay.setScaleBarOffset( smaller/2, dm.heightPixels - (int) dm.density * 50 );

        getOverlays().add(scaleBarOverlay);

    }

    public void hideScaleBar() {
        scaleBarOverlay.setEnabled(false);
    }

    public void showScaleBar() {
        scaleBarOverlay.setEnabled(true);

    }

    /**
     * Sizes a tile cache with mapsforge's minimum for this screen and tile size, and places it
     * under the application's cache folder with the given id.
     */
    public static TileCache createTileCache(Context context, String id, int tileSize, float screenRatio, double dpiFactor, boolean persistent) {
        int cacheSize = AndroidUtil.getMinimumCacheSize(context, tileSize, dpiFactor, screenRatio);
        return AndroidUtil.createExternalStorageTileCache(Application.getCacheFolder(context), id,
                cacheSize, tileSize, persistent);
    }

    /**
     * A missing or empty "current-map" preference falls back to "osm-mapnik", which then goes
     * through the directory lookup in createMapLayer.
     */
    public String getCurrentMapId() {
        String id = prefs.getString("current-map", "");
        return id.isEmpty() ? "osm-mapnik" : id ;
    }


    public void createBaseMap() {
        final String mapId = getCurrentMapId();
        createMapLayer(mapId);
    }

    public void createMapLayers() {
        createBaseMap();
    }

    /**
     * The boolean returned by this and the other gesture listeners becomes TouchOverlay's return
     * value, so true means the event is consumed.
     */
    public interface OnSingleTapListener {
        boolean onSingleTap(MotionEvent e);
    }

    public interface OnLongPressListener {
        boolean onLongPress(MotionEvent e);
    }

    public interface OnScrollListener {
        void onMapScroll();
    }

    public interface OnDoubleTapListener {
        boolean onDoubleTap(MotionEvent e);
    }

    public interface MapCenterChangedListener {
        void onMapCenterChanged();
    }

    public interface OnRotationChangedListener {
        void onRotationChanged(float degrees);
    }


    public void createMapLayer(String mapId) {

        currentMapId = mapId;

        if ( mapId.startsWith("mf://" ) ) {
            String name = mapId.substring(5) ;
            File mapFile = new File( Application.getPreferedStorageFolder(), "/assets/maps/" + name );
            if ( mapFile.exists() ) {
                createMapsforgeLayer(mapFile, name.replace('/', '-'));
                prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, true).putBoolean(KEY_HAS_BOUNDING_BOX, true).apply() ;
                this.mapName = name;
            }
        } else if ( mapId.startsWith("mbtiles://" ) ) {
            String name = mapId.substring(10) ;
            File mapFile = new File( Application.getPreferedStorageFolder(), "/assets/maps/" + name );
            if ( mapFile.exists() ) {
                createMBTilesLayer( mapFile ) ;
                prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, false).putBoolean(KEY_HAS_BOUNDING_BOX, true).apply() ;
                this.mapName = name;
            }
        } else if ( mapId.startsWith("kmz://" ) ) {
            String name = mapId.substring(6) ;
            // A kmz id names a folder whose doc.kml holds the super-overlay.
            File mapFile = new File( Application.getPreferedStorageFolder(), "/assets/maps/" + name + "/doc.kml" );
            if ( mapFile.exists() ) {
                 createKMLLayer( mapFile ) ;
                prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, false).putBoolean(KEY_HAS_BOUNDING_BOX, true).apply() ;
                this.mapName = name;
            }
        }
        else {
            TileSourceDirectory.SourceDefinition src = TileSourceDirectory.getInstance(getContext()).getTileSourceDefinition(mapId);

            // An id that the directory does not know leaves the view unchanged.
            if (src == null) return;

            if ( src instanceof TileSourceDirectory.MapsforgeTileSourceDefinition ) {

                TileSourceDirectory.MapsforgeTileSourceDefinition mfSrc = (TileSourceDirectory.MapsforgeTileSourceDefinition) src;

                File mapFile = new File(Application.getPreferedStorageFolder(), mfSrc.localFileName);
                if ( mapFile.exists() ) {
                    createMapsforgeLayer(mapFile, mapId);
                    prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, true).putBoolean(KEY_HAS_BOUNDING_BOX, true).apply() ;
                    this.mapName = mfSrc.title ;
                }
            }
            else if ( src instanceof TileSourceDirectory.OnlineTileSourceDefinition ) {
                TileSourceDirectory.OnlineTileSourceDefinition osrc = (TileSourceDirectory.OnlineTileSourceDefinition) src;
                createOnlineTileLayer(osrc);
                prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, false).putBoolean(KEY_HAS_BOUNDING_BOX, false).apply() ;
                this.mapName = osrc.title ;
            }
            else if ( src instanceof  TileSourceDirectory.WMSTileSourceDefinition ) {
                TileSourceDirectory.WMSTileSourceDefinition osrc = (TileSourceDirectory.WMSTileSourceDefinition) src;
                createWMSLayer(osrc);
                prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, false).putBoolean(KEY_HAS_BOUNDING_BOX, false).apply() ;
                this.mapName = osrc.title ;
            }
            else if ( src instanceof TileSourceDirectory.BingTileSourceDefinition ) {
                TileSourceDirectory.BingTileSourceDefinition bsrc = (TileSourceDirectory.BingTileSourceDefinition) src;
                createBingLayer(bsrc);
                this.mapName = bsrc.title ;
                prefs.edit().putBoolean(KEY_IS_VECTOR_MAP, false).putBoolean(KEY_HAS_BOUNDING_BOX, false).apply() ;
            }
        }
    }


    /**
     * Online sources have no bounding box, so restoreMapState never clamps the center for them;
     * the zoom range comes from the source definition.
     */
    private void createOnlineTileLayer(TileSourceDirectory.OnlineTileSourceDefinition src) {
        OnlineTileSource tileSource = new OnlineTileSource(src) ;
        setTileSource(tileSource);
        setUseDataConnection(true);
        this.mapBoundingBox = null;
        setMinZoomLevel((double) tileSource.getMinimumZoomLevel());
        setMaxZoomLevel( (double) tileSource.getMaximumZoomLevel() );
    }

    private void createWMSLayer(TileSourceDirectory.WMSTileSourceDefinition src) {
        WMSTileSource tileSource = new WMSTileSource(src) ;
        setTileSource(tileSource);
        setUseDataConnection(true);
        this.mapBoundingBox = null;
        setMinZoomLevel((double) tileSource.getMinimumZoomLevel());
        setMaxZoomLevel( (double) tileSource.getMaximumZoomLevel() );
    }

    private void createBingLayer(TileSourceDirectory.BingTileSourceDefinition src) {

        // The map language comes from Application and the imagery style is fixed to Aerial.
        BingMapTileSource bingMapTileSource = new BingMapTileSource(Application.getLanguage());
        bingMapTileSource.setStyle("Aerial");
        setTileSource(bingMapTileSource);
        setUseDataConnection(true);
        this.mapBoundingBox = null;

        setMinZoomLevel((double) bingMapTileSource.getMinimumZoomLevel());
        setMaxZoomLevel( (double) bingMapTileSource.getMaximumZoomLevel() );

    }


    /**
     * Forwards each gesture to the matching listener when one is set; otherwise the base Overlay
     * behavior decides whether the event is consumed.
     */
    class TouchOverlay extends Overlay {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent tapEvent, MapView mapView) {
            if ( singleTapListener != null ) {
                return singleTapListener.onSingleTap( tapEvent ) ;
            }
            else
                return super.onSingleTapConfirmed(tapEvent, mapView);

        }

        @Override
        public boolean onLongPress(MotionEvent e, MapView mapView) {

            if ( longPressListener != null )
                return longPressListener.onLongPress( e ) ;
            else
                return super.onLongPress(e, mapView);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e, MapView mapView) {
            if ( doubleTapListener != null )
                return doubleTapListener.onDoubleTap( e ) ;
            else
                return super.onDoubleTap(e, mapView);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapView mapView) {
            // The flag is set before the listener runs, so the listener already sees isScrolling
            // as true; the scroll itself still goes to the base handler.
            isScrolling = true ;
            if ( scrollListener != null )
                scrollListener.onMapScroll();

            return super.onScroll(e1, e2, distanceX, distanceY, mapView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            // In preview mode every touch is consumed, so the map cannot be panned or zoomed; only
            // ACTION_UP reaches the single-tap listener, as a tap.
            if ( isPreview ) {
                if ( e.getAction()==MotionEvent.ACTION_UP && singleTapListener != null )
                        return singleTapListener.onSingleTap( e ) ;
                else
                    return true;
            }
            else {

                // reset isScrolling when the gesture ends with an 'UP' event

                if ( e.getAction() == MotionEvent.ACTION_UP && isScrolling )
                    isScrolling = false ;


                return super.onTouchEvent(e, mapView);
            }

        }
    }

    /**
     * The MBTilesDatabase is opened only to read the zoom range and bounds; tiles are served by
     * osmdroid's MBTilesFileArchive through the MBTILESRENDER descriptor, and the network is
     * turned off.
     */
    void createMBTilesLayer( File file ) {
        MBTilesDatabase db = new MBTilesDatabase() ;

        db.open( file );

        int minZoomLevel = db.getMinZoomLevel() ;
        int maxZoomLevel = db.getMaxZoomLevel() ;

        setUseDataConnection( false ) ;

        SimpleRegisterReceiver receiver = new SimpleRegisterReceiver(getContext()) ;

        MBTilesFileArchive archive = MBTilesFileArchive.getDatabaseFileArchive(file) ;

        MapTileFileArchiveProvider provider = new MapTileFileArchiveProvider( receiver, MBTILESRENDER, new IArchiveFile[] { archive});

        MapTileProviderArray tileProvider = new MapTileProviderArray( MBTILESRENDER, null, new MapTileModuleProviderBase[] { provider } ) ;
        setTileProvider( tileProvider );
        setMinZoomLevel((double) minZoomLevel);
        setMaxZoomLevel((double) maxZoomLevel);

        this.mapBoundingBox = db.getBounds() ;

    }


    /**
     * Adds the KML super-overlay as an overlay and takes the bounding box from the file; the tile
     * provider and zoom limits are left as the previous layer set them.
     */
    void createKMLLayer( File file ) {

        KMLSuperOverlayFile kmlFile = new KMLSuperOverlayFile( file ) ;

        this.mapBoundingBox = kmlFile.getBoundingBox();

        KMLLayer kmlLayer = new KMLLayer(kmlFile) ;
        getOverlays().add(kmlLayer);
        setUseDataConnection(false);
    }

    /**
     * Builds a theme entry in memory that points to themes/elevate/Elevate.xml under the storage
     * folder, with a localized title and description; createMapsforgeLayer uses it when no
     * installed theme matches.
     */
    public static InstalledMapTheme defaultMapTheme(Context context) {
        InstalledMapTheme tdef = new InstalledMapTheme() ;
        tdef.id = DEFAULT_MAP_THEME_ID;
        tdef.themeFolder = new File(Application.getPreferedStorageFolder(),  "/themes/elevate/").getAbsolutePath() ;
        tdef.themeUrl = "Elevate.xml" ;
        tdef.title = context.getString( R.string.default_theme_title);
        tdef.previewUrl = "preview.png" ;
        tdef.description = context.getString( R.string.default_theme_description );
        return tdef ;
    }

    public void createMapsforgeLayer(File mapFile, String  mapSrcId) {

        // The theme id may be null; in that case, or when no installed theme matches, the default
        // theme is used.
        String themeId = prefs.getString("pref.display.map.offline.theme", null) ;

        InstalledMapTheme tdef = ThemeManager.findTheme( themeManager.getInstalled(getContext()), themeId) ;

        if ( tdef == null )
            tdef = defaultMapTheme(getContext()) ;

        // The file check comes after theme resolution; on return, the previous provider and fields
        // are left untouched.
        if (!mapFile.exists()) {
            Log.e("TileSourceDirectory", "Missing mapsforge map file: " + mapFile.getAbsolutePath());
            return;
        }

        File demCacheFolder = new File( Application.getPreferedStorageFolder(), "dems/" );

        File hgtFile = new File(demCacheFolder, "DEM" );

        // Hillshading needs both the preference switched on and a "DEM" entry in the dems folder;
        // otherwise hillsConfig stays null and tiles render without shading.
        boolean enableHillshade = prefs.getBoolean("pref.map.display.hillshade", false);

        hillsConfig = null;
        if(hgtFile.exists() && enableHillshade) {
            // This local tileSource reads elevation tiles for shading and is distinct from the
            // field of the same name assigned below.
            MemoryCachingHgtReaderTileSource tileSource = new MemoryCachingHgtReaderTileSource(demCacheFolder, new SimpleShadingAlgorithm(), AndroidGraphicFactory.INSTANCE);
            hillsConfig = new HillsRenderConfig(tileSource);
        }

        XmlRenderTheme renderTheme ;

        try {
            renderTheme = new ExternalRenderTheme( new File(tdef.themeFolder, tdef.themeUrl)) ;
        } catch (FileNotFoundException e)
        {
            // A theme file that cannot be found falls back to the built-in OSMARENDER theme
            // instead of failing.
            renderTheme = InternalRenderTheme.OSMARENDER ;
        }

        try {
            // The cache id combines map, theme and shading so that tiles rendered differently
            // never share a cache. Example: "mapcache-greece-attica.map-default-hs".
            String cacheId = "mapcache-" + mapSrcId + "-" + tdef.id ;
            // hillsConfig is set above only when hillshading is enabled for this call.
            if ( hillsConfig != null ) cacheId += "-hs" ;

            // Rendering is limited to zoom 3 to 23 with 256 px tiles; RETURN_ALL passes all data
            // the single map file holds.
            tileSource = new MapsForgeTileSource( cacheId, 3, 23, 256,
                                    new File[]{mapFile}, renderTheme, MultiMapDataStore.DataPolicy.RETURN_ALL, hillsConfig, Application.getLanguage());

            tileProvider = new MapsForgeTileProvider(new SimpleRegisterReceiver(getContext()), tileSource, null );

            setTileProvider(tileProvider);
            // The map file's start position and zoom become the fallbacks that restoreMapState
            // uses.
            startPosition = tileSource.startPosition() ;
            startZoomLevel = (byte) tileSource.startZoomLevel() ;

            mapBoundingBox = tileSource.getBoundsOsmdroid();

            setMinZoomLevel((double) tileSource.getMinimumZoomLevel());
            setMaxZoomLevel( (double) tileSource.getMaximumZoomLevel() );

        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the live center from the current projection, unlike getMapCenter.
     */
    public GeoPoint getCenter() {
        return (GeoPoint) getProjection().getCurrentCenter() ;
    }

    /**
     * The listener is notified even when an ongoing scroll made the animation be skipped.
     */
    public void setMapCenter(double lat, double lon) {
        if ( !isScrolling )
            getController().animateTo( new GeoPoint(lat, lon) );
        if ( mapCenterChangedListener != null )
            mapCenterChangedListener.onMapCenterChanged();
    }

    /**
     * Animates to a point offsetY pixels above the target, so the target appears offsetY pixels
     * below the screen center. Example: offsetY 200 places the given location 200 px under the
     * center. Unlike setMapCenter, the listener is notified only when not scrolling.
     */
    public void setMapCenterWithOffset(double lat, double lon, int offsetY) {
        if ( !isScrolling )  {
            Projection pj = getProjection();

            Point p = pj.toPixels( new GeoPoint(lat, lon), null );
            getController().animateTo( pj.fromPixels( p.x, p.y - offsetY ) );
            if ( mapCenterChangedListener != null )
                mapCenterChangedListener.onMapCenterChanged() ;

        }
    }

    public void setSingleTapListener(OnSingleTapListener tapListener) {
        this.singleTapListener = tapListener;
    }

    public void setLongPressListener(OnLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setMapCenterChangedListener(MapCenterChangedListener listener) {
        this.mapCenterChangedListener = listener;
    }

    public void setRotationChangedListener(OnRotationChangedListener listener) {
        this.rotationChangedListener = listener;
    }

    /**
     * Moves with a 300 ms animation unless the user is scrolling; the listener is notified in both
     * cases.
     */
    public void centerMapOnPoint(IGeoPoint point, byte zoomLevel) {
        if ( !isScrolling )  {
            getController().animateTo( point, (double) zoomLevel, 300L );

        }
        if ( mapCenterChangedListener != null )
            mapCenterChangedListener.onMapCenterChanged() ;
    }

    /**
     * Finds the highest zoom from 0 to 23 at which the box fits canvasRect, then centers the box
     * at the rect's vertical middle. Returns at once for a null box.
     */
    public void centerMapOnBoundingBox( Rect canvasRect, BoundingBox boundingBox, boolean animate ) {
        if ( boundingBox == null )
            return ;

        // The offset is cleared here and set again below from the rect's center.
        setMapCenterOffset(0, 0);

        // calculate zoom level for bounding box

        byte zoomLevel = Byte.MAX_VALUE ;
        Projection projection = getProjection() ;
        // Each pass builds a throwaway projection at zoom z and measures the box in pixels; the
        // first zoom at which it overflows ends the loop, leaving the last zoom that fit.
        for(byte z=0;z<24;z++) {

            Projection proj = new Projection(z, canvasRect.width(), canvasRect.height(), boundingBox.getCenter(), 0, projection.isHorizontalWrapEnabled(), projection.isVerticalWrapEnabled(), 0, 0);

            long px0 = proj.getLongPixelXFromLongitude( boundingBox.getLonEast() );
            long px1 = proj.getLongPixelXFromLongitude( boundingBox.getLonWest() ) ;
            long py0 = proj.getLongPixelYFromLatitude( boundingBox.getLatNorth() ) ;
            long py1 = proj.getLongPixelYFromLatitude( boundingBox.getLatSouth() ) ;

            // East minus west gives the width and south minus north gives the height, because
            // pixel y grows southward.
            if ( py1 - py0 > canvasRect.height() ||  px0 - px1 > canvasRect.width() )
                 break ;
            else
                zoomLevel = z ;
        }

        // zoomLevel keeps Byte.MAX_VALUE only when the box overflows already at zoom 0, and that
        // case maps to 24; when every zoom fits, the result is 23.
        if ( zoomLevel == Byte.MAX_VALUE )
            zoomLevel = 24 ;

        GeoPoint center = boundingBox.getCenter() ;
        int canvasCenterY = canvasRect.centerY() ;
        // The offset equals canvasCenterY - getHeight()/2. Example: a view 1000 px high and a rect
        // centered at y 300 give an offset of -200.
        setMapCenterOffset( 0, -( - canvasCenterY + getHeight()/2 ) );

        // A duration of 0 moves the map without a visible animation.
        if ( animate )
            getController().animateTo( center, (double)zoomLevel, 300L );
        else
            getController().animateTo( center, (double)zoomLevel, 0L );

    }

    /**
     * Waits for the next pre-draw so the view has its size, then zooms to the box with 30 px
     * padding; the listener removes itself so it runs only once.
     */
    public void centerMapOnBoundingBox( BoundingBox boundingBox ) {


        ViewTreeObserver vto = getViewTreeObserver();


        final ViewTreeObserver.OnPreDrawListener l = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                Log.d(TAG, "OnLayout");
                zoomToBoundingBox( boundingBox, false, 30 );
                invalidate();
                getViewTreeObserver().removeOnPreDrawListener(this);
                if ( mapCenterChangedListener != null )
                    mapCenterChangedListener.onMapCenterChanged() ;

                return true;
            }
        };

        vto.addOnPreDrawListener( l ) ;
    }

    /**
     * Nothing is saved before the first layout. The center is stored as Gson JSON, and the zoom
     * and rotation as floats.
     */
    public void saveMapState() {
        if ( isLayoutOccurred() ) {
            GeoPoint center = (GeoPoint) getProjection().getCurrentCenter();
            double zoomLevel = getProjection().getZoomLevel();

            Gson gson = new Gson();

            String centerJson = gson.toJson(center) ;

            prefs.edit().putString("osmdroid_map_center", centerJson).
                    putFloat("osmdroid_map_zoom", (float)zoomLevel).putFloat("osmdroid_map_rotation", mapOrientation).apply();
        }
    }

    /**
     * A stored zoom of -1 means "none" and falls back to startZoomLevel; a null center falls back
     * to startPosition. A bounded map moves a center outside its box to the box center. The
     * rotation is only loaded into mapOrientation.
     */
    public void restoreMapState() {

        Gson gson = new Gson();
        mapCenter = gson.fromJson( prefs.getString("osmdroid_map_center", ""), GeoPoint.class) ;
        mapZoom = (double) prefs.getFloat("osmdroid_map_zoom", -1.f) ;
        mapOrientation = prefs.getFloat("osmdroid_map_rotation", 0.f) ;

        if ( mapCenter == null ) mapCenter = startPosition ;
        if ( mapZoom == -1.0 ) mapZoom = (double) startZoomLevel ;

        if ( mapBoundingBox != null && !mapBoundingBox.contains( mapCenter )) {
            mapCenter = mapBoundingBox.getCenter();
        }

        getController().setCenter( mapCenter );
        getController().setZoom( mapZoom.doubleValue() );


    }

    public BoundingBox getMapBoundingBox() {
        return mapBoundingBox;
    }

    /**
     * Overrides MapView's method and returns the center chosen by restoreMapState, not the live
     * one; it is null until restoreMapState has run.
     */
    @Override
    public GeoPoint getMapCenter() {
        return mapCenter ;
    }

    public String getMapTitle() {
        return mapName ;
    }


}
