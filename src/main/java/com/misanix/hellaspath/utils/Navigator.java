/*
 * Turns a stored track or a routed Route into an ordered list of RoutePoints projected to EGSA87
 * metres. Each point carries its distance from the start, the distance, climb and descent left,
 * and for routes the next turn command. A Navigator indexes the straight segments between
 * consecutive points in an RTree. query projects a position, takes segments whose boxes meet a 500
 * m square around it, and keeps the one with the nearest perpendicular foot point. It then
 * interpolates the stored values there. RoutePoints are shared by reference between the data and
 * the index, so they must not change after construction.
 */
package com.misanix.hellaspath.utils;

import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.routing.RoutingEngine;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Class computing the navigation parameters (distance, relevant waypoint, eta, etc.) of a specific track coordinate
 * This is done by locating the closest point to the track defined by a sequence of coordinates
 */

public class Navigator {

    /**
     * path runs from start to target in order; wpts holds the route commands and stays empty for
     * data built from a track.
     */
    public static class NavigationData {
        public List<RoutePoint> path;
        public List<RouteWaypoint> wpts;

        NavigationData(List<RoutePoint> _path, List<RouteWaypoint> _wpts) {
            path = _path;
            wpts = _wpts;
        }
    }

    /**
     * trackIdx indexes data.path: the command's own index plus the offset of the segment it came
     * from.
     */
    public static class RouteWaypoint {
        public RoutingEngine.RoutingCommand cmd;
        public int trackIdx;

        public RouteWaypoint (RoutingEngine.RoutingCommand cmd, int trackIdx) {
            this.trackIdx = trackIdx; this.cmd = cmd;
        }

    }


    // the track points in projected coordinate system along with their distance from the beggining of the track and their corresponding wpt

    public static class RoutePoint {

        public RoutePoint() {
            wpt = null;
        }

        public GeoPoint pt;
        public ProjectedCoords coords;
        public double distFromStart;
        public double distToTarget;
        /**
         * wpt is the upcoming command for this point, and distNextWaypoint is the path distance to
         * that command's point; both stay unset for points past the last command.
         */
        public RouteWaypoint wpt;
        public double distNextWaypoint;
        /**
         * These sum the climb and descent from this point to the end of the path.
         */
        public double eGain, eLoss;
    }

    private static class PathSegment {

        public RoutePoint start, end;
        /**
         * Length is planar, from x and y only; elevation is ignored.
         */
        public double length;

        public PathSegment(RoutePoint start, RoutePoint end) {
            this.start = start; this.end = end;

            length = start.coords.distanceTo(end.coords);
        }
    }

    private static class SegmentMatch {
        PathSegment segment;
        /**
         * distanceToSq is squared; distanceAlong is measured from the segment's start.
         */
        double distanceToSq, distanceAlong;
        ProjectedCoords coords;
        double distanceToTarget;
        double eGain, eLoss;
        double distanceToWpt;

        public SegmentMatch( PathSegment segment, double distanceToSq, double distanceAlong, ProjectedCoords coords, double distanceToTarget,
                             double eGain, double eLoss, double distanceToWpt) {
            this.segment = segment;
            this.distanceToSq = distanceToSq;
            this.distanceAlong = distanceAlong;
            this.coords = coords;
            this.distanceToTarget = distanceToTarget;
            this.eGain = eGain; this.eLoss = eLoss;
            this.distanceToWpt = distanceToWpt;
        }
    }

    public static class Measurements {

        public double distanceToTrack;
        public double bearingToTrack;
        public double distanceFromStart;
        public double distanceToTarget;
        public double distanceToWpt;
        public double timeToTarget;
        public double elevationGain;
        public GeoPoint srcCoords;
        public RouteWaypoint wpt ;
        public WayPoint trackWpt;
        public boolean destinationReached;

        /**
         * When the position is outside the search window, timeToTarget, wpt, distanceToWpt and
         * destinationReached keep these defaults.
         */
        public Measurements( ) {
            wpt = null; trackWpt = null; srcCoords = null; destinationReached = false;
        }
    }

    public static class ProjectedCoords {
        public double x, y, z;

        public ProjectedCoords(double x, double y, double z) {
            this.x = x; this.y = y; this.z = z;
        }

        public double distanceTo(double _x, double _y) {
            return Math.sqrt((x - _x) * (x - _x) + (y - _y) * (y - _y));
        }

        public double distanceTo(ProjectedCoords other) {
            return distanceTo(other.x, other.y);
        }
    }

    public final static float DISTANCE_TO_TARGET_THRESHOLD = 5 ; // meters

    /**
     * Side of the square search window, reaching 250 m each way; a segment qualifies if its
     * bounding box overlaps it.
     */
    private static final float SPATIAL_INDEX_BUFFER_SZ = 500; //  meters

    RTree<PathSegment> spatialIndex;

    float divergenceFromTrackThreshold, divergenceFromWptThreshold;

    final static AppPreferences prefs = AppPreferences.getInstance();

    NavigationData data;

    public Navigator(NavigationData data) {

        this.data = data;
        // The index is built from data.path, so data must be assigned first; the thresholds are
        // read once, so later preference changes need a new Navigator.
        createSpatialIndex();

        divergenceFromTrackThreshold = prefs.navigation.getDivergenceFromTrackThreshold();
        divergenceFromWptThreshold = prefs.navigation.getDivergenceFromWptThreshold();
    }

    private void createSpatialIndex() {
        spatialIndex = new RTree<>();

        // n points give n−1 segments; with fewer than two the index is empty and every query takes
        // the far-from-track branch.
        for( int i=1 ; i<data.path.size() ; i++ ) {
            RoutePoint prev = data.path.get(i-1), next = data.path.get(i);

            PathSegment segment = new PathSegment(prev, next);

            float xmin = (float)Math.min(segment.start.coords.x, segment.end.coords.x);
            float ymin = (float)Math.min(segment.start.coords.y, segment.end.coords.y);
            float xmax = (float)Math.max(segment.start.coords.x, segment.end.coords.x);
            float ymax = (float)Math.max(segment.start.coords.y, segment.end.coords.y);

            // Boxes are a lower corner plus width and height; their float precision only narrows
            // candidates, since exact distances are computed in doubles.
            spatialIndex.insert( new float[] { xmin, ymin }, new float[] { xmax - xmin, ymax - ymin }, segment );
        }
    }

    /**
     * trackType 1 reads the track log, any other value the route store. useType 1 reverses the
     * points in place, and useType 2 with a location ends the path at the point nearest that
     * location. A forward pass fills positions and cumulative distance, then a backward pass fills
     * distance left and elevation.
     */
    public static NavigationData createNavigationDataFromTrack(long trackId, int trackType, int useType, GeoPoint currentLocation) {
        List<RoutePoint> data = new ArrayList<>() ;
        List<RouteWaypoint> wpts = new ArrayList<>();

        List<TrackPoint> coords ;

        if ( trackType == 1 ) { // track log
            TrackLogDatabase rdb = TrackLogDatabase.getInstance(Application.getContext());
            coords = rdb.getTrackPoints(trackId);
        }
        else
        {
            RouteDatabase rdb = RouteDatabase.getInstance(Application.getContext());
            coords = rdb.getTrackCoords(trackId);

        }

        if ( useType == 1 ) // go back
            Collections.reverse(coords);


        RoutePoint prev = null;

        ProjectedCoords cur = null;
        if ( currentLocation != null && useType == 2 ) {
            double[] xyz = GreekGridProjection.wgs84_to_egsa87(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAltitude());
            cur = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);
        }

        double min_dist2 = Double.MAX_VALUE;
        int idx = -1;

        for( int i=0 ; i<coords.size() ; i++ ) {
            TrackPoint pt = coords.get(i);

            // A missing elevation counts as 0 m.
            double[] xyz = GreekGridProjection.wgs84_to_egsa87(pt.lat, pt.lon, pt.ele == null ? 0 : pt.ele);

            ProjectedCoords cur2 = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);

            if ( cur != null ) {
                // dist2 is a plain, not squared, distance; the first nearest point wins ties.
                double dist2 = Math.sqrt((cur2.x - cur.x) * (cur2.x - cur.x) + (cur2.y - cur.y) * (cur2.y - cur.y));
                if (dist2 < min_dist2) {
                    idx = i;
                    min_dist2 = dist2;
                }
            }

            RoutePoint r = new RoutePoint();

            if ( prev == null ) {
                r.pt = new GeoPoint(pt.lat, pt.lon);
                r.coords = cur2;
                r.distFromStart = 0;

            } else {

                double dist = Math.sqrt((cur2.x - prev.coords.x) * (cur2.x - prev.coords.x) + (cur2.y - prev.coords.y) * (cur2.y - prev.coords.y));
                r.pt = new GeoPoint(pt.lat, pt.lon);
                r.coords = cur2;
                r.distFromStart = dist + prev.distFromStart;

                Log.i("Navigator", "distToTarget: " + r.distToTarget);
            }

            data.add(r);

            prev = r;
        }


        if ( cur != null && useType == 2) { // goto destination
            // Keeps points 0..idx: with 10 points and idx 6, seven remain and point 6 becomes the
            // target. An empty list leaves idx at −1, and subList(0, 0) clears nothing.
            data.subList(idx+1, data.size()).clear();
        }

        // fill in remaining distance, elevation gain and loss, walking from the last point backwards
        double total = data.isEmpty() ? 0 : data.get(data.size()-1).distFromStart;
        // Walking backward lets each point add one step to its successor's totals. With elevations
        // 100, 120, 110, the last point gets 0/0, the middle gets eLoss 10, and the first gets
        // eGain 20 and eLoss 10.
        RoutePoint next = null;
        for( int i=data.size()-1 ; i >= 0 ; i-- ) {
            RoutePoint r = data.get(i);
            r.distToTarget = total - r.distFromStart;
            if ( next != null ) {
                if ( r.coords.z >= next.coords.z ) {
                    r.eLoss = next.eLoss + (r.coords.z - next.coords.z);
                    r.eGain = next.eGain;
                }
                else {
                    r.eGain = next.eGain + (next.coords.z - r.coords.z);
                    r.eLoss = next.eLoss;
                }
            }
            next = r;
        }

        return new NavigationData(data, wpts) ;
    }

    // create navigation data from a specific route

    public static NavigationData createNavigationData(Route route) {

        // Points of all segments are joined into one path; distToTarget is route.length() minus
        // the summed planar distances, not a backward pass.
        List<RoutePoint> data = new ArrayList<>() ;
        List<RouteWaypoint> wpts = new ArrayList<>();

        int wpt_idx = 0 ;

        RoutePoint prev = null;

        for ( Route.Segment seg : route.segments ) {
            for (GeoPoint pt : seg.routePts) {

                double[] xyz = GreekGridProjection.wgs84_to_egsa87(pt.getLatitude(), pt.getLongitude(), pt.getAltitude());

                ProjectedCoords cur2 = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);

                RoutePoint r = new RoutePoint();

                if ( prev == null ) {
                    r.pt = pt;
                    r.coords = cur2;
                    r.distFromStart = 0;
                    r.distToTarget = route.length();

                } else {

                    double dist = Math.sqrt((cur2.x - prev.coords.x) * (cur2.x - prev.coords.x) + (cur2.y - prev.coords.y) * (cur2.y - prev.coords.y));
                    r.pt = pt;
                    r.coords = cur2;
                    r.distFromStart = dist + prev.distFromStart ;
                    r.distToTarget =  route.length() - r.distFromStart;

                    Log.i("Navigator", "distToTarget: " + r.distToTarget);
                }

                data.add(r);

                prev = r;
            }

            // fill in elevation gain and loss

            prev = null;
            // Recomputes climb and descent over every point gathered so far after each segment, so
            // the final values come from the run after the last segment, using the same rule as
            // the track version.
            for( int i=data.size()-1 ; i >= 0  ; i--) {
                RoutePoint r = data.get(i);
                if ( prev == null ) {
                    r.eGain = r.eLoss = 0 ;
                }
                else {
                    if ( r.coords.z >= prev.coords.z ) {
                        r.eLoss = prev.eLoss + Math.abs(r.coords.z - prev.coords.z);
                        r.eGain = prev.eGain;
                    }
                    else {
                        r.eGain = prev.eGain + Math.abs(prev.coords.z - r.coords.z) ;
                        r.eLoss = prev.eLoss ;
                    }
                }
                prev = r;
            }

            // A segment without commands skips waypoint attachment and also the offset update at
            // the end of the loop.
            if ( seg.cmds == null ) continue ;

            // there are commands so attach waypoints to corresponding routePoints

            for ( RoutingEngine.RoutingCommand cmd : seg.cmds ) {

                RouteWaypoint rwpt = new RouteWaypoint(cmd, cmd.trackIdx + wpt_idx);
                wpts.add(rwpt);

                double dist = 0 ;

                // Walks back from the command's point to the start. Each point not yet claimed
                // gets this waypoint and its distance to the command's point; the command's own
                // point is left for a later command. With distFromStart 0, 10, 25, 40 and the
                // command at index 3, points 2, 1, 0 get 15, 30, 40. Claimed points are skipped
                // without adding their step to dist.
                for( int i = cmd.trackIdx + wpt_idx ; i >= 0 ; i-- ) {
                    if ( i<0 || i>= data.size() ) Log.i("error", "ok");

                    RoutePoint r = data.get(i);

                    if ( r.wpt != null )
                        continue;

                    if ( i != cmd.trackIdx + wpt_idx) {
                        r.wpt = rwpt;
                        r.distNextWaypoint = dist;
                    }

                    if ( i> 0 ) {
                        dist += r.distFromStart - data.get(i - 1).distFromStart;
                    }
                }
            }

            // Offsets the next segment's command indices by this segment's point count.
            wpt_idx += seg.routePts.size();
        }

        return new NavigationData(data, wpts) ;
    }

    /**
     * Searches a square of side distance centred on coord, then projects coord onto each candidate
     * with t = dot product over squared length, clamped to [0, 1]. For segment (0,0)–(10,0) and
     * point (4,3), t = 0.4, the foot is (4,0), squared distance 9, distance along 4. Values at
     * both ends are blended by t. Returns null when nothing is found, and ties keep the first
     * segment.
     */
    private SegmentMatch findClosestSegment(ProjectedCoords coord, float distance) {

        float buffer = distance / 2;
        List<PathSegment> seg = spatialIndex.search(new float[]{(float) coord.x - buffer, (float) coord.y - buffer}, new float[]{distance, distance});

        PathSegment minSegment = null ;

        // search for the segment closest to the given point
        double minDist = Double.MAX_VALUE, minDistAlongTrack = 0, distanceToTarget = 0,
                eGain = 0, eLoss = 0, distanceToWpt = Double.MAX_VALUE, p0x = 0, p0y = 0, p0z = 0 ;

        for( PathSegment s : seg ) {

            if ( s == null ) continue ;

            ProjectedCoords coord0 = s.start.coords, coord1 = s.end.coords;

            double w2 = (s.length * s.length) ;
            double t = ((coord1.x - coord0.x) * (coord.x - coord0.x) + (coord1.y - coord0.y) * (coord.y - coord0.y))/w2;
            double x = 0, y = 0, z = 0, distAlongTrack = s.length ;

            if ( t < 0.0 ) {
                x = coord0.x; y = coord0.y; z = coord0.z; t = 0; distAlongTrack = 0; }
            else if ( t >= 1.0  ) { x = coord1.x; y = coord1.y; z = coord1.z; t = 1.0 ;}
            else  { x = coord0.x + (coord1.x - coord0.x) * t; y = coord0.y + (coord1.y - coord0.y) * t;
                z = coord0.z + (coord1.z - coord0.z) * t; distAlongTrack = distAlongTrack * t; }

            double d = (x - coord.x) * (x - coord.x) + (y - coord.y) * (y - coord.y) ;
            if ( d < minDist ) {
                minDist = d;
                minDistAlongTrack = Math.abs(distAlongTrack);
                distanceToTarget = s.start.distToTarget * (1-t) + s.end.distToTarget * t;
                eGain = s.end.eGain * t + s.start.eGain * (1- t);
                eLoss = s.end.eLoss * t + s.start.eLoss * (1-t);
                // Distance left to the command is the start point's distance to it minus the part
                // of the segment already covered; without a command it is MAX_VALUE.
                distanceToWpt = s.start.wpt != null ? s.start.distNextWaypoint - distAlongTrack : Double.MAX_VALUE ;
                p0x = x; p0y = y; p0z = z;
                minSegment = s ;
            }
        }

        if ( minSegment == null ) return null ;

        return new SegmentMatch( minSegment, minDist, minDistAlongTrack, new ProjectedCoords(p0x, p0y, p0z), distanceToTarget,
                eGain, eLoss, distanceToWpt) ;

    }

    /**
     * Read on each query, so a changed speed preference applies at once.
     */
    float getAverageSpeed() {
        return prefs.navigation.getUserSpeed();
    }

    /**
     * Returns null for an empty path. The position is projected with height 0, so only its planar
     * position matters.
     */
    public Measurements query(double lat, double lon) {
        if ( data.path.isEmpty() ) return null ;
        Measurements m = new Measurements() ;

        double[] xyz = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0);

        ProjectedCoords cur = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);

        SegmentMatch ms = findClosestSegment(cur, SPATIAL_INDEX_BUFFER_SZ) ;

        // Outside the window the path's first point is taken as the goal: distance left is the
        // straight line to it plus its distToTarget.
        if ( ms == null ) { // we are far from the track, assume that we are approaching the begginning of the track
            ProjectedCoords p0 = data.path.get(0).coords ;

            m.distanceToTrack = p0.distanceTo(xyz[0], xyz[1]) ;
            m.distanceFromStart = 0; // position along track
            m.distanceToTarget = m.distanceToTrack + data.path.get(0).distToTarget ; // distance to target ( track end )
            // Angle of the vector from the track point to the position, counter-clockwise from
            // grid east in −180..180: a position 10 m due north gives 90.
            m.bearingToTrack = Math.toDegrees(Math.atan2(xyz[1] - p0.y, xyz[0] - p0.x)); // bearing to track defined as the angle between the WGS84 coordinate and the projected coordinate onto track
            return m ;
        }

        m.distanceToTrack = Math.sqrt(ms.distanceToSq) ;
        m.distanceFromStart = ms.distanceAlong + ms.segment.start.distFromStart; // position along track
        m.distanceToTarget = ms.distanceToTarget ; // distance to target ( track end )
        // Each metre of climb left counts as 8 metres of distance: 2000 m left with 100 m climb
        // gives 2800 × 3600 / speed. A speed of 0 gives infinity.
        m.timeToTarget = ( (ms.eGain * 8) + m.distanceToTarget) * 3600 / getAverageSpeed() ;

        m.wpt = ms.segment.start.wpt ;
        m.distanceToWpt = ms.distanceToWpt ;
        m.elevationGain = ms.eGain ;
        m.bearingToTrack = Math.toDegrees(Math.atan2(xyz[1] - ms.coords.y, xyz[0] - ms.coords.x)); // bearing to track defined as the angle between the WGS84 coordinate and the projected coordinate onto track

        // Reached once less than 5 m of path remains, whatever the distance to the track.
        m.destinationReached = m.distanceToTarget < DISTANCE_TO_TARGET_THRESHOLD  ;

        return m ;
    }

}
