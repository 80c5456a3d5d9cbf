/*
 * Contract for a source of square hillshade bitmaps, released by destroy.
 */
package org.mapsforge.map.layer.hills;

import android.graphics.Bitmap;

public interface HillsTileRendererNative {
	Bitmap getShadingTile(int tile_x, int tile_y, int zoom_level, int tile_size);
	void destroy();
}
