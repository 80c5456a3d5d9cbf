/*
 * Supplies route geometry for the visible map area. fetchTrackData asks the route database which
 * route ids fall inside the view box, then resolves each one through doFetch. doFetch draws on one
 * of two LRU caches, each paired with a fetcher: simplified coordinates below zoom 14 and full
 * coordinates otherwise. On a cache miss, doFetch filters the route by its stored extents, loads
 * its points, attaches the display manager's line style and caches the result. getDataTimestamp
 * passes the database's timestamp through.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import androidx.collection.LruCache;

import com.misanix.hellaspath.model.TrackData;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class RouteDataSource extends TrackDataSource {

    /**
     * Zoom threshold: below it the simplified cache and fetcher are tried first, with the full
     * track as fallback.
     */
    private int simplifiedZoomLevel = 14;

    /**
     * Capacity is measured by sizeOf, so it counts track points, not bytes: each cache holds about
     * 4,194,304 points in total.
     */
    static final int cacheSize = 4 * 1024 * 1024;
    private static final String TAG = "RouteDataSource";
    private RouteDatabase db;
    private RouteDisplayManager mgr;

    static class CachedTrack {
        TrackData data;
        BoundingBox box;
    }

    LruCache<Long, CachedTrack> cache, simplifiedCache;
    TrackDataFetcher fetcher;
    TrackDataFetcher simplifiedFetcher;

    public RouteDataSource(Context context, RouteDisplayManager mgr) {
        super(context);
        this.mgr = mgr;
        db = RouteDatabase.getInstance(context);

        cache = new LruCache<Long, CachedTrack>(cacheSize) {
            @Override
            protected int sizeOf(Long key, CachedTrack t) {
                // An entry's weight is its point count, so a 10,000-point route uses 10,000 units
                // of the capacity.
                return t.data.trackPoints.size();
            }
        };

        simplifiedCache = new LruCache<Long, CachedTrack>(cacheSize) {
            @Override
            protected int sizeOf(Long key, CachedTrack t) {
                return t.data.trackPoints.size();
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
     * Returns the route's points, or null when the route has no extents, its extents miss bb at
     * this zoom, or its coordinates fail to load. Null results are not cached, so the next call
     * queries the database again. The whole lookup runs under the cache's lock, so two callers
     * cannot load and insert the same id at once. The line style is captured when the entry is
     * created and is kept for as long as the entry stays cached.
     */
    private TrackData doFetch(long id, BoundingBox bb, double zoom, LruCache<Long, CachedTrack> cache, TrackDataFetcher fetcher) {
        synchronized (cache) {
            CachedTrack t = cache.get(id);

            if (t == null) {
                BoundingBox bbox = db.getTrackExtents(id);

                if ( bbox == null || !bbox.overlaps(bb, zoom) ) return null;

                List<TrackPoint> coords = fetcher.fetchCoords(id);

                if (coords == null) return null;

                TrackData trk = new TrackData();
                trk.trackPoints = coords;
                trk.lineStyle = mgr.getLineStyle(id);

                t = new CachedTrack();
                t.data = trk;
                t.box = bbox;
                cache.put(id, t);

                return trk;
            } else {
                // A hit is filtered again because bb and zoom change with every call while the
                // cached box stays fixed.
                if (t.box == null || !t.box.overlaps(bb, zoom) ) return null;
                return t.data;
            }
        }
    }

    @Override
    public ArrayList<TrackData> fetchTrackData(BoundingBox bb, double zoom) {
        if ( db == null )
            return new ArrayList<>();

        // The box query gives only candidates; doFetch then repeats the overlap test with the zoom
        // taken into account.
        ArrayList<Long> ids = db.getRoutesInBox(bb.getLonWest(), bb.getLatSouth(), bb.getLonEast(), bb.getLatNorth()) ;

        ArrayList<TrackData> tracks = new ArrayList<>();
        for (long id: ids) {
            TrackData trk;


            // Example: at zoom 12 the simplified cache is tried, and on null the full one is
            // tried. At zoom 14 or above only the full cache is used.
            if ( zoom < simplifiedZoomLevel ) {

                trk = doFetch(id, bb, zoom, simplifiedCache, simplifiedFetcher);

                // try full track
                if ( trk == null) {
                    trk = doFetch(id, bb, zoom, cache, fetcher);
                }
            } else trk = doFetch(id, bb, zoom, cache, fetcher);

            if (trk != null) tracks.add(trk);
        }

        return tracks;
    }

    @Override
    public long getDataTimestamp() {
        return db.ts;
    }

    /**
     * Lets doFetch load either coordinate set without knowing which database query sits behind it.
     */
    private interface TrackDataFetcher {
        List<TrackPoint> fetchCoords(long id);

    }

}
