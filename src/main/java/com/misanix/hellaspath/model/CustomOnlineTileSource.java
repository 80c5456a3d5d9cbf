/*
 * Adapts a tile source definition to the Mapsforge tile download interface. The definition
 * supplies the URL template, alpha flag and zoom range. Timeouts, user agent, redirect handling,
 * cache lifetime and a limit of eight parallel requests are fixed in this class. Each tile URL is
 * built by substituting the tile's x, y and zoom into the template and, when server parts exist, a
 * server chosen at random for ${s}.
 */
package com.misanix.hellaspath.model;

import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.download.tilesource.TileSource;

public class CustomOnlineTileSource implements TileSource {

    private static final int TIMEOUT_CONNECT = 5000;
    private static final int TIMEOUT_READ = 10000;

    protected String referer;
    protected boolean followRedirects = true;
    protected long defaultTimeToLive = 1000 * 60 * 60 * 24; // 1 day
    private TileSourceDirectory.OnlineTileSourceDefinition definition;
    protected final Random random = new Random();
    protected int timeoutConnect = 5 * 1000;

    protected int timeoutRead = 10 * 1000;
    protected String userAgent = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:67.0) Gecko/20100101 Firefox/67.0";

    public CustomOnlineTileSource(TileSourceDirectory.OnlineTileSourceDefinition def) {
        definition = def;
    }

    @Override
    public String getAuthorization() {
        return null;
    }

    @Override
    public long getDefaultTimeToLive() {
        return defaultTimeToLive;
    }

    @Override
    public int getParallelRequestsLimit() {
        return 8;
    }

    @Override
    public String getReferer() {
        return referer;
    }

    @Override
    public int getTimeoutConnect() {
        return timeoutConnect;
    }

    @Override
    public int getTimeoutRead() {
        return timeoutRead;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public boolean hasAlpha() {
        return definition.hasAlpha;
    }

    @Override
    public boolean isFollowRedirects() {
        return followRedirects;
    }

    @Override
    public URL getTileUrl(Tile tile) throws MalformedURLException {
        // Placeholders are replaced as plain text; tile x 3, y 5 at zoom 4 turns
        // .../${z}/${x}/${y}.png into .../4/3/5.png.
        String urlStr = definition.url.replace("${x}", String.valueOf(tile.tileX)).replace("${y}", String.valueOf(tile.tileY)).replace("${z}", String.valueOf(tile.zoomLevel));
        // Picking a server part per call spreads successive tiles across servers; a null or empty
        // list skips the ${s} substitution.
        if (definition.serverParts != null && definition.serverParts.length > 0) {
            String serverPart = definition.serverParts[random.nextInt(definition.serverParts.length)];
            urlStr = urlStr.replace("${s}", serverPart);
        }

        // The URL constructor throws MalformedURLException if the substituted text is not a valid
        // URL, and this method passes that on to the downloader.
        return new URL(urlStr);
    }

    @Override
    public byte getZoomLevelMax() {
        return definition.maxZoom;
    }

    @Override
    public byte getZoomLevelMin() {
        return definition.minZoom;
    }
}
