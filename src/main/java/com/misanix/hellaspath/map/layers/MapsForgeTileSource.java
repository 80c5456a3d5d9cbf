/*
 * Renders osmdroid tiles from one mapsforge map file. The constructor opens the file in a
 * MultiMapDataStore, wraps the XML theme in a RenderThemeFuture that is parsed on its own thread,
 * and builds a DirectRenderer with a label store over the same data store. renderTile turns an
 * osmdroid tile index into a mapsforge Tile and runs one render job; it returns null when
 * rendering fails. renderTile is synchronized because every call shares the one DisplayModel,
 * renderer and data store, whichever worker thread makes it. startPosition and startZoomLevel open
 * the file again on each call, separately from the data store.
 */
package com.misanix.hellaspath.map.layers;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.labels.MapDataStoreLabelStore;
import org.mapsforge.map.layer.renderer.DirectRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;

import java.io.File;

/**
 * The osmdroid tile source that renders the tiles of one mapsforge map file with a render theme,
 * and tells the map's bounds and the start position and start zoom level of its header. It does
 * what osmdroid-mapsforge's MapsForgeTileSource does, on the mapsforge 0.25 renderer (that class
 * calls a DirectRenderer constructor that mapsforge 0.25 no longer has).
 */
public class MapsForgeTileSource extends BitmapTileSourceBase {

    private final File mapFile;
    /**
     * Shared by the theme, the label store and every render job; its fixed tile size is set again
     * before each render.
     */
    private final DisplayModel model = new DisplayModel();
    private final MultiMapDataStore mapDatabase;
    private final DirectRenderer renderer;
    private final RenderThemeFuture theme;

    public MapsForgeTileSource(String name, int minZoom, int maxZoom, int tileSizePixels, File mapFile,
                               XmlRenderTheme theme, MultiMapDataStore.DataPolicy dataPolicy,
                               HillsRenderConfig hillsRenderConfig, String language) {
        // The ".png" extension and the attribution text are what osmdroid is given for this
        // source.
        super(name, minZoom, maxZoom, tileSizePixels, ".png", "© OpenStreetMap contributors");
        this.mapFile = mapFile;
        mapDatabase = new MultiMapDataStore(dataPolicy);
        // The two false flags stop this file from supplying the data store's start zoom and start
        // position; startPosition() and startZoomLevel() read the file header directly instead.
        mapDatabase.addMapDataStore(new MapFile(mapFile, language), false, false);
        this.theme = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE, theme, model);
        renderer = new DirectRenderer(mapDatabase, AndroidGraphicFactory.INSTANCE,
                new MapDataStoreLabelStore(mapDatabase, this.theme, 1f, model, AndroidGraphicFactory.INSTANCE), true, hillsRenderConfig);
        // The theme is parsed on a new thread so the constructor does not wait for it; render jobs
        // that need the theme wait on the future.
        new Thread(this.theme).start();
    }

    public synchronized Drawable renderTile(long index) {
        // The osmdroid index packs x, y and zoom into one long; the zoom is narrowed to byte, as
        // mapsforge's Tile needs.
        Tile tile = new Tile(MapTileIndex.getX(index), MapTileIndex.getY(index), (byte) MapTileIndex.getZoom(index), getTileSizePixels());
        model.setFixedTileSize(getTileSizePixels());
        try {
            // A null bitmap or any exception while rendering ends in the null return below, so the
            // caller gets no tile for that index.
            TileBitmap bitmap = renderer.executeJob(new RendererJob(tile, mapDatabase, theme, model, 1f, false, false));
            if (bitmap != null)
                return new BitmapDrawable(AndroidGraphicFactory.getBitmap(bitmap));
        } catch (Exception e) {
            Log.d("MapsForgeTileSource", "Mapsforge tile generation failed", e);
        }
        return null;
    }

    public void dispose() {
        // Releases this source's hold on the parsed theme before the data store, and so the map
        // file, is closed.
        theme.decrementRefCount();
        mapDatabase.close();
    }

    public BoundingBox getBoundsOsmdroid() {
        org.mapsforge.core.model.BoundingBox b = mapDatabase.boundingBox();
        // mapsforge's maxima become osmdroid's north and east, its minima south and west: a file
        // covering lat 34.8 to 41.8 and lon 19.3 to 29.7 gives BoundingBox(41.8, 29.7, 34.8,
        // 19.3).
        return new BoundingBox(b.maxLatitude, b.maxLongitude, b.minLatitude, b.minLongitude);
    }

    public GeoPoint startPosition() {
        // A separate MapFile is opened just to read the header, and it is closed before the point
        // is returned.
        MapFile file = new MapFile(mapFile);
        LatLong position = file.startPosition();
        file.close();
        return new GeoPoint(position.latitude, position.longitude);
    }

    public byte startZoomLevel() {
        // Opened and closed here just as in startPosition().
        MapFile file = new MapFile(mapFile);
        byte zoom = file.startZoomLevel();
        file.close();
        return zoom;
    }
}
