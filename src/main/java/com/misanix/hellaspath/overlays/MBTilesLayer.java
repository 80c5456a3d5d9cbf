/*
 * Draws raster tiles stored in an MBTiles database as a mapsforge layer, between a configurable
 * minimum and maximum zoom level. For each frame, draw turns the visible bounding box into a range
 * of tile indices. It reads each tile's image bytes from the database, decodes them into one
 * reused 256-pixel bitmap and stretches that bitmap onto the tile's screen position. Where a tile
 * is absent, it climbs to ancestor tiles and draws the matching quarter, sixteenth and so on of
 * the first one it finds. Opacity and the debug outline come from paints set up once in the
 * constructor.
 */
package com.misanix.hellaspath.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import com.misanix.hellaspath.model.MBTilesDatabase;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;

public class MBTilesLayer extends Layer {

    /**
     * Database the tile bytes are read from, by row, column and zoom.
     */
    MBTilesDatabase source;

    byte minZoomLevel = 5;
    byte maxZoomLevel = 15;

    Paint debugRectPaint = null;
    Paint debugTextPaint = null;

    Paint tilePaint = null ;

    private boolean drawDebug = false;

    /**
     * Fallback search limits. With a difference of 3, the loop in draw tries up to four ancestor
     * levels, because count runs from 0 to 3 inclusive. A minimum of 0 turns the fallback off
     * entirely.
     */
    private static int MAX_ZOOM_LEVEL_DIFFERENCE = 3;
    private static int MIN_ZOOM_LEVEL_DIFFERENCE = 1;

    // tile size
    static final int mbTileSize = 256;

    /**
     * Clamps f to the range 0 to 1 before scaling it to an alpha byte, so 0.5 gives (int) 127.5 =
     * 127 and 2.0 gives 255. The new alpha applies to every tile drawn afterwards.
     */
    public void setOpacity(float f) {
        tilePaint.setAlpha((int) (Math.min(1.0, Math.max(0.0, f)) * 255.0));
    }

    public MBTilesLayer(MBTilesDatabase source){
        this.source = source ;

        debugRectPaint = new Paint() ;
        debugRectPaint.setAntiAlias(true);
        debugRectPaint.setStrokeWidth(6f);
        debugRectPaint.setColor(android.graphics.Color.RED);
        debugRectPaint.setStyle(Paint.Style.STROKE);
        debugRectPaint.setStrokeJoin(Paint.Join.ROUND);

        debugTextPaint = new Paint() ;
        debugTextPaint.setARGB(200, 254, 0, 0);
        debugTextPaint.setTextAlign(Paint.Align.CENTER);
        debugTextPaint.setTextSize(32);

        tilePaint = new Paint() ;
        tilePaint.setFilterBitmap(true);

    }

    /**
     * Zoom levels outside minZoomLevel..maxZoomLevel draw nothing.
     */
    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, org.mapsforge.core.graphics.Canvas canvas, Point topLeftPoint) {

        if(zoomLevel < minZoomLevel) return ;
        if(zoomLevel > maxZoomLevel) return ;

        android.graphics.Canvas canvas1 = AndroidGraphicFactory.getCanvas(canvas) ;

        // coordinates of bounding box corners
        double maxLat = boundingBox.maxLatitude ;
        double left = boundingBox.minLongitude ;
        double minLat = boundingBox.minLatitude ;
        double right = boundingBox.maxLongitude ;

        // tile indices for bounding box corners
        int p0 = MercatorProjection.longitudeToTileX(left, zoomLevel);
        // The west and east longitudes give the first and last column. The north latitude gives
        // the smaller row index q1, because tile rows grow southwards.
        int p1 = MercatorProjection.longitudeToTileX(right, zoomLevel);
        int q0 = MercatorProjection.latitudeToTileY(minLat, zoomLevel);
        int q1 = MercatorProjection.latitudeToTileY(maxLat, zoomLevel);

        // Shared pixel buffer for one 256×256 tile. Each decoded image is copied into it, so
        // stored tiles are expected to be exactly that size.
        int [] pixels = new int[mbTileSize * mbTileSize];

        // Screen size of one tile, which may differ from the 256-pixel stored size; the
        // destination rectangle below scales to it.
        int displayModelTileSize = displayModel.getTileSize() ;

        // highest tile index for given zoom level (MBTiles rows are flipped)
        int numTiles = (int)(Math.pow(2.0, zoomLevel) - 1);

        // Created lazily on the first drawn tile, reused for every tile in this frame and recycled
        // at the end.
        android.graphics.Bitmap mapTile = null ;

        for(int q = q1  ; q <= q0 ;q ++) {
            for (int p = p0 ; p <= p1 ; p++) {
                Tile tile = new Tile(p, q, zoomLevel, displayModelTileSize);
                Point point = tile.getOrigin() ;

                // Converts the row to MBTiles' bottom-up numbering: at zoom 3 numTiles is 7, so
                // row 2 is looked up as row 5.
                byte[] tiledata = source.getTileData(numTiles - q, p, zoomLevel) ;

                // delta and deltaY are the source rectangle's top-left corner and size is its side
                // length. When the tile has its own image, they select the whole 256-pixel image.
                int delta = 0, deltaY = 0, size = mbTileSize ;

                if (tiledata == null) { // look for a lower zoom level

                    if (MIN_ZOOM_LEVEL_DIFFERENCE == 0)
                        continue; // no lower zoom level should be looked for

                    Tile parent = tile;
                    int count = 0;

                    // Each step up halves size. For example, a missing zoom-12 tile whose zoom-10
                    // grandparent exists ends with size 64 after two iterations.
                    while ((tiledata== null) && (count <= MAX_ZOOM_LEVEL_DIFFERENCE)) {
                        parent = parent.getParent(); // get parent tile
                        size /= 2 ; // part of the parent tile covering this tile
                        int parentNumTiles = (int)(Math.pow(2.0, parent.zoomLevel) - 1);
                        tiledata = source.getTileData(parentNumTiles - parent.tileY, parent.tileX, parent.zoomLevel) ;
                        count++;
                    }

                    if (tiledata== null) continue ;

                    // The shift is the tile's offset inside the ancestor, counted in tiles of its
                    // own zoom. With size 64 it ranges from 0 to 3, so delta ranges from 0 to 192
                    // pixels.
                    delta = tile.getShiftX(parent) * size;
                    deltaY = tile.getShiftY(parent) * size;

                    android.graphics.Bitmap bitmap1 = BitmapFactory.decodeByteArray(tiledata, 0, tiledata.length);
                    if(bitmap1 != null) {
                        bitmap1.getPixels(pixels, 0, mbTileSize, 0, 0, mbTileSize, mbTileSize);
                        bitmap1.recycle();
                    } else {
                        // Bytes that fail to decode become a plain white tile rather than being
                        // skipped.
                        for( int i=0;i<pixels.length; i++)pixels[i] = android.graphics.Color.WHITE ;
                    }

                } else {
                    android.graphics.Bitmap bitmap1 = BitmapFactory.decodeByteArray(tiledata, 0, tiledata.length);
                    if(bitmap1 != null) {
                        bitmap1.getPixels(pixels, 0, mbTileSize, 0, 0, mbTileSize, mbTileSize);
                        bitmap1.recycle();
                    } else {
                        for( int i=0;i<pixels.length; i++)pixels[i] = android.graphics.Color.WHITE ;
                    }

                }

                if(mapTile == null) mapTile = Bitmap.createBitmap(mbTileSize, mbTileSize, Bitmap.Config.ARGB_8888);

                mapTile.setPixels(pixels, 0, mbTileSize, 0, 0, mbTileSize, mbTileSize);

                // Tile origin relative to the view's top-left pixel, giving canvas coordinates.
                int x = (int) (point.x - topLeftPoint.x) ;
                int y = (int) (point.y - topLeftPoint.y) ;

                // drawBitmap scales src (the whole tile or the ancestor's portion) into dst, and
                // tilePaint's bitmap filtering smooths the enlargement.
                Rect src = new Rect(delta, deltaY, delta + size, deltaY + size) ;
                Rect dst = new Rect(x, y, x+displayModelTileSize, y+displayModelTileSize) ;

                canvas1.drawBitmap(mapTile, src, dst, tilePaint);

                if (drawDebug) drawDebugTile(canvas1, p, q, zoomLevel, x, y, displayModelTileSize);
            }
        }

        // Only one bitmap is allocated per frame, so it is released here after all tiles are
        // drawn.
        if(mapTile != null) mapTile.recycle();
    }

    /**
     * Outlines the tile in red and centers a "column/row/zoom" label on it, using the XYZ row
     * rather than the flipped MBTiles row.
     */
    private void drawDebugTile(android.graphics.Canvas canvas, int p, int q, int zoom, int xx, int yy, int tileSize) {

        float x = xx, y = yy ;
        canvas.drawRect(x, y, x + tileSize, y + tileSize, debugRectPaint);

        // Draw the tile coordinates
        android.graphics.Rect bounds = new android.graphics.Rect();
        String text = String.format("%d/%d/%d", p, q, zoom);
        debugTextPaint.getTextBounds(text, 0, text.length(), bounds);

        final float textWidth = bounds.width();
        final float textHeight = bounds.height();

        // Subtracting bounds.left and bounds.bottom corrects for the glyphs' offset from the text
        // origin and baseline, so the measured glyph box is centered rather than the origin.
        float textX = (float) (x + tileSize / 2f) - textWidth / 2f - bounds.left;
        float textY = (float) (y + tileSize / 2f) + textHeight / 2f - bounds.bottom;

        canvas.drawText(text, textX, textY, debugTextPaint );

    }


    public void setDebug(boolean drawDebug){
        this.drawDebug = drawDebug ;
    }

    public void setMaxZoomLevel(byte maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    public void setMinZoomLevel(byte minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }
}
