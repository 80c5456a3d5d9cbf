package org.mapsforge.map.rendertheme.renderinstruction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.logging.Logger;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidBitmap;
import org.mapsforge.map.layer.hills.HillsRenderNativeConfig;
import org.mapsforge.map.layer.renderer.HillshadingNativeContainer;
import org.mapsforge.map.layer.renderer.ShapePaintContainer;
import org.mapsforge.map.rendertheme.RenderContext;

/**
 * A hillshading wrapper. This class is responsible for drawing the hillshades
 * with the specified configuration (see {@link HillsRenderNativeConfig}).
 */
public class HillshadingNative {

  private static final Logger LOGGER = Logger.getLogger(HillshadingNative.class.getName());

  private boolean always;
  private final int level;
  private final byte layer;

  private final byte minZoom;
  private final byte maxZoom;
  private final float magnitude;
  /**
   * @param level      the drawing level for the hillshading.
   */
  public HillshadingNative(byte minZoom, byte maxZoom, short magnitude, byte layer,
                           boolean always, int level, GraphicFactory graphicFactory) {

    super();
    this.always = always;
    this.level = level;
    this.layer = layer;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.magnitude = magnitude;


  }


  /**
   * Renders the shading tile for the current tile and adds it to the
   * configured drawing layer.
   *
   * @param context
   *          the current rendering context.
   * @param hillsRenderConfig
   *          the hillshading configuration to use
   */
  public void render(RenderContext context, HillsRenderNativeConfig hillsRenderConfig) {
    if (hillsRenderConfig == null) {
      return;
    }

    Tile tile = context.rendererJob.tile;
    // Tiles zoomed out below minZoom or in past maxZoom get no shading.
    if (tile.zoomLevel < minZoom || tile.zoomLevel > maxZoom) {
      return;
    }

    // compute the shading tile size for the zoom level
    int shading_tile_size = 256;
    // Shading resolution halves per zoom level from 12 upward, giving more pixels per shading
    // sample. For example, zoom 12 gives 256, zoom 14 gives 64 and zoom 16 gives 16. Beyond 16 it
    // stays at 8, and below 12 it stays at 256.
    if (tile.zoomLevel >= 12) {
      if (tile.zoomLevel > 16) shading_tile_size = 8;
      else shading_tile_size = 256 >> (tile.zoomLevel - 12);
    }

    Bitmap bitmap = hillsRenderConfig.getShadingTile(
            tile.tileX, tile.tileY, tile.zoomLevel, shading_tile_size);

    Matrix matrix = new Matrix();
    // Stretches the shading tile to the map tile size. For example, a 256-pixel tile over a
    // 64-pixel shading tile scales by 4.
    matrix.postScale((float)tile.tileSize / (float)shading_tile_size, (float)tile.tileSize / (float)shading_tile_size);
    Bitmap scaledBitmap = Bitmap.createBitmap(tile.tileSize, tile.tileSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(scaledBitmap);
    Paint scaledPaint = new android.graphics.Paint();
    scaledPaint.setFilterBitmap(true);
    scaledPaint.setDither(false);
    canvas.drawBitmap(bitmap, matrix, scaledPaint);


    // The source rectangle covers the whole shading bitmap, and the destination covers the whole
    // map tile.
    HillshadingNativeContainer container = new HillshadingNativeContainer(
            new AndroidBitmap(bitmap), new Rectangle(0, 0, (double)shading_tile_size,
                (double) shading_tile_size),
            new Rectangle(0, 0, (double)tile.tileSize, (double)tile.tileSize),
                hillsRenderConfig.getOpacity());

    // The layer has to be selected first, since addToCurrentDrawingLayer adds to whichever layer
    // is current.
    context.setDrawingLayers(this.layer);
    context.addToCurrentDrawingLayer(this.level,
            new ShapePaintContainer(container, null));
  }

}
