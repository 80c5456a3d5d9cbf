/*
 * Renders one map tile of tracks into a bitmap for the track tile layer's workers. executeJob
 * first skips tiles below minZoomLevel. It then creates a tile-sized bitmap and canvas and unwraps
 * that canvas to an Android canvas. Each TrackData in its list goes to TrackPainter along with the
 * world map size and the tile origin.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import com.misanix.hellaspath.map.overlays.TrackDataSource;
import com.misanix.hellaspath.map.overlays.TrackPainter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class TracksRenderer {

    private static final Logger LOGGER = Logger.getLogger(TracksRenderer.class.getName());
    private final GraphicFactory graphicFactory;
    private final TrackDataSource source;
    private TrackPainter trackPainter;
    private byte minZoomLevel = 12;   // tiles below this zoom level are not rendered


    public TracksRenderer(TrackDataSource source, Context context, GraphicFactory graphicFactory) {
        this.graphicFactory = graphicFactory;
        this.source = source;
        this.trackPainter = new TrackPainter(context);
    }

    public TileBitmap executeJob(TracksRendererJob job) {

         Tile tile = job.tile;

        // A null result means no bitmap, and the worker pool then caches nothing for this tile.
        // For example, a zoom 11 tile returns null while a zoom 12 tile is rendered.
        if ( tile.zoomLevel < minZoomLevel) {
            return null;
        }

        // hasAlpha comes from the job, and TracksRendererJob always sets it true, so the bitmap is
        // created with an alpha channel.
        TileBitmap bitmap =  graphicFactory.createTileBitmap(tile.tileSize, job.hasAlpha);
        Canvas canvas = graphicFactory.createCanvas();
        canvas.setBitmap(bitmap);

        BoundingBox bb = job.tile.getBoundingBox();

        List<TrackData> tracks = new ArrayList<>();

        android.graphics.Canvas c = AndroidGraphicFactory.getCanvas(canvas);

        // Pixel size of the whole world at this zoom; for example, tileSize 256 at zoom 12 gives
        // 256 × 2^12 = 1,048,576.
        long mapSize = MercatorProjection.getMapSize(tile.zoomLevel, tile.tileSize);


        for(TrackData track: tracks)
        {
            trackPainter.drawTrack(c, mapSize, track.trackPoints, track.lineStyle, tile.getOrigin());
        }

        return bitmap;

    }

    /**
     * Called by the worker pool right after a rendered bitmap has been put into the tile cache.
     */
    public void removeTileInProgress(Tile tile) {

    }
}
