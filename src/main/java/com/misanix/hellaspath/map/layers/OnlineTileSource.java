/*
 * Builds download URLs for an online tile server from a directory definition that holds a URL
 * template. osmdroid passes a packed tile index, from which zoom, column and row are read and put
 * into the template, with a server part chosen at random when the definition lists any.
 */
package com.misanix.hellaspath.map.layers;

import android.util.Log;

import com.misanix.hellaspath.storage.TileSourceDirectory;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.util.MapTileIndex;

public class OnlineTileSource extends OnlineTileSourceBase {

    private TileSourceDirectory.OnlineTileSourceDefinition definition;

    public OnlineTileSource(TileSourceDirectory.OnlineTileSourceDefinition def) {
        // Tiles are declared as 256-pixel PNG images, and the raw template URL is given as the
        // base URL.
        super(def.title, def.minZoom, def.maxZoom, 256, ".png", new String[] {def.url}, def.attribution,
                new TileSourcePolicy(4, 5));

        definition = def;
    }

    @Override
    public String getTileURLString(long index) {
        int zoom = MapTileIndex.getZoom(index);
        int tilex = MapTileIndex.getX(index);
        int tiley = MapTileIndex.getY(index);

        String x_ = String.valueOf(tilex), y_ = String.valueOf(tiley), z_ = String.valueOf(zoom);
        // Both the ${x} and {x} placeholder styles are filled; zoom is written either as ${z} or
        // as {zoom}, so a template "{zoom}/{x}/{y}" at zoom 12, column 2200, row 1500 becomes
        // "12/2200/1500".
        String url = definition.url.replace("${x}", x_).replace("${y}", y_).replace("${z}", z_);
        url = url.replace("{x}", x_).replace("{y}", y_).replace("{zoom}", z_);

        // The ${s} and {s} forms each draw their own random server part.
        if (definition.serverParts != null && definition.serverParts.length > 0)
            url = url.replace("${s}", definition.serverParts[random.nextInt(definition.serverParts.length)]).replace("{s}", definition.serverParts[random.nextInt(definition.serverParts.length)]);

        // Every generated URL is written to the log.
        Log.i("TMS", url);

        return url;
    }

}
