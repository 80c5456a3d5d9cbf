/*
 * Wraps raw elevation bytes in a hillshading bitmap so elevation data can pass through code that
 * asks a graphic factory for one. Only createMonoBitmap builds anything: it wraps a byte buffer
 * and its width and height in an ElevationBitmap. Every other method returns null or 0, so this
 * factory cannot serve drawing, paints, paths, colors, text or resource loading. The class holds
 * no state of its own.
 */
package org.mapsforge.map.elevation;

import java.io.IOException;
import java.io.InputStream;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.HillshadingBitmap;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.ResourceBitmap;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;

/**
 * Graphic factory that only builds elevation bitmaps from raw buffers; every other factory method returns a dummy value.
 */
public class ElevationFactory implements GraphicFactory{
    @Override
    public HillshadingBitmap createMonoBitmap(int width, int height, byte[] buffer, int rotation, BoundingBox tileBoundingBox, int tileSize) {
        // The array is stored by reference, not copied, so later writes to it by the caller show
        // through in the bitmap. Rotation, tileBoundingBox and tileSize are ignored, so the result
        // carries only the bytes and the two dimensions.
        ElevationBitmap bitmap = new ElevationBitmap();
        bitmap.buffer = buffer;
        bitmap.width = width;
        bitmap.height = height;
        return bitmap;
    }
    @Override
    public Canvas createCanvas() {return null;}
    @Override
    public Paint createPaint() {return null;}

    @Override
    public Paint createPaint(org.mapsforge.core.graphics.Paint toClone) {return null;}
    @Override
    public Path createPath() {return null;}
    @Override
    public ResourceBitmap createResourceBitmap(InputStream inputStream, float scaleFactor, int width, int height, int percent, int opacity) throws IOException {
        return null;
    }


    @Override
    public PointTextContainer createPointTextContainer(Point xy, double boxOffsetX, double boxOffsetY, org.mapsforge.core.graphics.Display display, int priority, String text,
                                                       org.mapsforge.core.graphics.Paint paintFront, org.mapsforge.core.graphics.Paint paintBack, SymbolContainer symbolContainer, org.mapsforge.core.graphics.Position position,
                                                       int maxTextWidth) {
        return null;
    }
    @Override
    public Bitmap createBitmap(int width, int height) {return null;}
    @Override
    public Bitmap createBitmap(int width, int height, boolean isTransparent) {return null;}
    @Override
    public TileBitmap createTileBitmap(int width, boolean isTransparent) {	return null; }

    @Override
    public TileBitmap createTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent) throws IOException {
        return null;
    }
    /**
     * Returns null for any path and source, so callers that resolve sources through this factory
     * must handle null.
     */
    @Override
    public InputStream platformSpecificSources(String path, String src) throws IOException {
        return null;
    }
    @Override
    public int createColor(Color color) {return 0;}
    @Override
    public int createColor(int a, int r, int g, int b) {return 0;}

    @Override
    public Matrix createMatrix() {	return null;	}
    @Override
    public ResourceBitmap renderSvg(InputStream inputStream, float scaleFactor, int width, int height, int percent, int opacity) throws IOException {
        return null;
    }
}
