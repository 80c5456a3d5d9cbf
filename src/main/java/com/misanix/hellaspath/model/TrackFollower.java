package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.GreekGridProjection;
import com.misanix.hellaspath.utils.RTree;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.LatLongUtils;
import org.osmdroid.util.GeoPoint;

/**
 * Utility class that help tracking the position of the user on a track
 *
 * After the user has launched navigation to a track he/she may move and diverge from the track, we
 * need a way to quickly find ones position relative to a track. This is the responsibility of this class
 * via queries on locations.
 *
 * Internally it creates a spatial index from the track segments which is searched on demand. Its not a thread-safe class
 * and shouldnt be queried concurrently.
 */

public class TrackFollower {

    long trackId; // the id of the track in the db
    int trackType; // type of the track (route/track)
    SegmentMatch targetSegment;
    ProjectedCoords target; // target coords (start or end points of the track or custom point (e.g a waypoint))
    List<Segment> segments; // all track segments
    double length, eleGain, eleLoss;
    boolean queryWpts; // whether to query for waypoints
    RTree<Segment> spatialIndex; // spatial index containing the above segments
    Context context;

    public static final String KEY_TRACK_ID = "nav_along_track.track_id";
    public static final String KEY_TRACK_TYPE = "nav_along_track.track_type";
    public static final String KEY_TARGET_TYPE = "nav_along_track.target_type";
    public static final String KEY_TARGET_COORDS = "nav_along_track.target_coords";

    // preference keys

    static final public String PREF_KEY_NOTIFY_APPROACH_WPT = "pref.tracking.wpts.alert";
    static final public String PREF_KEY_NOTIFY_APPROACH_WPT_THRESHOLD = "pref.tracking.wpts.threshold";
    static final public String PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_INTERVAL = "pref.tracking.wpts.repeat_interval";
    static final public String PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_COUNT = "pref.tracking.wpts.count";
    static final public String PREF_KEY_NOTIFY_APPROACH_DESTINATION = "pref.tracking.target.alert";
    static final public String PREF_KEY_NOTIFY_DIVERGENCE = "pref.tracking.divergence.alert";
    static final public String PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_INTERVAL = "pref.tracking.divergence.repeat_interval";
    static final public String PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_COUNT = "pref.tracking.divergence.count";
    static final public String PREF_KEY_NOTIFY_DIVERGENCE_THRESHOLD = "pref.tracking.divergence.threshold";

    private static final double DEFAULT_DIVERGENCE_NOTIFICATION_THRESHOLD = 100;
    private static final double DEFAULT_WPT_NOTIFICATION_THRESHOLD = 25;
    private static final int DEFAULT_NOTIFICATION_REPEAT_COUNT = 3;
    private static final int DEFAULT_NOTIFICATION_REPEAT_INTERVAL = 10;

    private static final int    bufferSize = 5;

    /**
     * Read once when the class loads. Every getter below reads its value as a string, falls back
     * to the default when the key is absent, and throws NumberFormatException if the stored text
     * is not a number.
     */
    static final SharedPreferences prefs = Application.prefs();

    public static int getWaypointNotificationRepeatInterval() {
        String str = prefs.getString(PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_INTERVAL, null);
        return str == null ? DEFAULT_NOTIFICATION_REPEAT_INTERVAL : Integer.valueOf(str);
    }

    public static int getWaypointNotificationRepeatCount() {
        String str = prefs.getString(PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_COUNT, null);
        return str == null ? DEFAULT_NOTIFICATION_REPEAT_COUNT : Integer.valueOf(str);
    }

    public static int getDivergenceNotificationRepeatInterval() {
        String str = prefs.getString(PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_INTERVAL, null);
        return str == null ? DEFAULT_NOTIFICATION_REPEAT_INTERVAL : Integer.valueOf(str);
    }

    public static int getDivergenceNotificationRepeatCount() {
        String str = prefs.getString(PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_COUNT, null);
        return str == null ? DEFAULT_NOTIFICATION_REPEAT_COUNT : Integer.valueOf(str);
    }

    public static double getWaypointNotificationDistanceThreshold() {
        String str = prefs.getString(PREF_KEY_NOTIFY_APPROACH_WPT_THRESHOLD, null);
        return str == null ? DEFAULT_WPT_NOTIFICATION_THRESHOLD : Double.valueOf(str);
    }

    public static double getDivergenceNotificationDistanceThreshold() {
        String str = prefs.getString(PREF_KEY_NOTIFY_DIVERGENCE_THRESHOLD, null);
        return str == null ? DEFAULT_DIVERGENCE_NOTIFICATION_THRESHOLD : Double.valueOf(str);
    }



    /**
     * Create a TrackFollower instance. May be called in a background thread if this operation is expected
     * to take considerable time.
     * @param context Application context
     * @param trackType Type of track (route/track)
     * @param trackId The id of track in db
     * @param targetType The end point of the track or custom if tracking relative to a point or waypoint
     * @param targetPt A custom point if targetType is custom.
     * @param wpts Whether to query for waypoints
     */

    public TrackFollower(Context context, int trackType, long trackId, int targetType, GeoPoint targetPt, boolean wpts) {
        this.context = context;
        this.trackId = trackId;
        this.trackType = trackType;
        this.queryWpts = wpts;

        // extract segments from trackpoints

        if ( trackType == 1 ) // track log
            makeSegments(TrackLogDatabase.getInstance(context).getTrackPoints(trackId));
        else if ( trackType == 0 ) // route
            makeSegments(RouteDatabase.getInstance(context).getTrackCoords(trackId));

        // build spatial index

        createSpatialIndex();

        initTarget(targetType, targetPt);
    }

    /**
     * Stores each segment under its axis-aligned bounding box, given as lower corner plus extent,
     * the same form findClosestSegment searches with. A purely horizontal or vertical segment gets
     * a zero width or height.
     */
    private void createSpatialIndex() {

        spatialIndex = new RTree<>();

        for(Segment s: segments ) {

            // compute bounding box of the segment

            float min_x = (float)Math.min(s.coordsStart.x, s.coordsEnd.x);
            float min_y = (float)Math.min(s.coordsStart.y, s.coordsEnd.y);

            float max_x = (float)Math.max(s.coordsStart.x, s.coordsEnd.x);
            float max_y = (float)Math.max(s.coordsStart.y, s.coordsEnd.y);

            spatialIndex.insert( new float[]{min_x, min_y}, new float[]{max_x - min_x, max_y - min_y}, s );
        }

    }

    /**
     * Must run after createSpatialIndex because it searches the index. With no segments, target
     * and targetSegment stay null. If no segment lies within the 100 m box around the target,
     * targetSegment is also null.
     */
    private void initTarget(int targetType, GeoPoint targetPt) {
        if ( !segments.isEmpty() ) { // track not empty
            // extract target point

            if (targetType == 0) // track end
                target = segments.get(segments.size() - 1).coordsEnd;
            else if (targetType == 1) // track start
                target = segments.get(0).coordsStart;
            else {
                // Custom targets are projected at elevation 0. Only the x and y values take part
                // in distance calculations.
                double[] xyz = GreekGridProjection.wgs84_to_egsa87(targetPt.getLatitude(), targetPt.getLongitude(), 0);
                target = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);
            }

            // initialize closest segment to the final target

            targetSegment = findClosestSegment(target, 100);
        }
    }

    // extract segments from the trackpoints

    private void makeSegments(List<TrackPoint> trackPoints) {
        // n track points give n-1 segments. Zero or one point leaves the list empty.
        segments = new ArrayList<>();

        double cumLength = 0, cumGain = 0, cumLoss = 0;
        int segmentIndex = 0;

        ProjectedCoords prevPt = null;
        double elevation = 0, prevElevation = 0;
        double accEle = 0;

        // Moving average over the last bufferSize (5) elevations, which smooths noisy GPS heights.
        // For example, raw 100, 110, 120 gives averages 100, 105, 110.
        double[] eleBuffer = new double[bufferSize];
        int elePos = 0;


        for (TrackPoint tp : trackPoints) {

            // project coordinates

            elevation = tp.ele != null ? tp.ele : 0;

            double[] xyz = GreekGridProjection.wgs84_to_egsa87(tp.lat, tp.lon, elevation);

            ProjectedCoords newPt = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);

            // Average elevation points

            if ( elePos >= bufferSize ) {
                for (int i = 0; i < bufferSize - 1; i++) {
                    eleBuffer[i] = eleBuffer[i + 1];
                }
                eleBuffer[bufferSize - 1] = elevation;
            }
            else {
                eleBuffer[elePos] = elevation;
                elePos++;
            }

            double sum = 0;

            for (int i=0 ; i<elePos ; i++ )  sum += eleBuffer[i];

            // elePos is at least 1 here because the first point fills slot 0, so this never
            // divides by zero.
            accEle = sum / elePos;

            // The first point only seeds prevPt and the reference elevation. It creates no
            // segment.
            if ( prevPt == null ) {
                prevPt = newPt;
                prevElevation = accEle;
                continue;
            }

            // prevElevation moves only when the change exceeds 10 m, so small steps add up until
            // they cross the threshold. For example, averages 100, 104, 108, 112 give dz 4, 8 and
            // 12, and only the third segment records a 12 m gain.
            double dz = accEle - prevElevation;
            double gain = 0, loss = 0;

            // only elevation changes above 10m are counted
            if ( Math.abs(dz) > 10 ) {
                if ( accEle > prevElevation )
                    gain = dz;
                else loss = prevElevation - accEle ;

                prevElevation = accEle;
            }


            // create segment

            double dist = Math.sqrt(Math.pow(newPt.x - prevPt.x, 2) + Math.pow(newPt.y - prevPt.y, 2));

            Segment segment = new Segment();
            segment.coordsStart = prevPt;
            segment.coordsEnd = newPt;
            segment.length = dist;
            // Cumulative fields hold the totals before this segment, so cumDist plus a distance
            // along the segment gives a position along the whole track.
            segment.cumDist = cumLength;
            segment.eleGain = gain;
            segment.eleLoss = loss;
            segment.cumGain = cumGain;
            segment.cumLoss = cumLoss ;
            segment.idx = segmentIndex;

            // add to segment list and update diverse counters such as length and elevation gain/loss

            segments.add(segment);

            cumLength += dist ;
            cumLoss += segment.eleLoss;
            segmentIndex++;
            cumGain += segment.eleGain;

            prevPt = newPt;

        }

        length = cumLength;
        eleGain = cumGain;
        eleLoss = cumLoss;
    }

    /**
     * distanceToSq is the squared distance to the nearest point on the segment. distanceAlong is
     * measured from the segment's start.
     */
    private static class SegmentMatch {
        public SegmentMatch(Segment s, double distSq, double dist) { this.segment = s; this.distanceToSq = distSq; this.distanceAlong = dist; }
        Segment segment;
        double distanceToSq;
        double distanceAlong;
    }

    // search for the closest segment to pt within range. Returns a SegmentMatch object

    private SegmentMatch findClosestSegment(ProjectedCoords pt, float range ) {
        List<Segment> candidates = spatialIndex.search( new float[]{(float)pt.x-range/2, (float)pt.y-range/2}, new float[]{range, range} ) ;

        double closestDist = Double.MAX_VALUE, closestDistAlong = 0;
        Segment closestSegment = null;

        for ( Segment s: candidates) {
            if ( s == null)
                continue;

            // calculate here the distance of the point from the segment

            ProjectedCoords start = s.coordsStart;
            ProjectedCoords end = s.coordsEnd;


            // t is the unnormalised dot product. Comparing it with length² clamps the projection
            // before any division. A zero-length segment (duplicate points) gets t = 0 >= dsq = 0
            // and takes the end-point branch, so it never divides by zero.
            double dsq = s.length * s.length ;
            double t = ((end.x - start.x) * (pt.x - start.x) +
                    (end.y - start.y) * (pt.y - start.y));

            double distanceAlong = s.length;

            double cx, cy, cz;

            // A projection before the start clamps to the start with distanceAlong 0. One past the
            // end clamps to the end with the full segment length.
            if ( t < 0 ) {
                cx = start.x;
                cy = start.y;
                cz = start.z;
                distanceAlong = 0;
            }
            else if (t >= dsq) {
                cx = end.x;
                cy = end.y;
                cz = end.z;
            }
            else {
                // Example: start (0,0), end (10,0), pt (4,3). Then t = 40/100 = 0.4, the closest
                // point is (4,0), distsq = 9 and distanceAlong = 4.
                t = t / dsq ;
                cx = start.x + (end.x - start.x) * t ;
                cy = start.y + (end.y - start.y) * t ;
                cz = start.z + (end.z - start.z) * t ;
                distanceAlong = t * s.length ;
            }

            double distsq = (cx - pt.x) * (cx - pt.x) + (cy - pt.y) * (cy - pt.y) ;

            // Strict comparison keeps the first candidate on ties.
            if ( distsq < closestDist ) {
                closestDist = distsq;
                closestSegment = s;
                closestDistAlong = Math.abs(distanceAlong) ;
            }
        }

        // Null when the search box holds no segment.
        return closestSegment != null ? new SegmentMatch(closestSegment, closestDist, closestDistAlong) : null;
    }

    /**
     * Perform spatial queries over track
     * @param lat Latitude
     * @param lon Longitude
     * @param range The range (length of the side of the searchable box, in meters)
     * @return the measurements relative to the track, its target and the closest waypoint
     */
    public Measurements query(double lat, double lon, float range) {
        Measurements result = new Measurements();

        // find coords of query point in the current projection

        double[] xyz = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0);
        ProjectedCoords coords = new ProjectedCoords(xyz[0], xyz[1], xyz[2]);

        // find the segment that is closest to the current position of the user

        SegmentMatch match = findClosestSegment(coords, range);

        // No segment in range reports Double.MAX_VALUE, which keeps any distance threshold check
        // exceeded.
        if ( match == null )
            result.distanceToTrack = Double.MAX_VALUE;
        else {

            // compute distance to track assuming perfect cross track (not correct for large distances)

            result.distanceToTrack = match.distanceToSq;

            // compute actual distance to target & cumulative gains/loss to target

            if ( targetSegment == null ) {
                // The target lies off the track, so no distance to it is measured along the track.
            } else if ( match.segment.idx < targetSegment.segment.idx ) {
                // Distance to target is the difference of the two positions along the track. For
                // example, target at cumDist 500 + 20 and user at 200 + 5 gives 315.
                result.distanceToTarget = Math.abs( (targetSegment.segment.cumDist + targetSegment.distanceAlong) - (match.segment.cumDist + match.distanceAlong) ) ;
                result.elevationGainToTarget = Math.abs( targetSegment.segment.cumGain - match.segment.cumGain ) ;
            } else {
                result.distanceToTarget = Math.abs( (match.segment.cumDist + match.distanceAlong) - (targetSegment.segment.cumDist + targetSegment.distanceAlong) ) ;
                result.elevationGainToTarget = Math.abs( match.segment.cumLoss - targetSegment.segment.cumLoss ) ;
            }
        }

        // find closest way point if instructed so

        if ( queryWpts ) {
            LatLong refPt = new LatLong(lat, lon);

            // Converts metres to degrees at roughly 1/111000 degrees per metre. a is a half-width,
            // so the box side is about 2 * range; range 100 gives a = 0.0009°. East-west, the same
            // degree offset covers fewer metres.
            double a = range * 9.0e-6 ;

            List<WayPoint> wpts = null;

            if ( trackType == 0 ) // route
                wpts = RouteDatabase.getInstance(context).getWaypointsInBox(lon - a, lat - a, lon + a, lat + a);
            else if ( trackType == 1 ) // track log
                wpts = TrackLogDatabase.getInstance(context).getWaypointsInBox(lon - a, lat - a, lon + a, lat + a, trackId);

            if ( wpts  != null ) {

                // determine closest way point

                double wptDist = Double.MAX_VALUE;

                WayPoint wpt = null;

                for (WayPoint w : wpts) {
                    LatLong ll = new LatLong(w.lat, w.lon);

                    // Great-circle distance in metres, computed independently of the projected
                    // track coordinates.
                    double dist = LatLongUtils.sphericalDistance(ll, refPt);
                    if ( dist < wptDist ) {
                        wpt = w;
                        wptDist = dist;
                    }
                }

                result.wpt = wpt;
                result.wptDist = wptDist;

            }
        }

        return result;
    }


    /**
     * Planar coordinates from GreekGridProjection.wgs84_to_egsa87, with z carrying elevation. All
     * distances in this class use x and y only.
     */
    private static class ProjectedCoords {
        public ProjectedCoords( double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
        public double x, y, z;
    }

    private static class Segment {
        ProjectedCoords coordsStart;
        ProjectedCoords coordsEnd;
        double length;
        double cumDist;
        double eleGain, eleLoss;
        double cumGain, cumLoss;
        int idx;
    }


    public static class Measurements {
        public double distanceToTrack; // squared!!
        public double wptDist;
        public double distanceToTarget; // actual
        public double elevationGainToTarget;
        public double timeToTarget;
        public WayPoint wpt = null;

        /**
         * Reads fields in a fixed order, with an int flag saying whether a waypoint follows.
         * timeToTarget is not read, so it stays 0.
         */
        protected Measurements(Parcel in) {
            distanceToTarget = in.readDouble();
            elevationGainToTarget = in.readDouble();
            distanceToTrack = in.readDouble();
            wptDist = in.readDouble();
            if (in.readInt() != 0)
                wpt = in.readParcelable(WayPoint.class.getClassLoader());
            else wpt = null;

        }

        public Measurements() {
        }


    }
}
