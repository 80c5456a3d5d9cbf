/*
 * Builds an osmdroid tile source from a directory definition and produces each tile's URL by
 * filling in the placeholders of the definition's URL template.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.util.MapTileIndex;

public class OnlineTileSource extends OnlineTileSourceBase {

    private TileSourceDirectory.OnlineTileSourceDefinition def ;

    public OnlineTileSource(TileSourceDirectory.OnlineTileSourceDefinition def) {
        super(def.title, def.minZoom, def.maxZoom, 256, ".png",
                new String[] { def.url }, def.attribution , new TileSourcePolicy(4, 5));

        this.def = def ;
    }

    /**
     * Replaces ${x}, ${y} and ${z} with the tile's column, row and zoom; for zoom 12, x 2345 and y
     * 1567, the template .../${z}/${x}/${y}.png becomes .../12/2345/1567.png. ${s} gets a randomly
     * chosen server part when the definition lists any, and stays unreplaced otherwise.
     */
    @Override
    public String getTileURLString(long pMapTileIndex) {
        final int z = MapTileIndex.getZoom(pMapTileIndex) ;
        final int x = MapTileIndex.getX(pMapTileIndex) ;
        final int y = MapTileIndex.getY(pMapTileIndex) ;

        String url = def.url.replace("${x}", String.valueOf(x)).
                replace("${y}", String.valueOf(y)).replace("${z}", String.valueOf(z)) ;
        if ( def.serverParts != null && def.serverParts.length > 0 )
            url = url.replace("${s}", def.serverParts[random.nextInt(def.serverParts.length)]) ;

        return url ;
    }

}
