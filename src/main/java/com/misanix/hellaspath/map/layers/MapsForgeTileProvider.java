package com.misanix.hellaspath.map.layers;

import android.graphics.drawable.Drawable;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Tile provider that has the tiles of a MapsForgeTileSource rendered on its worker threads (the
 * provider of osmdroid-mapsforge takes only its own tile source type). Rendered tiles are not
 * written to a file cache.
 */
public class MapsForgeTileProvider extends MapTileProviderArray {

    public MapsForgeTileProvider(IRegisterReceiver receiver, MapsForgeTileSource source, IFilesystemCache cache) {
        super(source, receiver, new MapTileModuleProviderBase[]{new MapTileModuleProviderBase(
                Configuration.getInstance().getTileFileSystemThreads(), Configuration.getInstance().getTileFileSystemMaxQueueSize()) {
            protected String getName() { return "mapsforgetilesprovider"; }
            protected String getThreadGroupName() { return "mapsforge"; }
            public boolean getUsesDataConnection() { return false; }
            public int getMinimumZoomLevel() { return source.getMinimumZoomLevel(); }
            public int getMaximumZoomLevel() { return source.getMaximumZoomLevel(); }
            public void setTileSource(ITileSource tileSource) { }
            public TileLoader getTileLoader() {
                return new TileLoader() {
                    public Drawable loadTile(long index) { return source.renderTile(index); }
                };
            }
        }});
    }
}
