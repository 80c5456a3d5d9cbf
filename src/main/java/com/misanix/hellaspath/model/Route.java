/*
 * Models an editable route as control points joined by segments. Each ControlPoint links to the
 * segment ending at it and the one starting from it, forming a chain from firstPt to lastPt. A
 * segment is measured as a straight line until its routePts, sub-segments and commands are filled;
 * updateMeasurements then computes its length, climbs, duration and midpoint. addPoint,
 * splitSegment, deleteSelected, reverse and clear keep the links, lists and end references
 * consistent. getTrack, getPath and computeProfile walk the links to rebuild the path, while the
 * totals, instructions and JSON export read the segments list.
 */
package com.misanix.hellaspath.model;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.routing.RoutingEngine;
import com.misanix.hellaspath.routing.RoutingProfile;
import com.misanix.hellaspath.utils.Spherical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class Route {
    final private static String TAG = "Route" ;

    /**
     * Control points in the order they were added; a point inserted by splitSegment is appended at
     * the end, so this order can differ from the order along the route.
     */
    public ArrayList<ControlPoint> points = new ArrayList<>() ;
    /**
     * Segments in the order they were created; splits and merges append new segments, so route
     * order comes only from the point and segment links.
     */
    public ArrayList<Segment> segments = new ArrayList<>() ;

    /**
     * End of the chain that addPoint attaches new points after; null until the first point is
     * added. These three fields are transient, so serializers that honour the modifier leave them
     * out.
     */
    public transient ControlPoint lastPt = null ;
    public transient ControlPoint firstPt = null ;
    /**
     * Point that deleteSelected removes; it must be set before that call.
     */
    public transient  ControlPoint selected = null ;

    /**
     * Link between two consecutive control points, either with no geometry (measured as a straight
     * line) or with routed points in routePts plus their sub-segments and commands.
     */
    public static class Segment {

        public ControlPoint p1, p2 ;
        public double ascend, descend, length ;
        public double duration ;
        /**
         * midPoint is the straight-line halfway point made by the constructor; routeMidPoint lies
         * on the routed path and is set only by computeRouteMidPoint.
         */
        public MidPoint midPoint , routeMidPoint = null ;
        /**
         * Index in routePts of the point before the halfway position, or -1 while none has been
         * found.
         */
        public int routeMidPointIdx = -1 ;
        public List<GeoPoint> routePts = new ArrayList<>(0);
        public List<RoutingEngine.SubSegment> subSegments ;
        public List<RoutingEngine.RoutingCommand> cmds ; // routing instructions

        public double length() { return length ; }

        /**
         * Without route points this is the straight distance between the endpoints, otherwise the
         * sum of distances between consecutive route points; a single route point gives 0.
         */
        void computeLength() {

            if(routePts.isEmpty()) {
               length = p1.distanceToAsDouble(p2) ;
               return ;
            }

            length = 0 ;

            GeoPoint prevPt = null ;
            for(GeoPoint pt: routePts ) {
                if (prevPt != null)
                    length += pt.distanceToAsDouble(prevPt);
                prevPt = pt ;
            }


        }

        /**
         * Sums every rise and every drop between consecutive route points, so ups and downs don't
         * cancel: altitudes 100, 150, 120, 160 give ascend 90 and descend 30. Without route points
         * only the net change between the endpoints counts.
         */
        void computeAscendDescend() {
            if(routePts.isEmpty()) {
                ascend = Math.max(p2.getAltitude() - p1.getAltitude() , 0) ;
                descend = Math.max(p1.getAltitude() - p2.getAltitude() , 0) ;
                return ;
            }

            ascend = 0 ;
            descend = 0 ;

            // i only marks the first point, which has no predecessor to compare with.
            int i = 0 ;
            double prevAlt = 0 ;
            for(GeoPoint pt: routePts ) {
                double h = pt.getAltitude() ;
                if(i != 0) {
                    if ( h > prevAlt )
                        ascend += (h - prevAlt) ;
                    else descend += (prevAlt - h) ;
                }

                prevAlt = h ;
                i++ ;
            }

        }

        /**
         * Moves the existing midPoint in place instead of making a new one, so it keeps its link
         * to this segment.
         */
        void computeMidPoint() {
            GeoPoint pt = Spherical.interpolate(p1, p2, 0.5) ;
            midPoint.setLatitude(pt.getLatitude());
            midPoint.setLongitude(pt.getLongitude());
        }

        /**
         * Walks the route points until the running distance passes half of length, which must
         * already be computed, and puts routeMidPoint halfway across that step. For points at 0,
         * 30, 60 and 100 m along a 100 m way, the second step reaches 60 > 50, so the midpoint
         * lies between the second and third points and the index is 1. If half is never passed,
         * the old values stay.
         */
        void computeRouteMidPoint() {
            GeoPoint prevPt = null ;
            double len = 0 ;
            int i = 0 ;
            for(GeoPoint pt: routePts ) {
                if (prevPt != null) {
                    len += pt.distanceToAsDouble(prevPt);

                    if(len > 0.5 * length) {
                        routeMidPoint = new MidPoint(prevPt, pt, this);
                        routeMidPointIdx = i ;
                        return ;
                    }

                    ++i ;
                }
                prevPt = pt ;

            }

        }


        /**
         * Registers itself as the after-link of p1 and the before-link of p2, replacing whatever
         * segment those points linked before, and starts with a straight-line length.
         */
        public Segment(ControlPoint p1, ControlPoint p2) {
            this.p1 = p1 ;
            this.p2 = p2 ;
            midPoint = new MidPoint(p1, p2, this);

            p1.segAfter = this ;
            p2.segBefore = this ;

            computeLength() ;
        }

        /**
         * Order matters: duration uses the length and climbs computed just before, and the route
         * midpoint search uses the new length.
         */
        public void updateMeasurements(RoutingProfile profile) {

            computeLength() ;
            computeAscendDescend() ;
            computeDuration(profile) ;

            if ( !routePts.isEmpty() )
                computeRouteMidPoint();
            else
                computeMidPoint() ;
        }

        private void computeDuration(RoutingProfile profile) {
            duration = profile.estimateTravelTime(length, ascend, descend) ;
        }

        public GeoPoint getMidPoint() {

            if(routeMidPoint != null)
                return routeMidPoint ;

            return midPoint ;
        }

        /**
         * Reverses only this segment; the endpoints' links are exchanged here and Route.reverse
         * sets them again for the whole chain.
         */
        public void reverse() {
            {
                ControlPoint t ;
                t = p1 ; p1 = p2 ; p2 = t ;
                swap(p1, p2);
            }
            // The halfway step and its index change when the points run the other way, so the
            // route midpoint is searched again.
            if(!routePts.isEmpty()) {
                Collections.reverse(routePts);
                computeRouteMidPoint();
            }

            if(subSegments != null) {
                Collections.reverse(subSegments);
            }

            if(cmds != null) {

                Collections.reverse(cmds);
                for(RoutingEngine.RoutingCommand cmd: cmds) {
                    cmd.reverse();
                    // Mirrors each command's point index: with 10 route points, index 2 becomes 7.
                    // The reversed list has the same size, so the mirror stays in range.
                    cmd.trackIdx = routePts.size() - cmd.trackIdx - 1 ;
                }
            }
        }

        /**
         * Writes only the route points, as [latitude, longitude, altitude] arrays under "points";
         * endpoints, measurements and commands are not included.
         */
        public JSONObject toJSON() throws JSONException {
            JSONObject  jroot = new JSONObject() ;

            JSONArray jpoints = new JSONArray() ;

            for(GeoPoint pt: routePts) {
                JSONArray pointDescr = new JSONArray() ;
                pointDescr.put(pt.getLatitude()) ;
                pointDescr.put(pt.getLongitude()) ;
                pointDescr.put(pt.getAltitude()) ;
                jpoints.put(pointDescr) ;
            }

            jroot.put("points", jpoints) ;

            return jroot ;

        }
    }

    /**
     * One sample of the elevation profile: d is the distance from the route start and e the
     * altitude at point p.
     */
    public static class ProfileItem {
        public double d, e ;
        public GeoPoint p ;

        public ProfileItem(double distance, double altitude, GeoPoint point) {
            this.d = distance ;
            this.e = altitude ;
            this.p = point ;
        }
    }

    /**
     * Totals for a whole route, filled by computeStats; ground maps surface categories to
     * percentages of the route length.
     */
    public static class Stats {
        public float length , ascend, descend, duration ;
        public List<ProfileItem> profile ;
        public Map<String, Double> ground ;

        public Stats() {
            length = 0 ;
            ascend = 0 ;
            descend = 0 ;
            duration = 0 ;
            profile = new ArrayList<>() ;
            ground = new HashMap<>() ;
        }

    }

    /**
     * Control point of the chain; the first point has no before-link and the last has no
     * after-link.
     */
    public static class ControlPoint extends GeoPoint implements Cloneable {

        public Segment segBefore = null ;
        public Segment segAfter = null ;

        public ControlPoint(double lat, double lon) {
            super(lat, lon);
        }

        @Override
        public ControlPoint clone() {
            // The copy has the same latitude and longitude but no segment links; Route.clone
            // rebuilds the links by creating new segments.
            return new ControlPoint(getLatitude(), getLongitude()) ;
        }
    }

    /**
     * Halfway point of a segment, kept with a link back to that segment.
     */
    public static class MidPoint extends GeoPoint {
        public Segment seg  ;

        public MidPoint(double lat, double lon) {
            super(lat, lon);
            this.seg = null ;
        }

        public MidPoint(GeoPoint p1, GeoPoint p2, Segment seg) {
            // Interpolates halfway between the two points using the Spherical helper.
            super(Spherical.interpolate(p1, p2, 0.5));
            this.seg = seg ;
        }

        @Override
        public MidPoint clone() {
            // The copy keeps the position only; seg is left null.
            return new MidPoint(getLatitude(), getLongitude()) ;
        }

    }

    /**
     * Sums the stored segment lengths into a float, as ascend, descend and duration do below;
     * climbs and duration stay 0 for a segment until updateMeasurements has run on it.
     */
    public float length() {
        float length = 0 ;
        for(Segment seg: segments) {
            length += seg.length() ;
        }
        return length ;
    }

    public float ascend() {
        float ascend = 0 ;
        for(Segment seg: segments) {
            ascend += seg.ascend ;
        }
        return ascend;
    }

    public float descend() {
        float descend = 0 ;
        for(Segment seg: segments) {
            descend += seg.descend ;
        }
        return descend;
    }

    public float duration() {
        float duration = 0 ;
        for(Segment seg: segments) {
            duration += seg.duration ;
        }
        return duration;
    }

    /**
     * selected must not be null. Removing the first point drops its outgoing segment and makes the
     * next point first; removing the last point drops its incoming segment; removing an inner
     * point replaces both its segments by one straight segment between its neighbours, which is
     * returned. Removing a lone point clears both ends.
     */
    public Segment deleteSelected() {

        if(selected.segBefore == null) {
            points.remove(selected) ;
            Segment seg = selected.segAfter ;
            if(seg == null) {
                firstPt = null ;
                lastPt = null ;
            } else {
                seg.p2.segBefore = null ;
                firstPt = seg.p2 ;
                segments.remove(seg) ;
            }
            selected = null;
            return null ;
        } else if (selected.segAfter == null) {
            points.remove(selected) ;
            Segment seg = selected.segBefore ;
            seg.p1.segAfter = null ;
            lastPt = seg.p1 ;
            segments.remove(seg) ;
            selected = null;
            return null ;
        } else {

            points.remove(selected) ;
            // merge two segments pointing to selected pt
            Segment s1 = selected.segBefore ;
            Segment s2 = selected.segAfter ;
            // The constructor links s1.p1 forward and s2.p2 backward to the new segment; it has no
            // route points, so its length is the straight distance.
            Segment seg = new Segment(s1.p1, s2.p2) ;

            s1.p1.segAfter = seg ;
            s2.p2.segBefore = seg ;

            segments.remove(s1) ;
            segments.remove(s2) ;
            // Appended at the end, so the segments list need not follow route order.
            segments.add(seg);
            selected = null ;
            return seg ;

        }
    }

    /**
     * Leaves selected as it is.
     */
    public void clear() {
        segments.clear();
        points.clear();
        firstPt = null ;
        lastPt = null ;
    }

    /**
     * Exchanges both links between the two points; Segment.reverse calls it after swapping its
     * endpoints.
     */
    static void swap(ControlPoint p1, ControlPoint p2) {

        Segment t = p1.segBefore ;
        p1.segBefore = p2.segBefore ;
        p2.segBefore = t ;

        t = p1.segAfter ;
        p1.segAfter = p2.segAfter ;
        p2.segAfter = t ;

    }

    public void reverse() {
        for(Segment s: segments )
            s.reverse() ;

        // A point shared by two segments has its links swapped by both, so the links are set
        // again from the reversed segments.
        for(Segment s: segments ) {
            s.p1.segAfter = s ; s.p2.segBefore = s ;
        }

        // After the ends are swapped, the new first point's before-link and the new last point's
        // after-link may still hold links left by the swaps, so they are cleared.
        ControlPoint t = firstPt ; firstPt = lastPt ; lastPt = t ;
        if ( firstPt != null ) {
            firstPt.segBefore = null ; lastPt.segAfter = null ;
        }


    }

    /**
     * Copies the control points into a new list in list order; the point objects are shared.
     */
    public List<GeoPoint> getWayPoints() {
        List<GeoPoint> pts = new ArrayList<>() ;
        pts.addAll(points) ;

        return pts ;
    }

    /**
     * Follows the links from firstPt, not the segments list, so the points come in route order.
     * The route start is added once, from the segment whose first point has no before-link; every
     * other step adds its end point or its route points after the first. An empty or single-point
     * route gives an empty list.
     */
    public ArrayList<TrackPoint> getTrack() {

        ArrayList<TrackPoint> pts = new ArrayList<>() ;

        ControlPoint pt = firstPt ;

        while(pt != null) {
            Segment seg = pt.segAfter ;

            if(seg == null) break ;

            pt = seg.p2 ;

            if(seg.routePts.isEmpty()) {  // straight line
                if(seg.p1.segBefore == null) // start point
                    pts.add(new TrackPoint(seg.p1.getLatitude(), seg.p1.getLongitude(), null,seg.p1.getAltitude(), 0)) ;
                pts.add(new TrackPoint(seg.p2.getLatitude(), seg.p2.getLongitude(), null, seg.p2.getAltitude(), 0)) ;
            }
            else {
                    if(seg.p1.segBefore == null) {
                        GeoPoint startPt = seg.routePts.get(0) ;
                        pts.add(new TrackPoint(startPt.getLatitude(), startPt.getLongitude(), null, startPt.getAltitude(), 0));
                    }
                    for(int i=1 ; i<seg.routePts.size() ; i++) {
                        GeoPoint p = seg.routePts.get(i) ;
                        pts.add(new TrackPoint(p.getLatitude(), p.getLongitude(), null, p.getAltitude(), 0));
                    }
            }
        }


        return pts ;

    }

    /**
     * Same walk as getTrack with plain GeoPoints; the start of a routed first segment is the route
     * point object itself, while every other point is a new copy.
     */
    public ArrayList<GeoPoint> getPath() {

        ArrayList<GeoPoint> pts = new ArrayList<>() ;

        ControlPoint pt = firstPt ;

        while(pt != null) {
            Segment seg = pt.segAfter ;

            if(seg == null) break ;

            pt = seg.p2 ;

            if(seg.routePts.isEmpty()) {  // straight line
                if(seg.p1.segBefore == null) // start point
                    pts.add(new GeoPoint(seg.p1.getLatitude(), seg.p1.getLongitude(), seg.p1.getAltitude())) ;
                pts.add(new GeoPoint(seg.p2.getLatitude(), seg.p2.getLongitude(), seg.p2.getAltitude())) ;
            }
            else {
                if(seg.p1.segBefore == null) {
                    GeoPoint startPt = seg.routePts.get(0) ;
                    pts.add(startPt);
                }
                for(int i=1 ; i<seg.routePts.size() ; i++) {
                    GeoPoint p = seg.routePts.get(i) ;
                    pts.add(new GeoPoint(p.getLatitude(), p.getLongitude(), p.getAltitude()));
                }
            }
        }


        return pts ;

    }

    /**
     * Turns every routing command into a waypoint at its routePts index, visiting segments in list
     * order; the name is the command's symbol text from the application context.
     */
    public List<WayPoint> getInstructionsAsWaypoints() {
        List<WayPoint> wpts = new ArrayList<>() ;

        for(Segment seg: segments) {
            if(seg.cmds ==  null) continue ;
            for(RoutingEngine.RoutingCommand cmd: seg.cmds) {
                GeoPoint part = seg.routePts.get(cmd.trackIdx) ;
                WayPoint pt = new WayPoint(part.getLatitude(), part.getLongitude(), null, null);
                pt.name = cmd.getSymbolString(Application.getContext()) ;
                wpts.add(pt) ;

            }
        }

        return wpts ;
    }

    public GeoPoint getTargetPoint() {
        return new GeoPoint(lastPt) ;
    }

    /**
     * True once there is at least one segment, that is, two or more points.
     */
    public boolean isValid() {
        return !segments.isEmpty() ;
    }

    /**
     * Inner non-static class, so each instruction is created through a Route instance.
     */
    public class Instruction {
        public GeoPoint coords ;
        public RoutingEngine.RoutingCommand cmd ;
        Instruction(GeoPoint coords, RoutingEngine.RoutingCommand cmd) {
            this.coords = coords ;
            this.cmd = cmd ;
        }
    }

    /**
     * Pairs each command with its route point, visiting segments in list order; the point objects
     * are shared with the segments.
     */
    public List<Instruction> getInstructions() {
        List<Instruction> instructions = new ArrayList<>() ;

        for(Segment seg: segments) {
            if(seg.cmds ==  null) continue ;
            for(RoutingEngine.RoutingCommand cmd: seg.cmds) {
                GeoPoint part = seg.routePts.get(cmd.trackIdx) ;
                instructions.add(new Instruction(part, cmd)) ;

            }
        }

        return instructions ;
    }

    /**
     * Builds the elevation profile along the linked chain, with d as distance from the start. A
     * straight segment adds its end at the endpoint distance; a routed one adds each route point
     * at the running sum of steps, so points 40 m and then 60 m apart after the start get d 0, 40,
     * 100. The distance is summed in a float.
     */
    List<ProfileItem> computeProfile() {

        List<Route.ProfileItem> profile = new ArrayList<>() ;

        float distFromStart = 0 ;

        ControlPoint pt = firstPt ;

        while(pt != null) {
            Segment seg = pt.segAfter ;

            if(seg == null) break ;

            pt = seg.p2 ;

            if(seg.routePts.isEmpty()) {  // straight line
                double len = seg.p1.distanceToAsDouble(seg.p2) ;
                if(seg.p1.segBefore == null) // start point
                    profile.add(new ProfileItem(distFromStart, (float) seg.p1.getAltitude(), new GeoPoint(seg.p1) )) ;
                profile.add(new ProfileItem((float) len + distFromStart, (float) seg.p2.getAltitude(), new GeoPoint(seg.p2)) ) ;
                distFromStart += len ;
            }
            else {
                if(seg.p1.segBefore == null) {
                    GeoPoint startPt = seg.routePts.get(0) ;
                    profile.add(new ProfileItem(distFromStart, (float) startPt.getAltitude(), startPt));
                }
                for(int i=1 ; i<seg.routePts.size() ; i++) {
                    GeoPoint p1 = seg.routePts.get(i-1) ;
                    GeoPoint p2 = seg.routePts.get(i) ;
                    double d = p1.distanceToAsDouble(p2) ;
                    profile.add(new ProfileItem((float) d + distFromStart, (float)p2.getAltitude(), p2));
                    distFromStart += d ;
                }
            }
        }

        return profile ;

    }

    /**
     * Gathers totals, profile and ground percentages; the totals read stored segment measurements.
     */
    public Stats computeStats() {
        Stats stats = new Stats() ;
        stats.length = length() ;
        stats.profile = computeProfile() ;
        stats.duration = duration() ;
        stats.ascend = ascend() ;
        stats.descend = descend() ;
        stats.ground = computeGroundStats() ;

        return stats ;
    }

    /**
     * Adds each sub-segment's length to a category by its highway tag: path or footway go to path,
     * track to track, and any other highway to track if its surface is unpaved, otherwise to
     * paved. Sub-segments without a highway tag are not counted, and other is never increased
     * here.
     */
    private Map<String, Double> computeGroundStats() {
        Map<String, Double> runCat = new HashMap<>() ;

        runCat.put("path", 0.) ;
        runCat.put("track", 0.) ;
        runCat.put("paved", 0.) ;
        runCat.put("other", 0.) ;

        for(Segment seg: segments) {
            if(seg.subSegments == null) continue ;
            for(RoutingEngine.SubSegment subSeg: seg.subSegments) {
                if(subSeg.tags.containsKey("highway")) {
                    String highwayType = subSeg.tags.get("highway") ;
                    if(highwayType.equals("path") || highwayType.equals("footway") )
                        runCat.put("path", runCat.get("path") + subSeg.length) ;
                    else if(highwayType.equals("track") )
                        runCat.put("track", runCat.get("track") + subSeg.length) ;
                    else {
                        if(subSeg.tags.containsKey("surface")) {
                            if(subSeg.tags.get("surface").equals("unpaved")) {
                                runCat.put("track", runCat.get("track") + subSeg.length);
                            }
                            else
                                runCat.put("paved", runCat.get("paved") + subSeg.length) ;
                        }
                        else
                            runCat.put("paved", runCat.get("paved") + subSeg.length) ;
                    }
                }
            }
        }

        // Turns the sums into percentages of the whole route length: 300 m of path on a 1200 m
        // route gives 25. With no segments the zeros stay; a zero total length gives NaN.
        if(!segments.isEmpty()) {
            runCat.put("path", runCat.get("path") / length() * 100) ;
            runCat.put("track", runCat.get("track") / length() * 100) ;
            runCat.put("paved", runCat.get("paved") / length() * 100) ;
            runCat.put("other", runCat.get("other") / length() * 100) ;
        }

        return runCat ;
    }

    /**
     * Replaces seg by two straight segments through a new control point at position, with its
     * altitude; the old route points, sub-segments and commands go with seg. The new point and
     * segments are appended to the lists, so those lists need not follow route order.
     */
    public GeoPoint splitSegment(Segment seg, GeoPoint position) {


         ControlPoint pt1 = seg.p1 ;
         ControlPoint pt2 = seg.p2 ;

        // remove old segment from list
        segments.remove(seg) ;
        // Cleared first so no link points at the removed segment; the new segments set them again.
        pt1.segAfter = null ;
        pt2.segBefore = null ;

        ControlPoint pt = new ControlPoint(position.getLatitude(), position.getLongitude()) ;
        pt.setAltitude(position.getAltitude());

        points.add(pt) ;
        Segment s1 = new Segment(pt1, pt) ;
        Segment s2 = new Segment(pt, pt2) ;

        segments.add(s1) ;
        segments.add(s2) ;

        return pt ;
    }

    /**
     * The first point only sets both ends and returns null; each later point is joined to the
     * previous end by a new straight segment, which is returned, and becomes the last point.
     */
    public Segment addPoint(ControlPoint pt) {

        if(lastPt == null) {
            lastPt = pt ;
            firstPt = pt ;
            points.add(pt) ;
            return null ;
        }


        points.add(pt) ;
        Segment seg = new Segment(lastPt, pt) ;
        segments.add(seg) ;
        lastPt = pt ;
        return  seg ;

    }

    /**
     * Deep copy of the chain: the map from old to new points lets each new segment and the end and
     * selected references use the copies.
     */
    @Override
    public Route clone() {
        HashMap<ControlPoint, ControlPoint> pointMap = new HashMap<>() ;

        Route route = new Route() ;

        for(ControlPoint pt: points) {
            ControlPoint newPt = pt.clone() ;
            pointMap.put(pt, newPt) ;
            route.points.add(newPt) ;
        }

        for(Segment seg: segments) {
            Segment newSeg = new Segment(pointMap.get(seg.p1), pointMap.get(seg.p2));
            for(GeoPoint pt: seg.routePts) {
                newSeg.routePts.add(pt.clone());
            }

            // Measurements are copied, not recomputed, overwriting the straight length set by the
            // constructor; both midpoints are then rebuilt from the copied length and route
            // points.
            newSeg.length = seg.length ;
            newSeg.duration = seg.duration ;
            newSeg.ascend = seg.ascend ;
            newSeg.descend = seg.descend ;
            newSeg.computeMidPoint();
            newSeg.computeRouteMidPoint();

            if(seg.cmds != null) {
                // New list holding the same command objects.
                newSeg.cmds = new ArrayList<>() ;
                newSeg.cmds.addAll(seg.cmds);
            }

            route.segments.add(newSeg) ;
        }


        if(lastPt != null)
            route.lastPt = pointMap.get(lastPt) ;

        if(firstPt != null)
            route.firstPt = pointMap.get(firstPt) ;

        if(selected != null)
            route.selected = pointMap.get(selected) ;

        return route ;
    }

    /**
     * Writes each segment's route points under "segments", in list order.
     */
    JSONObject toJson() throws JSONException {
        JSONObject  jroot = new JSONObject() ;

        JSONArray jsegments = new JSONArray() ;

        for(Segment seg: segments) {
            jsegments.put(seg.toJSON()) ;
        }

        jroot.put("segments", jsegments) ;

        return jroot ;
    }
}
