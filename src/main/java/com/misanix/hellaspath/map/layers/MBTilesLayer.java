/*
 * Draws raster tiles stored in an MBTiles database as a mapsforge layer. For each tile covering
 * the visible box it reads the tile bytes, flipping the row to the database's bottom-up numbering,
 * decodes them into a reused pixel buffer and scales them onto the canvas. When a tile is missing
 * it walks up to parent tiles and draws the matching quarter, eighth and so on of the first parent
 * found. Zoom limits, opacity and a debug outline are set through setters before drawing.
 */
package com.misanix.hellaspath.map.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.misanix.hellaspath.storage.MBTilesDatabase;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rotation;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;

public class MBTilesLayer extends Layer {

    private static int MIN_ZOOM_LEVEL_DIFFERENCE = 1;
    /**
     * Limits the parent search for missing tiles; the loop below reads up to one level more than
     * this value, four ancestors in all.
     */
    private static int MAX_ZOOM_LEVEL_DIFFERENCE = 3;

    byte minZoomLevel = 5;
    byte maxZoomLevel = 15;

    MBTilesDatabase source;

    /**
     * Stored tiles are decoded into buffers of this fixed size and then scaled to the display tile
     * size when drawn.
     */
    static final int mbTileSize = 256; // MbTiles use 256px tiles

    Paint debugRectPaint =null, debugTextPaint = null, tilePaint = null;
    private boolean drawDebug = false;

    public MBTilesLayer(MBTilesDatabase _source) {
        source = _source;

        debugRectPaint = new Paint();
        debugRectPaint.setAntiAlias(true);
        debugRectPaint.setStrokeWidth(6);
        debugRectPaint.setColor(Color.RED);
        debugRectPaint.setStyle(Paint.Style.STROKE);
        debugRectPaint.setStrokeJoin(Paint.Join.ROUND);

        debugTextPaint = new Paint();

        debugTextPaint.setARGB(200, 254, 0, 0);
        debugTextPaint.setTextAlign(Paint.Align.CENTER);
        debugTextPaint.setTextSize(32);

        tilePaint = new Paint();
        tilePaint.setFilterBitmap(true);

    }

    public void setOpacity(float _opacity) {
        // The opacity is clamped to 0..1 and scaled to an alpha byte, e.g. 0.5 gives (int)127.5 =
        // 127.
        double opacity = Math.min(1.0, Math.max(0, _opacity));
        int alpha = (int)(opacity * 255);

        tilePaint.setAlpha(alpha);
    }

    public void setDebug(boolean val) {
        drawDebug = val;
    }


    public void setMinZoomLevel(byte zoomLevel) {
        minZoomLevel = zoomLevel;
    }

    public void setMaxZoomLevel(byte zoomLevel) {
        maxZoomLevel = zoomLevel;
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas _canvas, Point topLeftPoint, Rotation rotation) {

        if ( zoomLevel < minZoomLevel || zoomLevel > maxZoomLevel ) return;

        // We convert our graphics canvas to an Android canvas

        android.graphics.Canvas canvas = AndroidGraphicFactory.getCanvas(_canvas);

        double minLat = boundingBox.minLatitude, minLng = boundingBox.minLongitude;
        double maxLat = boundingBox.maxLatitude, maxLng = boundingBox.maxLongitude;

        // Tile columns grow from west to east, so xmin to xmax spans the view left to right.
        int xmin = MercatorProjection.longitudeToTileX(minLng, zoomLevel);
        int xmax = MercatorProjection.longitudeToTileX(maxLng, zoomLevel);

        // Tile rows grow southwards, so the northern edge gives the smaller row: ymax holds the
        // top row and the loop below runs from ymax to ymin.
        int ymin = MercatorProjection.latitudeToTileY(minLat, zoomLevel);
        int ymax = MercatorProjection.latitudeToTileY(maxLat, zoomLevel);

        int srcX = 0, srcY = 0;
        int width = 0, height = 0;

        Bitmap bitmap = null;

        // One buffer and one bitmap are reused for every tile in this draw call to avoid an
        // allocation per tile.
        int pixels[] = new int[mbTileSize * mbTileSize];
        // The display tile size can differ from the stored 256 pixels; dstRect below uses it so
        // tiles are scaled to fit.
        int tileSize = displayModel.getTileSize();


        // MBTiles count rows from the south, so rows are flipped with 2^zoom - 1 - y; at zoom 3
        // row 2 is stored as 7 - 2 = 5.
        int maxTileIndex = (int)java.lang.Math.pow(2, (double)zoomLevel) - 1;

        for( int y = ymax ; y <= ymin ; y++) {
            for( int x = xmin ; x <= xmax ; x++) {

                Tile tile = new Tile(x, y, zoomLevel, tileSize);


                Point origin = tile.getOrigin();

                // Pixel offset of this tile relative to the top-left of the view.
                int dx = (int)(origin.x - topLeftPoint.x);
                int dy = (int)(origin.y - topLeftPoint.y);

                byte[] data =  source.getTileData(maxTileIndex - y, x, zoomLevel);

                if ( data != null ) {
                    Bitmap tiledata = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // A tile whose bytes fail to decode is drawn as opaque white instead of being
                    // skipped.
                    if ( tiledata != null ) {
                        tiledata.getPixels(pixels, 0, mbTileSize, 0, 0, mbTileSize, mbTileSize);
                        tiledata.recycle();
                    }
                    else for( int p = 0 ; p < pixels.length ; p++ ) pixels[p] = 0xffffffff;
                    width = mbTileSize;
                    height = mbTileSize;
                    srcX = 0;
                    srcY = 0;
                } else {
                    // With a zero value here the layer draws nothing where tiles are missing.
                    if (MIN_ZOOM_LEVEL_DIFFERENCE == 0) continue; // no overzooming, so stop here


                    // No tile exists at the specified zoomlevel, check for overzoom.

                    Tile ancestor = tile;
                    int difference = 0;
                    int tileSizePart = MBTilesLayer.mbTileSize;

                    // Each step goes one zoom level up and halves the piece of the parent that
                    // covers this tile: 256, 128, 64, 32, then 16 pixels after four steps.
                    while (data == null && difference <= MAX_ZOOM_LEVEL_DIFFERENCE) {
                        ancestor = ancestor.getParent();
                        tileSizePart = tileSizePart / 2;
                        difference++;

                        // TMS row flip uses the ancestor's own zoom level
                        int ancestorMaxTileIndex = (int)java.lang.Math.pow(2, (double)ancestor.zoomLevel) - 1;
                        data =  source.getTileData(ancestorMaxTileIndex - ancestor.tileY, ancestor.tileX, ancestor.zoomLevel);
                    }

                    if ( data != null ) {
                        // TODO copy only the part we need in the pixels array
                        // TODO fix the width and the height of the part we are going to copy
                        width = tileSizePart;
                        height = tileSizePart;
                        // The shift gives this tile's position inside the ancestor in units of the
                        // piece size; one level up, a shift of 0 or 1 times 128 picks the left or
                        // right half.
                        srcX = tile.getShiftX(ancestor) * tileSizePart;
                        srcY = tile.getShiftY(ancestor) * tileSizePart;
                    } else continue;

                    // The whole ancestor tile is decoded into the buffer and srcRect then selects
                    // only the part belonging to this tile.
                    Bitmap tiledata = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if ( tiledata != null ) {
                        tiledata.getPixels(pixels, 0, mbTileSize, 0, 0, mbTileSize, mbTileSize);
                        tiledata.recycle();
                    }
                    else for( int p = 0 ; p < pixels.length ; p++ ) pixels[p] = 0xffffffff;

                }

                if ( bitmap == null )
                    bitmap = Bitmap.createBitmap(mbTileSize, mbTileSize, Bitmap.Config.ARGB_8888);

                bitmap.setPixels(pixels, 0, mbTileSize, 0, 0, mbTileSize, mbTileSize);

                Rect srcRect = new Rect(srcX, srcY, srcX + width, srcY + height);
                // The source part, 256 pixels or a smaller piece of an ancestor, is stretched to
                // one display tile.
                Rect dstRect = new Rect(dx, dy, dx + tileSize, dy + tileSize);

                canvas.drawBitmap(bitmap, srcRect, dstRect, tilePaint);

                if (drawDebug ) {
                    drawDebugTile(canvas, x, y, zoomLevel, dx, dy, tileSize);
                }

            }
        }

        // The shared bitmap is released once after all tiles are drawn.
        if ( bitmap != null)
            bitmap.recycle();

    }

    private void drawDebugTile(android.graphics.Canvas canvas, int x, int y, int zoomLevel, int dx, int dy, int tileSize) {
        // Draw a border and labels

        canvas.drawRect(dx, dy, dx + tileSize, dy + tileSize, debugRectPaint);
        Rect bounds = new Rect();

        String txt = String.format("%d/%d/%d", x, y, zoomLevel);

        debugTextPaint.getTextBounds(txt, 0, txt.length(), bounds);

        // Centres the label on the tile, taking the text bounds' left and bottom offsets into
        // account.
        float movingHalf = tileSize / 2.0f;
        float halfTextLength = bounds.width() / 2.0f;
        float halfTextHeight = bounds.height() / 2.0f;
        float x_ = dx + movingHalf - halfTextLength - bounds.left;
        float y_ = dy + movingHalf + halfTextHeight - bounds.bottom;

        canvas.drawText(txt,  x_, y_, debugTextPaint);
    }

}
