/*
 * Describes one track-tile render request: the tile and alpha flag held by the mapsforge Job base,
 * plus the DisplayModel. Jobs act as keys in the job queue and the tile cache, so two jobs are
 * equal only when the base fields and the display model both match. otherTile builds a job for
 * another tile with the same display model.
 */
package com.misanix.hellaspath.model;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.queue.Job;
import org.mapsforge.map.model.DisplayModel;

public class TracksRendererJob extends Job {

    public final DisplayModel displayModel;

    /**
     * Computed once in the constructor from the base Job alone and without displayModel. This is
     * consistent with equals, which only adds a further condition, so equal jobs still have equal
     * hashes.
     */
    private final int hashCodeValue;

    public TracksRendererJob(Tile tile, DisplayModel displayModel) {
        super(tile, true);
        this.displayModel = displayModel;
        this.hashCodeValue = calculateHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (!(obj instanceof TracksRendererJob)) {
            return false;
        }
        TracksRendererJob other = (TracksRendererJob) obj;
        if (!this.displayModel.equals(other.displayModel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.hashCodeValue;
    }

    public TracksRendererJob otherTile(Tile tile) {
        return new TracksRendererJob(tile, this.displayModel);
    }

    private int calculateHashCode() {
        return super.hashCode();
    }
}
