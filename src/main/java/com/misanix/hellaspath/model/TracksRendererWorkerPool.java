/*
 * Runs track-tile rendering in the background. A single dispatcher thread (run) takes jobs from
 * the shared JobQueue, drops those whose tile is already cached and passes the rest to a fixed
 * pool of MapWorker threads. Each worker renders through TracksRenderer, puts a non-null bitmap
 * into the TileCache and asks the layer to redraw. In a finally block it removes its job from the
 * queue. start creates fresh executors and begins dispatching; stop sets the shutdown flag,
 * interrupts the queue and waits briefly for both executors.
 */
package com.misanix.hellaspath.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.util.Parameters;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.queue.JobQueue;
import org.mapsforge.map.layer.renderer.MapWorkerPool;

public class TracksRendererWorkerPool implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(MapWorkerPool.class.getName());
    /**
     * Static, so turning it on logs timing for every pool in the process.
     */
    public static boolean DEBUG_TIMING = false;
    /**
     * Count of workers currently rendering, updated only while DEBUG_TIMING is on.
     */
    private final AtomicInteger concurrentJobs = new AtomicInteger();
    private final TileCache tileCache;
    private final JobQueue<TracksRendererJob> jobQueue;
    private final TracksRenderer renderer;
    private final Layer layer;
    private ExecutorService self, workers;

    private final AtomicLong totalExecutions = new AtomicLong();
    private final AtomicLong totalTime = new AtomicLong();

    /**
     * Checked by the dispatcher loop, and by workers before and after rendering, so that work
     * finishing during stop is not cached.
     */
    private boolean inShutdown;
    /**
     * Lets start and stop ignore repeated calls; both methods are synchronized on the pool.
     */
    private boolean isRunning;



    public TracksRendererWorkerPool(TileCache tileCache, JobQueue<TracksRendererJob> jobQueue,
                                 TracksRenderer renderer, Layer tile) {
        this.tileCache = tileCache;
        this.jobQueue = jobQueue;
        this.renderer = renderer;
        this.layer = tile;
        this.inShutdown = false;
        this.isRunning = false;
    }

    @Override
    public void run() {
        try {
            while (!this.inShutdown) {
                // Passes the worker thread count as the limit on jobs handed out at once, so the
                // dispatcher does not get ahead of the workers.
                TracksRendererJob mapGeneratorJob = this.jobQueue.get(Parameters.NUMBER_OF_THREADS);

                if (mapGeneratorJob == null) {
                    continue;
                }
                // A tile that is already cached by the time it is dispatched needs no rendering,
                // so its job is dropped instead of taking a worker.
                if (this.tileCache.containsKey(mapGeneratorJob)) {
                    this.jobQueue.remove(mapGeneratorJob);
                } else {
                    this.workers.execute(new MapWorker(mapGeneratorJob));
                }
            }
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, "MapWorkerPool interrupted", e);
        } catch (RejectedExecutionException e) {
            LOGGER.log(Level.SEVERE, "MapWorkerPool rejected", e);
        }
    }

    public synchronized void start() {
        if (this.isRunning) {
            return;
        }
        this.inShutdown = false;
        // New executors are made on every start because stop shuts the previous ones down and they
        // cannot be restarted.
        this.self = Executors.newSingleThreadExecutor();
        this.workers = Executors.newFixedThreadPool(Parameters.NUMBER_OF_THREADS);

        this.self.execute(this);
        this.isRunning = true;
    }

    public synchronized void stop() {
        if (!this.isRunning) {
            return;
        }
        this.inShutdown = true;
        // Wakes the dispatcher if it is blocked in jobQueue.get so it can leave the loop.
        this.jobQueue.interrupt();

        this.self.shutdown();
        this.workers.shutdown();

        try {
            // Each executor gets 100 ms to finish and then is interrupted with shutdownNow and
            // given another 100 ms, so stop can block for about 400 ms in total.
            if (!this.self.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                this.self.shutdownNow();
                if (!this.self.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                    LOGGER.warning("Shutdown self executor failed");
                }
            }
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, "Shutdown self executor interrupted", e);
        }

        try {
            if (!this.workers.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                this.workers.shutdownNow();
                if (!this.workers.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                    LOGGER.warning("Shutdown workers executor failed");
                }
            }
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, "Shutdown workers executor interrupted", e);
        }
        // Cleared even if termination failed, so a later start still creates new executors.
        this.isRunning = false;
    }

    class MapWorker implements Runnable {

        private final TracksRendererJob rendererJob;

        MapWorker(TracksRendererJob mapGeneratorJob) {
            this.rendererJob = mapGeneratorJob;
        }

        @Override
        public void run() {

            TileBitmap bitmap = null;
            long time = 0;

            try {
                // Jobs submitted before stop may still reach a worker; they return here without
                // rendering.
                if (TracksRendererWorkerPool.this.inShutdown) {
                    return;
                }

                 if (DEBUG_TIMING) {
                    time = System.currentTimeMillis();
                    LOGGER.info("ConcurrentJobs " + TracksRendererWorkerPool.this.concurrentJobs.incrementAndGet());
                }
                bitmap = TracksRendererWorkerPool.this.renderer.executeJob(this.rendererJob);
                // A bitmap finished during shutdown is not cached, though the finally block still
                // releases it.
                if (TracksRendererWorkerPool.this.inShutdown) {
                    return;
                }

                if (bitmap != null) {
                    // The worker's own reference from rendering is released in finally after the
                    // cache has stored the bitmap.
                    TracksRendererWorkerPool.this.tileCache.put(this.rendererJob, bitmap);
                    TracksRendererWorkerPool.this.renderer.removeTileInProgress(this.rendererJob.tile);

                }

                // Redraw is requested even when the renderer returned null.
                TracksRendererWorkerPool.this.layer.requestRedraw();
                if (DEBUG_TIMING) {
                    long elapsedTime = System.currentTimeMillis() - time;
                    long newExec = TracksRendererWorkerPool.this.totalExecutions.incrementAndGet();
                    elapsedTime = TracksRendererWorkerPool.this.totalTime.addAndGet(elapsedTime);
                    // Logs the average every tenth execution. The long division drops fractions
                    // before the value becomes a double, so 4,255 ms over 10 runs prints 425.0.
                    if ((newExec % 10) == 0) {
                        LOGGER.info("TIMING " + Long.toString(newExec) + " " + Double.toString(elapsedTime / newExec));
                    }
                    TracksRendererWorkerPool.this.concurrentJobs.decrementAndGet();
                }

            } finally {
                // Removing the job here frees its slot so the dispatcher can hand out another,
                // whether rendering succeeded, returned null or threw.
                TracksRendererWorkerPool.this.jobQueue.remove(this.rendererJob);
                if (bitmap != null) {
                    bitmap.decrementRefCount();
                }
            }
        }
    }
}
