/*
 * Projects a stored route or recorded track into Greek grid coordinates and splits it into
 * consecutive segments that carry running distance and smoothed elevation totals. It then indexes
 * each segment's bounding box in an R-tree. The constructor must build the segments before the
 * index, and the index before the target, because the target is snapped to its nearest segment
 * through that index. Each query projects a position, snaps it to the closest indexed segment and
 * compares running totals with the target's match to get along-track distance, climb and time.
 * When enabled, the query also picks the nearest waypoint stored for the same route or track.
 */
package com.misanix.hellaspath.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.LatLongUtils;
import org.osmdroid.util.GeoPoint;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

public class TrackFollower {

    /**
     * Target kinds for initTarget: end of track, start of track, or a given coordinate.
     */
    public static final int TO_LAST = 0;
    public static final int TO_START = 1;
    public static final int TO_POINT = 2;
    public static final String KEY_TRACK_TYPE = "nav_along_track.track_type";
    public static final String KEY_TRACK_ID = "nav_along_track.track_id";
    public static final String KEY_TARGET_TYPE = "nav_along_track.target_type";
    public static final String KEY_TARGET_COORDS = "nav_along_track.target_coords";
    public static final String PREF_KEY_NOTIFY_APPROACH_DESTINATION = "pref.tracking.target.alert";

    public static final String PREF_KEY_NOTIFY_DIVERGENCE_THRESHOLD = "pref.tracking.divergence.threshold";
    public static final String PREF_KEY_NOTIFY_APPROACH_WPT = "pref.tracking.wpts.alert";
    public static final String PREF_KEY_NOTIFY_DIVERGENCE = "pref.tracking.divergence.alert";
    /**
     * Shared preferences read once when the class loads; the static getters and getAverageSpeed
     * use them.
     */
    final static SharedPreferences prefs = Application.prefs();
    private static final double DEFAULT_DIVERGENCE_NOTIFICATION_THRESHOLD = 100.0;
    private static final int DEFAULT_NOTIFICATION_REPEAT_COUNT = 3;
    private static final int DEFAULT_NOTIFICATION_REPEAT_INTERVAL = 10;
    private static final double DEFAULT_WPT_NOTIFICATION_THRESHOLD = 25.0;
    /**
     * Number of recent raw elevations averaged in makeSegments.
     */
    private static final int bufferSize = 5;

    public static final String PREF_KEY_NOTIFY_APPROACH_WPT_THRESHOLD = "pref.tracking.wpts.threshold";
    public static final String PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_INTERVAL = "pref.tracking.wpts.repeat_interval";
    public static final String PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_COUNT = "pref.tracking.wpts.count";
    public static final String PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_INTERVAL = "pref.tracking.divergence.repeat_interval";
    public static final String PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_COUNT = "pref.tracking.divergence.count";
    /**
     * Holds one bounding box per segment; createSpatialIndex fills it and findClosestSegment
     * searches it.
     */
    RTree<Segment> spatialIndex ;

    /**
     * Whole-track totals set at the end of makeSegments: planar length and smoothed climb and
     * descent.
     */
    double length, eleGain, eleLoss ;

    List<Segment> segments;
    int trackType ;
    long trackId ;

    Context context ;
    /**
     * Destination in projected coordinates; it stays null when the track has no segments, which
     * query checks first.
     */
    Navigator.ProjectedCoords target ;

    /**
     * Target snapped onto the track; null when no segment box touches the 100-unit search square
     * around it, in which case query leaves distanceToTarget and elevationGain unset.
     */
    SegmentMatch targetSegment ;

    boolean queryWpts ;

    public static int getWaypointNotificationRepeatInterval() {
        String intervalStr = prefs.getString(PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_INTERVAL, null);
        // Preferences store these values as strings, so they are parsed here; a missing key gives
        // the default, and a non-numeric string makes valueOf throw NumberFormatException.
        return intervalStr == null ? DEFAULT_NOTIFICATION_REPEAT_INTERVAL : Integer.valueOf(intervalStr) ;
    }

    public static int getWaypointNotificationRepeatCount() {
        String countStr = prefs.getString(PREF_KEY_NOTIFY_APPROACH_WPT_REPEAT_COUNT, null);
        return countStr == null ? DEFAULT_NOTIFICATION_REPEAT_COUNT : Integer.valueOf(countStr) ;
    }

    public static int getDivergenceNotificationRepeatInterval() {
        String intervalStr = prefs.getString(PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_INTERVAL, null);
        return intervalStr == null ? DEFAULT_NOTIFICATION_REPEAT_INTERVAL : Integer.valueOf(intervalStr) ;
    }

    public static int getDivergenceNotificationRepeatCount() {
        String countStr = prefs.getString(PREF_KEY_NOTIFY_DIVERGENCE_REPEAT_COUNT, null);
        return countStr == null ? DEFAULT_NOTIFICATION_REPEAT_COUNT : Integer.valueOf(countStr) ;
    }

    public static double getWaypointNotificationDistanceThreshold() {
        String distanceStr = prefs.getString(PREF_KEY_NOTIFY_APPROACH_WPT_THRESHOLD, null);
        return distanceStr == null ? DEFAULT_WPT_NOTIFICATION_THRESHOLD : Double.valueOf(distanceStr) ;
    }

    public static double getDivergenceNotificationDistanceThreshold() {
        String distanceStr = prefs.getString(PREF_KEY_NOTIFY_DIVERGENCE_THRESHOLD, null);
        return distanceStr == null ? DEFAULT_DIVERGENCE_NOTIFICATION_THRESHOLD : Double.valueOf(distanceStr) ;
    }


    /**
     * A trackType of 1 loads points from the track log database and 0 from the route database; for
     * any other value segments stays unset.
     */
    public TrackFollower(Context context, int trackType, long trackId, int targetType, GeoPoint targetCoords, boolean queryWpts) {
        this.context = context ;
        this.trackId = trackId ;
        this.trackType = trackType ;
        this.queryWpts = queryWpts ;

        if( trackType == 1){
            TrackLogDatabase db = TrackLogDatabase.getInstance(context);
            List<TrackPoint> points = db.getTrackPoints(trackId);
            makeSegments(points);
        }
        else if( trackType == 0 ){
            RouteDatabase db = RouteDatabase.getInstance(context);
            List<TrackPoint> points = db.getTrackCoords(trackId);
            makeSegments(points);
        }
        createSpatialIndex();   // create index of track segments

        initTarget(targetType, targetCoords);
    }


    private void createSpatialIndex(){

        spatialIndex = new RTree<>();

        for( Segment segment: segments ){
            // The box origin is the smaller corner of the segment and its size is the difference
            // to the larger corner, so a horizontal or vertical segment gets zero width or height.
            // Example: (10,5)-(4,8) gives origin (4,5) and size (6,3).
            float x = (float)Math.min(segment.coordsStart.x, segment.coordsEnd.x), y = (float)Math.min(segment.coordsStart.y, segment.coordsEnd.y) ;
            float dx = (float)Math.max(segment.coordsStart.x, segment.coordsEnd.x) - x, dy = (float)Math.max(segment.coordsStart.y, segment.coordsEnd.y) - y;

            spatialIndex.insert(new float[]{x, y}, new float[]{dx, dy}, segment);
        }

    }

    private void initTarget(int targetType, GeoPoint targetCoords) {


        // With no segments there is nothing to snap to, so target and targetSegment stay null.
        if ( segments.isEmpty() ) return;
        // a point target without coordinates falls back to the end of the track
        if( (targetType == TO_LAST) || (targetType == TO_POINT && targetCoords == null) ){
            Segment lastSegment = segments.get(segments.size() -1);
            target = lastSegment.coordsEnd ;
        }
        else if(targetType == TO_START)
            target = segments.get(0).coordsStart ;
        else {
            // A given point goes through the same projection as the track so the coordinates are
            // comparable; the zero elevation only fills the third coordinate.
            double arr[] = GreekGridProjection.wgs84_to_egsa87(targetCoords.getLatitude(), targetCoords.getLongitude(), 0) ;
            target = new Navigator.ProjectedCoords(arr[0], arr[1], arr[2]) ;
        }

        // Snaps the target using a fixed 100-unit search square centred on it.
        targetSegment = findClosestSegment(target, 100f) ;
    }


    private void makeSegments(List<TrackPoint> points){

        segments = new ArrayList<>() ;

        // Running totals for distance, climb and descent; each segment stores the values reached
        // before it.
        double cd = 0, ce = 0, cl = 0;

        Navigator.ProjectedCoords prevCoords = null;

        double buffer[] = new double[bufferSize] ;
        int bc = 0;
        double lastEle = 0;
        int idx = 0;

        for( TrackPoint pt: points ){
            double ele = pt.ele != null ? pt.ele : 0 ;
            double arr[] = GreekGridProjection.wgs84_to_egsa87(pt.lat, pt.lon, ele) ;

            Navigator.ProjectedCoords cur = new Navigator.ProjectedCoords(arr[0], arr[1], arr[2]) ;

            // smooth elevation with a moving average over the last points
            if( bc >= bufferSize ){
                for(int i=0;i<bufferSize - 1;i++) buffer[i] = buffer[i+1] ;
                buffer[bufferSize - 1] = ele ;
            }
            else
                buffer[bc++] = ele ;

            double se = 0 ;
            for(int i=0 ; i<bc ; i++) se += buffer[i] ;

            // bc is at least 1 here because an entry was just added. Example: raw 100, 110 and 130
            // give averages 100, 105 and 113.3.
            ele = se/bc ;


            if( prevCoords != null ) {

                double eleGain = 0, eleLoss = 0 ;

                double diff = ele - lastEle ;

                // Climb counts only once the smoothed elevation moves more than 10 from the last
                // accepted level, and lastEle changes only then, so small swings add up until one
                // step passes the limit. Example: with lastEle 100, a smoothed 105 adds nothing,
                // while 112 adds a gain of 12 and sets lastEle to 112.
                if ( Math.abs( diff ) > 10 ) {

                    if( ele > lastEle )
                        eleGain = ele - lastEle ;
                    else
                        eleLoss = lastEle - ele ;

                    lastEle = ele ;

                }

                // Planar length only; the elevation coordinate is ignored.
                double dist = sqrt((cur.x - prevCoords.x) * (cur.x - prevCoords.x) + (cur.y - prevCoords.y) * (cur.y - prevCoords.y)) ;
                Segment s = new Segment() ;
                s.coordsStart = prevCoords ;
                s.coordsEnd = cur ;
                s.length = dist ;
                s.cumDist = cd ;
                s.eleGain = eleGain ;
                s.eleLoss = eleLoss ;
                s.cumGain = ce ;
                s.cumLoss = cl ;
                // idx records position in track order; query compares it to tell whether the
                // position lies before or after the target.
                s.idx = idx ;

                segments.add(s);

                ce += eleGain ;
                cl += eleLoss ;
                cd += dist ;
                idx++;
            }
            else
                lastEle = ele ;

            prevCoords = cur ;

        }


        length = cd ;
        eleGain = ce ;
        eleLoss = cl ;

    }


    /**
     * Searches a square of side fuzziness centred on the point, so only segments whose boxes touch
     * it are candidates, and returns null if there are none. The match holds the squared distance
     * and the distance from the segment start to the closest point.
     */
    private SegmentMatch findClosestSegment(Navigator.ProjectedCoords target, float fuzziness){
        double minDist = Double.MAX_VALUE ;
        Segment minClosestSegment = null ;
        double minDistAlong = 0 ;

        List<Segment> entries = spatialIndex.search(new float[]{(float)target.x - fuzziness / 2, (float)target.y - fuzziness / 2}, new float[]{fuzziness, fuzziness});

        for( Segment segment: entries){
            if( segment == null ) continue ;
            Navigator.ProjectedCoords p0 = segment.coordsStart, p1 = segment.coordsEnd ;
            double length = segment.length;
            double dist2 = length*length ;
            // find t  (0 = p0 - 1 = p1) of projection of target on segment line (clamp to (0,1) because the line projection can be outside of segment)
            // and then calculate point along line and distance to target
            double dot = (p1.x - p0.x) * (target.x - p0.x) + (p1.y - p0.y) * (target.y - p0.y) ;


            double px, py, pz, distAlong;


            if( dot < 0 ){
                distAlong = 0 ;
                px = p0.x ;
                py = p0.y ;
                pz = p0.z ;
            }
            else if( dot >= dist2 ){
                distAlong = length ;
                px = p1.x ;
                py = p1.y ;
                pz = p1.z ;
            }
            else {
                double t = dot/dist2 ;
                px = p0.x + t*(p1.x - p0.x) ;
                py = p0.y + t*(p1.y - p0.y) ;
                pz = p0.z + t*(p1.z - p0.z) ;
                distAlong = length * t ;
            }

            // Kept squared because it is only compared here; callers take the square root.
            double dist = (px - target.x)*(px - target.x) + (py - target.y)*(py - target.y) ;

            if( dist < minDist ){
                minClosestSegment = segment ;
                minDistAlong = abs(distAlong) ;
                minDist = dist ;
            }
        }

        if( minClosestSegment == null ) return null ;
        SegmentMatch match = new SegmentMatch(minClosestSegment, minDist, minDistAlong) ;
        return match ;

    }

    /**
     * The speed preference defaults to the string "4" and is scaled by 1000, which gives 4000 by
     * default.
     */
    float getAverageSpeed(){
        return 1000 * ParseUtils.parseFloat(prefs.getString("pref.nav.user_speed", "4"), 4f) ;
    }


    /**
     * fuzziness sets the side of the search square around the position and, after scaling, the
     * waypoint search box.
     */
    public Navigator.Measurements query(double lat, double lon, float fuzziness){

        Navigator.Measurements m = new Navigator.Measurements() ;

        double arr[] = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0) ;
        Navigator.ProjectedCoords cur = new Navigator.ProjectedCoords(arr[0], arr[1], arr[2]) ;

        SegmentMatch match = findClosestSegment(cur, fuzziness) ;

        if( target == null ){ // no segments, so no target to measure against
            m.destinationReached = false;
        }
        else if( match == null ){ // not within track
            // Off the track, the straight-line distance to the target fills both distanceToTrack
            // and distanceToTarget, and the bearing is atan2 of the offset from the target to the
            // position.
            m.distanceToTrack = sqrt((arr[0] - target.x) * (arr[0] - target.x) + (arr[1] - target.y) * (arr[1] - target.y));
            m.distanceFromStart = 0 ;
            m.distanceToTarget = m.distanceToTrack ;
            m.bearingToTrack = toDegrees(atan2(arr[1] - target.y, arr[0] - target.x)) ;
            m.destinationReached = false;
        }
        else {
            m.distanceToTrack = sqrt(match.distanceToSq) ;

            if( targetSegment != null ) {

                // Along-track position is cumDist plus distanceAlong, and the earlier segment is
                // subtracted from the later one. Example: a target on a segment with cumDist 500
                // and 20 along, with the position on one with cumDist 200 and 30 along, gives 290.
                if (match.segment.idx < targetSegment.segment.idx) {
                    m.distanceToTarget = abs(targetSegment.segment.cumDist + targetSegment.distanceAlong - match.segment.cumDist - match.distanceAlong);
                    m.elevationGain = abs(targetSegment.segment.cumGain - match.segment.cumGain);
                } else {
                    m.distanceToTarget = abs(match.segment.cumDist + match.distanceAlong - targetSegment.segment.cumDist - targetSegment.distanceAlong);
                    m.elevationGain = match.segment.cumLoss - targetSegment.segment.cumLoss;
                }
            }

            // Example at the default speed of 4000: 2000 along the track and 50 of climb give
            // (2000 + 400) * 3600 / 4000 = 2160.
            m.timeToTarget = (m.distanceToTarget + m.elevationGain * 8) * 3600 / getAverageSpeed() ;


            // Being within 10 units along the track counts as arrival.
            m.destinationReached = m.distanceToTarget < 10 ;
        }

        if( queryWpts) {

            LatLong cc = new LatLong(lat, lon) ;
            // Turns fuzziness into a half-width in degrees around the position; a fuzziness of 100
            // gives 0.0009.
            double fuzz = fuzziness*9e-6 ;
            WayPoint minWpt = null;
            List<WayPoint> wpts = null ;

            if( trackType == 0 ) {
                RouteDatabase db = RouteDatabase.getInstance(context);
                wpts = db.getWaypointsInBox(lon - fuzz, lat - fuzz, lon + fuzz, lat + fuzz) ;
            }
            else if( trackType == 1) {
                TrackLogDatabase db = TrackLogDatabase.getInstance(context);
                wpts = db.getWaypointsInBox(lon - fuzz, lat - fuzz, lon + fuzz, lat + fuzz, trackId) ;
            }

            if( wpts != null ) {

                // If the box returns no waypoints, trackWpt is null and distanceToWpt stays
                // Double.MAX_VALUE.
                double minDist2 = Double.MAX_VALUE, d ;

                for (WayPoint wpt : wpts) {

                    // Distances here are spherical on latitude and longitude, unlike the projected
                    // track distances above.
                    d = LatLongUtils.sphericalDistance(new LatLong(wpt.lat, wpt.lon), cc);
                    if (d < minDist2) {
                        minWpt = wpt;
                        minDist2 = d;
                    }
                }

                m.trackWpt = minWpt ;
                m.distanceToWpt = minDist2 ;
            }


        }


        return m ;
    }


    /**
     * One stretch between two consecutive points: cumDist, cumGain and cumLoss are totals up to
     * its start, and eleGain and eleLoss are its own change.
     */
    private static class Segment {
        Navigator.ProjectedCoords coordsStart;
        Navigator.ProjectedCoords coordsEnd;

        double length;
        double eleGain, eleLoss, cumDist, cumGain, cumLoss ;
        int idx ;
    }

    /**
     * Result of snapping a point onto a segment.
     */
    private static class SegmentMatch {
        Segment segment ;
        double distanceToSq, distanceAlong ;

        public SegmentMatch(Segment segment, double distanceToSq, double distanceAlong) {
            this.segment = segment ;
            this.distanceToSq = distanceToSq ;
            this.distanceAlong = distanceAlong ;
        }
    }


}
