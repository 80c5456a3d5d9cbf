/*
 * Map layer that shows rendered track tiles. The mapsforge TileLayer base picks the visible tiles
 * and queues a TracksRendererJob for each missing one, and a TracksRendererWorkerPool renders them
 * into the shared tile cache. The pool is created on the first non-null display model and is
 * started and stopped with the display model and when the layer is added or removed. The layer
 * also observes the tile cache and redraws on any change, and it treats cached tiles as stale once
 * the track source reports newer data.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.IMapViewPosition;
import org.mapsforge.map.model.common.Observer;

public class TracksTileLayer extends TileLayer<TracksRendererJob> implements Observer {

    private TracksRendererWorkerPool mapWorkerPool;
    private GraphicFactory graphicFactory;
    private TracksRenderer renderer;
    private TrackDataSource source;

    public TracksTileLayer(TrackDataSource source, Context context, TileCache tileCache, IMapViewPosition mapViewPosition, GraphicFactory graphicFactory) {
        super(tileCache, mapViewPosition, graphicFactory.createMatrix(), true);
        this.graphicFactory = graphicFactory;
        this.renderer = new TracksRenderer(source, context, graphicFactory);
        this.source = source;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public synchronized void setDisplayModel(DisplayModel displayModel) {
        super.setDisplayModel(displayModel);



        // A null display model stops the pool; setting a model again restarts the same pool
        // instance.
        if (displayModel != null) {
            if (this.mapWorkerPool == null) {
                // The pool shares this layer's cache and queue, so the jobs created here are the
                // ones its dispatcher takes.
                this.mapWorkerPool =  new TracksRendererWorkerPool(this.tileCache, this.jobQueue, this.renderer, this);
            }
            this.mapWorkerPool.start();
        } else {
            /* Shutdown No Displaymodel */
            if (this.mapWorkerPool != null) {
                this.mapWorkerPool.stop();
            }
        }
    }



    @Override
    protected TracksRendererJob createJob(Tile tile) {
        // Each job carries the current display model, which is part of its equality.
        return new TracksRendererJob(tile, this.displayModel);
    }

    @Override
    protected boolean isTileStale(Tile tile, TileBitmap bitmap) {
        // A tile is stale when the source's data timestamp is later than the bitmap's; for
        // example, data at 2000 and a bitmap at 1500 means the tile is rendered again.
        return this.source.getDataTimestamp() > bitmap.getTimestamp();
    }

    @Override
    protected void onAdd() {
        // Requires setDisplayModel to have created the pool before the layer is added.
        this.mapWorkerPool.start();
        if (this.tileCache != null) {
            this.tileCache.addObserver(this);
        }

        super.onAdd();


    }

    @Override
    protected void onRemove() {
        // Stopping the pool first keeps workers from writing into the cache after the layer is
        // removed.
        this.mapWorkerPool.stop();
        if (this.tileCache != null) {
            this.tileCache.removeObserver(this);
        }

        super.onRemove();

    }

    @Override
    public void onChange() {
        requestRedraw();
    }

}
