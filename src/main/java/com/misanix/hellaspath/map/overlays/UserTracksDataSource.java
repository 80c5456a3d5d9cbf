/*
 * Supplies the stored user tracks. For the view's bounding box it asks TrackLogDatabase for the
 * ids of tracks in that box, then serves each track's points from an LRU cache and loads from the
 * database on a miss. Below zoom 12 the simplified point list is used, otherwise the full list.
 * One cached entry can hold both lists, and its size counts the points of both. Each entry also
 * keeps the track's bounding box so tracks outside the view are skipped on later fetches.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import androidx.collection.LruCache;

import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class UserTracksDataSource extends TrackDataSource {

    private TrackLogDatabase db ;

    /**
     * Measured in points, since sizeOf returns point counts: about 4,194,304 points across all
     * cached tracks.
     */
    private final static int cacheSize = 1024 * 1024 * 4;
    private final static int zoomLevelThreshold = 12 ;

    private final LruCache<Long, CachedTrack> cache ;

    public UserTracksDataSource(Context ctx) {
        super(ctx);
        this.db = TrackLogDatabase.getInstance(ctx);

        // An entry's size is the total point count of whichever lists it holds, so a track cached
        // at both detail levels counts twice.
        cache = new LruCache<Long, CachedTrack>(cacheSize) {
            @Override
            protected int sizeOf(Long key, CachedTrack value) {
                int tmp = 0 ;

                if ( value.data != null )
                    tmp = value.data.size() ;

                if ( value.dataSimplified != null )
                    tmp += value.dataSimplified.size() ;

                return tmp;
            }
        };

    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bbox, double zoomLevel) {

        ArrayList<TrackData> result = new ArrayList<>() ;

        for (long id : db.getTracksInBox(bbox.getLatSouth(), bbox.getLonWest(), bbox.getLatNorth(), bbox.getLonEast())) {

            TrackData data = new TrackData() ;

            synchronized (cache) {

                CachedTrack cachedTrack = cache.get(id);

                // On a miss the freshly loaded track is returned without checking its box against
                // the view.
                if (cachedTrack == null) {
                    ArrayList<TrackPoint> points;

                    if ( zoomLevel < zoomLevelThreshold ) points = db.getSimplifiedTrackPoints(id);
                    else
                        points = db.getTrackPoints(id) ;

                    // skip tracks whose points could not be loaded

                    if ( points == null ) continue ;

                    data.trackPoints = points ;

                    cachedTrack = new CachedTrack();

                    if ( zoomLevel < zoomLevelThreshold ) cachedTrack.dataSimplified = points ;
                    else cachedTrack.data = points ;
                    cachedTrack.box = computeBoundingBox(points);

                    cache.put(id, cachedTrack);

                } else {

                    // check if track is in view

                    if ( cachedTrack.box == null || !cachedTrack.box.overlaps(bbox, zoomLevel) ) continue ;

                    // Below zoom 12 simplified points are used, otherwise full ones. A missing
                    // variant is loaded into the cached entry, which is put again so that its
                    // recorded size includes it.
                    if ( zoomLevel < zoomLevelThreshold ) {

                        if ( cachedTrack.dataSimplified != null ) data.trackPoints = cachedTrack.dataSimplified ;
                        else {
                            // LruCache measures an entry again when it is removed. Removing before
                            // adding the new list means the size taken away matches the size that
                            // was added.
                            cache.remove(id);
                            cachedTrack.dataSimplified = data.trackPoints = db.getSimplifiedTrackPoints(id);
                            cache.put(id, cachedTrack);
                        }

                    }
                    else {

                        if ( cachedTrack.data != null ) data.trackPoints = cachedTrack.data ;
                        else {
                            cache.remove(id);
                            cachedTrack.data = data.trackPoints = db.getTrackPoints(id);
                            cache.put(id, cachedTrack);
                        }
                    }
                }

                // The line style is looked up on every fetch; only the points and box are cached.
                data.lineStyle = db.getTrackLineStyle(id) ;

                result.add(data) ;

            }

        }

        return result ;

    }

    /**
     * Either list may be null until a fetch at that zoom range has loaded it.
     */
    static class CachedTrack {
        List<TrackPoint> dataSimplified ;
        List<TrackPoint> data ;
        BoundingBox box ;
    }
}
