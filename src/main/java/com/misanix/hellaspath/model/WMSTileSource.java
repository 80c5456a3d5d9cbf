/*
 * Turns each osmdroid tile index into a WMS GetMap URL for a 256 by 256 image in Web Mercator
 * (EPSG:3857), with the tile's extent given as a BBOX in metres. Version, format and layers are
 * added only when the definition sets them.
 */
package com.misanix.hellaspath.model;

import java.util.Locale;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class WMSTileSource extends OnlineTileSourceBase {
    private TileSourceDirectory.WMSTileSourceDefinition definition ;

    /**
     * Half the Web Mercator world width in metres, π times the 6378137 m equatorial radius, about
     * 20037508.34.
     */
    private static final double originShift = Math.PI * 6378137 ;
    private static final double TILE_ORIGIN[] = new double[] { -2.003750834789244E07, 2.003750834789244E07 };

    public WMSTileSource(TileSourceDirectory.WMSTileSourceDefinition definition)
    {
        super(definition.title, definition.minZoom, definition.maxZoom, 256, ".png", new String[] { definition.url });
        this.definition = definition ;
    }

    /**
     * Turns a pixel position into metres from the projection centre: at zoom 0, pixel 0 gives
     * -20037508.34 and pixel 256 gives +20037508.34.
     */
    static double pixelToMeters(final double d, final double pos)
    {
        return d * pos - originShift;
    }

    @Override
    public String getTileURLString(final long pMapTileIndex)
    {
        int zoomLevel = MapTileIndex.getZoom(pMapTileIndex);

        int tileX = MapTileIndex.getX(pMapTileIndex);
        int tileY = MapTileIndex.getY(pMapTileIndex);

        // defs
        StringBuilder buffer = new StringBuilder() ;
        buffer.append(definition.url) ;
        buffer.append("?SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:3857&WIDTH=256&HEIGHT=256");

        if ( definition.version != null ) {
            buffer.append("&VERSION=").append(definition.version) ;
        }

        if ( definition.format != null ) {
            buffer.append("&FORMAT=").append(definition.format) ;
        }

        if ( definition.layers != null ) {
            buffer.append("&LAYERS=").append(definition.layers) ;
        }

        // About 156543.03 metres per pixel at zoom 0, halved at each further zoom level.
        final double initialResolution = 2 * Math.PI * 6378137 / 256; //256 pixels is the tile size

        final double res = initialResolution / Math.pow(2, zoomLevel);

        // osmdroid numbers tile rows from the north, while metre Y grows northward, so the row is
        // flipped. At zoom 1, row 0 becomes 1, which gives a Y range of 0 to 20037508.34, the
        // northern half.
        tileY = (int)Math.pow(2, zoomLevel) - 1 - tileY;

        // The order is minX,minY,maxX,maxY; Locale.ROOT keeps a dot as the decimal separator.
        buffer.append("&BBOX=")
                .append(String.format(Locale.ROOT, "%f", pixelToMeters(tileX * 256, res)))
                .append( "," )
                .append(String.format(Locale.ROOT, "%f", pixelToMeters(tileY * 256,res )))
                .append(",")
                .append(String.format(Locale.ROOT, "%f", pixelToMeters((tileX + 1) * 256, res)))
                .append(",")
                .append(String.format(Locale.ROOT, "%f", pixelToMeters((tileY + 1) * 256, res)));

        return buffer.toString();
    }
}
