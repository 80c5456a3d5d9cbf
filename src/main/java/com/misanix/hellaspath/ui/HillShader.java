/*
 * Gives map tiles hillshading drawn by native code read from a folder of elevation data. The
 * static block loads the native library once, when the class is first used. The constructor then
 * passes the folder to native init and keeps the returned handle. Each getShadingTile call fills a
 * fresh bitmap through renderTile. destroy must come last: it calls native clean and then zeroes
 * the handle.
 */
package com.misanix.hellaspath.ui;

import android.graphics.Bitmap;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.hills.HillsTileRendererNative;

public class HillShader implements HillsTileRendererNative {


    static {
        System.loadLibrary("native_hill_shader");
    }

    private final GraphicFactory graphicFactory;
    private final String demFolder;
    /**
     * Holds the value returned by initNativeHillShader; destroy sets it back to 0.
     */
    protected long handle;

    public HillShader(String demFolder) {
        this.demFolder = demFolder;
        graphicFactory = AndroidGraphicFactory.INSTANCE;
        handle = initNativeHillShader(demFolder);
    }

    public native long initNativeHillShader(String demFolder);

    @Override
    public Bitmap getShadingTile(int tile_x, int tile_y, int zoom_level, int size) {
        // A new square bitmap is made on every call. For size 64 it is 64×64 ARGB pixels, which
        // renderTile fills in place before it is returned.
        Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        renderTile(tile_x, tile_y, zoom_level, size, tile);
        return tile;
    }

    @Override
    public void destroy() {
        clean();
        handle = 0;
    }

    public native void renderTile(int tile_x, int tile_y, int zoom_level, int size, Bitmap bitmap) ;

    public native void clean();
}
