package com.misanix.hellaspath.map.layers;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.osmdroid.util.GeoPoint;

import java.io.File;

/**
 * The osmdroid mapsforge tile source for one map file, which also tells the start position and
 * start zoom level that the map file's header gives.
 */
public class MapsForgeTileSource extends org.osmdroid.mapsforge.MapsForgeTileSource {

    private final File mapFile;

    public MapsForgeTileSource(String name, int minZoom, int maxZoom, int tileSizePixels, File mapFile,
                               XmlRenderTheme theme, MultiMapDataStore.DataPolicy dataPolicy,
                               HillsRenderConfig hillsRenderConfig, String language) {
        super(name, minZoom, maxZoom, tileSizePixels, new File[] {mapFile}, theme, dataPolicy,
                hillsRenderConfig, language);
        this.mapFile = mapFile;
    }

    public GeoPoint startPosition() {
        MapFile file = new MapFile(mapFile);
        LatLong position = file.startPosition();
        file.close();
        return new GeoPoint(position.latitude, position.longitude);
    }

    public byte startZoomLevel() {
        MapFile file = new MapFile(mapFile);
        byte zoom = file.startZoomLevel();
        file.close();
        return zoom;
    }
}
