/*
 * Serves map tiles from a WMS server by turning each tile index into a 256-pixel GetMap request,
 * with the bounding box in spherical Web Mercator metres. The definition given to the constructor
 * supplies the URL, version, format, layers and CRS. getTileURLString runs for each tile and uses
 * pixelToMeters to convert the tile corners.
 */
package com.misanix.hellaspath.map.layers;

import android.util.Log;

import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.util.Locale;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class WMSTileSource extends OnlineTileSourceBase {

    private TileSourceDirectory.WMSTileSourceDefinition definition;

    @Override
    public String getTileURLString(long l) {
        int zoom = MapTileIndex.getZoom(l);
        int x = MapTileIndex.getX(l);
        int y = MapTileIndex.getY(l);

        StringBuilder u = new StringBuilder();

        u.append(definition.url).append("?SERVICE=WMS&REQUEST=GetMap&WIDTH=256&HEIGHT=256");
        if ( definition.version != null ) {
            u.append("&VERSION=");
            u.append(definition.version);
        }

        if ( definition.format != null ) {
            u.append("&FORMAT=");
            u.append(definition.format);
        }

        if ( definition.layers != null ) {
            u.append("&LAYERS=");
            u.append(definition.layers);
        }

        if ( definition.crs != null ) {
            // Version 1.3 uses the CRS parameter; a 1.1.x or unknown version uses SRS.
            if (definition.version != null && ! definition.version.startsWith("1.1") )
                u.append("&CRS=");
            else
                u.append("&SRS=");

            u.append(definition.crs);
        }


        int TILE_SIZE = 256;

        // Resolution (meters per pixel)
        double tileSize = 2.0 * Math.PI  * 6378137 / TILE_SIZE;
        // Metres per pixel at this zoom: 2π·6378137/256 ≈ 156543.03 at zoom 0, halved at each
        // level.
        double res = tileSize / (1 << zoom) ;

        // Tile rows count down from the top, but the box is measured from the bottom, so the row
        // is flipped. At zoom 1, row 0 becomes 1.
        y = (int)Math.pow(2, zoom) - 1 - y;

        // For example, zoom 1, x 1, y 0 gives minx = miny = 0 and maxx = maxy ≈ 20037508.34, the
        // north-east quarter.
        double minx = pixelToMeters(x * TILE_SIZE, res );
        double miny = pixelToMeters(y * TILE_SIZE, res );
        double maxx = pixelToMeters((x + 1) * TILE_SIZE, res );
        double maxy = pixelToMeters((y + 1) * TILE_SIZE, res );

        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is.
        u.append("&BBOX=").append(String.format(Locale.ROOT, "%f",minx)).append(",").append(String.format(Locale.ROOT, "%f",miny)).append(",")
                .append(String.format(Locale.ROOT, "%f",maxx)).append(",").append(String.format(Locale.ROOT, "%f",maxy));

        String url = u.toString();

        Log.i("WMS", url);

        return url;
    }

    private static final int TILE_SIZE = 256;

    public WMSTileSource(TileSourceDirectory.WMSTileSourceDefinition def) {
        super(def.title, def.minZoom, def.maxZoom, TILE_SIZE, ".png", new String[]{def.url});

        this.definition = def;
    }

    private static final double originShift = 2 * Math.PI * 6378137 / 2.0;
    private static final double[] TILE_ORIGIN = new double[] { -2.003750834789244E07, 2.003750834789244E07 };

    /**
     * Shifts pixel distance so the origin sits at the map centre. Pixel 0 maps to about
     * -20037508.34.
     */
    static double pixelToMeters(double px, double res) {
        return px * res - originShift;
    }


}
