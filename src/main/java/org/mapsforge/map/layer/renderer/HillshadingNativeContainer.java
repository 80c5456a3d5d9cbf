/*
 * Carries a hillshade bitmap and the opacity to draw it with, as a shape of type HILLSHADING. The
 * two rectangles tell the drawer how to map the bitmap's pixels onto the tile.
 */
package org.mapsforge.map.layer.renderer;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.Rectangle;

public class HillshadingNativeContainer implements ShapeContainer {

    public final Bitmap bitmap;
    /**
     * hillsRect covers the whole source bitmap and tileRect the whole map tile. For example, 0..64
     * against 0..256 means each bitmap pixel is drawn four times larger.
     */
    public final Rectangle hillsRect, tileRect;
    public final float opacity;

    /**
     * @param bitmap     the raster image of the hillshades
     */
    public HillshadingNativeContainer(Bitmap bitmap, Rectangle hillsRect,  Rectangle tileRect, float opacity) {
        super();
        this.bitmap = bitmap;
        this.tileRect = tileRect;
        this.hillsRect = hillsRect;
        this.opacity = opacity;
    }

    @Override
    public ShapeType getShapeType() {
        return ShapeType.HILLSHADING;
    }
}
