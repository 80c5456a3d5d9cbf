/*
 * Supplies route geometry for a map area. fetchTrackData asks RouteDatabase for the ids of routes
 * in the box and loads each one through doFetch. doFetch checks a per-id LRU cache first; on a
 * miss it confirms that the route's extents overlap the query area, then reads the points and
 * takes the line style from RouteDisplayManager. Two cache/fetcher pairs are kept, one for full
 * coordinates and one for simplified ones. Below zoom 14 the simplified pair is tried first, and
 * the full pair is used when it yields nothing.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class RouteDataSource extends TrackDataSource {

    private static final String TAG = "RouteDataSource";

    private interface TrackDataFetcher {

        List<TrackPoint> fetchCoords(long id);

    }

    private RouteDatabase db;
    private RouteDisplayManager mgr;


    static class CachedTrack {
        BoundingBox box;
        TrackData data;
    }



    /**
     * Capacity is counted in track points, not bytes, because sizeOf returns the point count: 4 *
     * 1024 * 1024 is 4,194,304 points per cache.
     */
    static final int cacheSize = 4 * 1024 * 1024 ;

    /**
     * Zoom levels strictly below this value try simplified coordinates first.
     */
    private int simplifiedZoomLevel = 14;

    LruCache<Long, CachedTrack> cache, simplifiedCache;

    TrackDataFetcher fetcher, simplifiedFetcher;


    public RouteDataSource(Context context, RouteDisplayManager mgr) {
        super(context);
        this.mgr = mgr;

        db =  RouteDatabase.getInstance(context);

        // entries are weighed by their number of track points
        cache = new LruCache<Long, CachedTrack>(cacheSize)
        {
            @Override
            protected int sizeOf(Long key, CachedTrack value) {
                List<TrackPoint> coords = value.data.trackPoints;
                return coords.size();
            }
        };

        simplifiedCache = new LruCache<Long, CachedTrack>(cacheSize)
        {
            @Override
            protected int sizeOf(Long key, CachedTrack value) {
                List<TrackPoint> coords = value.data.trackPoints;
                return coords.size();
            }
        };

        fetcher = new TrackDataFetcher() {
            @Override
            public List<TrackPoint> fetchCoords(long id) {
                return db.getTrackCoords(id);
            }
        };

        simplifiedFetcher = new TrackDataFetcher() {
            @Override
            public List<TrackPoint> fetchCoords(long id) {
                return db.getTrackCoordsSimplified(id);
            }
        };

    }

    /**
     * Locking on the cache object serializes lookups and inserts for that cache. The full and
     * simplified caches lock independently.
     */
    private TrackData doFetch(long id, BoundingBox queryArea, double zoom, LruCache<Long, CachedTrack> cache, TrackDataFetcher fetcher) {
        synchronized (cache) {

            CachedTrack c = cache.get(id);
            if (c == null) {

                // On a miss, the extents are checked before any points are loaded. A route outside
                // the area costs one extents read and is not cached, so it is checked again on the
                // next query.
                BoundingBox routeBox =  db.getTrackExtents(id);
                if ( routeBox != null &&  routeBox.overlaps(queryArea, zoom) ) {

                    List<TrackPoint> coords = fetcher.fetchCoords(id);
                    // A null point list returns null without caching, which lets fetchTrackData
                    // fall back to the full fetcher.
                    if (coords == null) return null;

                    TrackData track = new TrackData();
                    track.trackPoints = coords;
                    // The line style is captured at load time and stays with the cached entry
                    // until that entry is evicted.
                    track.lineStyle = mgr.getLineStyle(id);

                    CachedTrack cached = new CachedTrack();
                    cached.data = track;
                    cached.box = routeBox;

                    cache.put(id, cached);

                    return track;
                }

                return null;
            }
            else if (c.box != null && c.box.overlaps(queryArea, zoom) ) return c.data;
        }

        // Also reached when a cached route's stored extents do not overlap the current query area.
        return null;
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox box, double zoom) {

        ArrayList<Long> ids = db.getRoutesInBox(box.getLonWest(), box.getLatSouth(), box.getLonEast(), box.getLatNorth());

        ArrayList<TrackData> tracks = new ArrayList<>();

        for (long id : ids) {

            TrackData track ;

            // Example: at zoom 12, a route with no usable simplified entry is retried through the
            // full cache. At zoom 14 or higher, only the full cache is used.
            if (zoom < simplifiedZoomLevel) {
                track = doFetch(id, box, zoom, simplifiedCache, simplifiedFetcher);

                if (track == null) track = doFetch(id, box, zoom, cache, fetcher);
            } else
                track = doFetch(id, box, zoom, cache, fetcher);

            if (track != null)
                tracks.add(track);

        }

        return tracks;
    }

    @Override
    public long getDataTimestamp() {
        // Passes the route database's ts field through as this source's data timestamp.
        return db.ts ;
    }

}
