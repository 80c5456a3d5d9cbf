/*
 * Supplies the user's recorded tracks that fall inside a map box, using simplified points below
 * zoom 12 and full points at 12 and above. Point lists and their bounds are kept per track id in
 * an LRU cache, and every cache access is synchronized on the cache. Each track's line style is
 * read from the track log database on every call.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class UserTracksDataSource extends TrackDataSource
{
    private TrackLogDatabase db ;
    /**
     * sizeOf counts points, so cacheSize caps the cache at 4,194,304 points across both lists, not
     * bytes.
     */
    private final LruCache<Long, CachedTrack> cache ;
    private static final int cacheSize = 4 * 1024 * 1024;
    /**
     * A zoom of 11.5 loads simplified points; a zoom of 12 or above loads full points.
     */
    private static final int zoomLevelThreshold = 12 ;

    static class CachedTrack {
        List<TrackPoint> data, dataSimplified ;
        BoundingBox box ;
    }

    public UserTracksDataSource(Context ctx) {
        super(ctx);
        this.db = TrackLogDatabase.getInstance(ctx);

        cache = new LruCache<Long, CachedTrack>(cacheSize) {
            @Override
            protected int sizeOf(Long key, CachedTrack data) {
                int n = 0 ;
                if ( data.data != null ) n += data.data.size() ;
                if ( data.dataSimplified != null ) n+= data.dataSimplified.size() ;

                return n ;
            }
        };
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox box, double zoom) {
        ArrayList<TrackDataSource.TrackData> allTracks = new ArrayList<>() ;

        List<Long> tracks = db.getTracksInBox(box.getLatSouth(), box.getLonWest(), box.getLatNorth(), box.getLonEast());

        for( long trackId: tracks ) {
            TrackDataSource.TrackData data = new TrackDataSource.TrackData();

            synchronized (cache) {
                CachedTrack cachedTrack = cache.get(trackId) ;

                if ( cachedTrack == null ) { // not in cache

                    List<TrackPoint> tp = zoom < zoomLevelThreshold ? db.getSimplifiedTrackPoints(trackId) : db.getTrackPoints(trackId) ;
                    // A null result skips the track and caches nothing; continue also leaves the
                    // synchronized block.
                    if ( tp == null ) continue ;
                    data.trackPoints = tp ;

                    cachedTrack = new CachedTrack() ;
                    if ( zoom < zoomLevelThreshold )
                        cachedTrack.dataSimplified = tp ;
                    else
                        cachedTrack.data = tp ;

                    // The bounds come from whichever list was loaded first and are reused when the
                    // other detail level is added later.
                    cachedTrack.box = computeBoundingBox(tp);

                    cache.put(trackId, cachedTrack);

                    data.trackPoints = tp;

                } else { // track is in cache

                    // check if it actually covers the bounding box
                    BoundingBox gpxBox = cachedTrack.box ;

                    // A cached track whose bounds are missing, or do not overlap the requested
                    // box, is left out of the result.
                    if (gpxBox == null || !gpxBox.overlaps(box, zoom) )
                        continue ;

                    if ( zoom < zoomLevelThreshold ) {
                        if (cachedTrack.dataSimplified != null )
                            data.trackPoints = cachedTrack.dataSimplified ;
                        else { // simplified points were not loaded yet, load them from the database
                            data.trackPoints = db.getSimplifiedTrackPoints(trackId) ;
                            // Removing before changing the entry keeps LruCache's running size
                            // correct. remove subtracts the size as it is now, without the new
                            // list, and put adds the size with it, which can evict other tracks.
                            cache.remove(trackId) ;
                            cachedTrack.dataSimplified = data.trackPoints ;
                            cache.put(trackId, cachedTrack) ;
                        }
                    }
                    else {
                        if (cachedTrack.data != null )
                            data.trackPoints = cachedTrack.data ;
                        else { // tp were not loaded yet, load them from the database
                            data.trackPoints = db.getTrackPoints(trackId) ;
                            cache.remove(trackId) ;
                            cachedTrack.data = data.trackPoints ;
                            cache.put(trackId, cachedTrack) ;
                        }
                    }

                }

                // Styles are not cached, so every returned track costs one database lookup on each
                // fetch.
                data.lineStyle = db.getTrackLineStyle(trackId) ;
                allTracks.add(data);
            }
        }

        return allTracks ;

    }
}
