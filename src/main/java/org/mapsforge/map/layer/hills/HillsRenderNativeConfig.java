/*
 * Holds the opacity setting for hillshading and passes tile requests and the final destroy on to
 * the wrapped native renderer.
 */
package org.mapsforge.map.layer.hills;

import android.graphics.Bitmap;

public class HillsRenderNativeConfig {
    private final HillsTileRendererNative renderer;
    /**
     * Starts at 0.5, and HillshadingNative copies it into each shading container it builds.
     */
    private float opacity = 0.5f;

    public HillsRenderNativeConfig(HillsTileRendererNative renderer) {
        this.renderer = renderer;
    }

    public Bitmap getShadingTile(int tile_x, int tile_y, int zoom_level, int size) {
        return this.renderer.getShadingTile(tile_x, tile_y, zoom_level, size);
    }

    public void destroy() {
        this.renderer.destroy();
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

}
