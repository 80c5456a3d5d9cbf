/*
 * Static helpers that turn a list of track points into the summary values a track stores: length,
 * duration, ascent and descent, elevation range, bounding box and an elevation-versus-distance
 * profile. The same class also formats those values for display, with dates in the Greek locale.
 * The instance fields only hold a track's results and are not touched by the static methods. The
 * only shared state is the fixed window size used by the ascent smoothing.
 */
package com.misanix.hellaspath.model;

import android.graphics.Bitmap;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.Format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.LatLongUtils;
import org.osmdroid.util.BoundingBox;

public class Track {

    /**
     * Number of recent elevations averaged by getAscendDescend before it compares heights.
     */
    static int bufferSize = 5;

    public long id ;
    public long folder;
    public String name ;
    public double length;
    public double ascend;
    public double descend;
    public double minAlt;
    public double maxAlt;
    public boolean visible ;
    public Bitmap icon = null;
    public Double duration = null;
    public long time;
    public double distance;

    /**
     * Greek locale shared by every date formatter here, so month names come out in Greek.
     */
    private static Locale gl = new Locale("el", "GR") ;


    public static String getLengthAsString(double length) {

        return Format.distanceShort(Application.getContext(), (float)length);
    }

    /**
     * The value is cast to int and treated as whole seconds. For example, 3725 gives 1:02:05.
     * Hours wrap at 24, so 90000 gives 0:00:00.
     */
    public static String getDurationAsString(double duration) {
        int timeInMilliSeconds = (int)duration;

        long seconds = timeInMilliSeconds % 60;
        long minutes = (timeInMilliSeconds / 60) % 60;
        long hours = (timeInMilliSeconds / (3600)) % 24;

        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The input is multiplied by 1000 before formatting, so it is read as seconds since the epoch.
     */
    public static String getTimeAsString(double time) {
        DateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", gl);

        return format.format(time * 1000.0) ;
    }

    /**
     * The last list element is taken as the end and the first as the start, and their ts
     * difference is divided by 1000. Fewer than two points gives 0.0, while a missing time on
     * either end gives null rather than 0.
     */
    public static Double computeDuration(List<TrackPoint> points ) {

        if ( points.size() < 2 )
            return 0.0 ;
        TrackPoint first = points.get( points.size() - 1) ;
        TrackPoint last = points.get(0) ;

        if ( first.hasTime() && last.hasTime()  ) {
            double duration = first.ts - last.ts;
            return duration / 1000.0;
        }
        else
            return null ;

    }

    public static Double computeLength(List<TrackPoint> points)
    {
        // Starts at -1 so that the first point always opens a segment and contributes no distance.
        int segment = -1;

        LatLong prevPoint = null;

        // Stays null unless at least one pair of consecutive points in the same segment is found.
        // For example, an empty list, a single point, or points that all have different segments
        // return null.
        Double length = null ;

        for(TrackPoint pt: points) {

            LatLong p = new LatLong(pt.lat, pt.lon);

            boolean skipDist = false;
            // A change of segment number breaks the line. For segments 0,0,1,1, only p0→p1 and
            // p2→p3 are summed, and the jump p1→p2 is skipped.
            if (pt.segment != segment) {
                segment = pt.segment;
                skipDist = true;
            }

            if (prevPoint != null && !skipDist ) {

                if ( length == null ) length = 0.0 ;
                length = length + LatLongUtils.sphericalDistance(prevPoint, p);

            }

            prevPoint = p;
        }
        return length;

    }


    public static BoundingBox computeBoundingBox(ArrayList<TrackPoint> points) {

        if ( points == null || points.isEmpty() ) return null ;

        double minLat = Double.POSITIVE_INFINITY, maxLat = Double.NEGATIVE_INFINITY ;
        double minLon = Double.POSITIVE_INFINITY, maxLon = Double.NEGATIVE_INFINITY ;

        for(TrackPoint pt: points) {
            double lat = pt.lat;
            double lon = pt.lon;
            minLat = Math.min(minLat, lat);
            minLon = Math.min(minLon, lon);
            maxLat = Math.max(maxLat, lat);
            maxLon = Math.max(maxLon, lon);
        }

        // osmdroid takes the box as north, east, south, west. A single point gives a zero-size
        // box.
        return new BoundingBox(maxLat, maxLon, minLat, minLon);
    }

    public static BoundingBox computeBoundingBoxOfWaypoints(ArrayList<WayPoint> points) {

        if ( points == null || points.isEmpty() ) return null ;

        double minLat = Double.POSITIVE_INFINITY, maxLat = Double.NEGATIVE_INFINITY ;
        double minLon = Double.POSITIVE_INFINITY, maxLon = Double.NEGATIVE_INFINITY ;

        for(WayPoint pt: points) {
            double lat = pt.lat;
            double lon = pt.lon;
            minLat = Math.min(minLat, lat);
            minLon = Math.min(minLon, lon);
            maxLat = Math.max(maxLat, lat);
            maxLon = Math.max(maxLon, lon);
        }

        return new BoundingBox(maxLat, maxLon, minLat, minLon);
    }

    public static String getDateAsString(long time) {
        DateFormat format = new SimpleDateFormat("d MMM yyyy", gl);
        return format.format(time) ;

    }

    public static String getTimeAsString(long time) {
        DateFormat format = new SimpleDateFormat("HH:mm", gl);
        return format.format(time) ;
    }

    public static Double [] getAscendDescend(ArrayList<TrackPoint> points) {

        double ascend = 0, descend = 0;

        double [] last = new double[bufferSize] ;

        double prevElevation = 0 ;

        int cnt = 0 ;

        double avg = 0 ;

        int totalPts = 0 ;
        for(TrackPoint pt : points) {

            // Points without elevation are skipped entirely and do not enter the averaging window.
            if ( !pt.hasElevation() ) continue;

            totalPts++;

            double val = pt.ele ;

            // moving window of the last elevations
            if ( cnt >= bufferSize ) {
                for( int i = 0 ; i< bufferSize - 1 ; i++  )
                    last[i] = last[i+1] ;
                last[bufferSize-1] = val ;
            }
            else {
                last[cnt] = val;
                cnt++;
            }

            double sum = 0.0 ;
            for(int i=0;i<cnt;i++) sum += last[i] ;

            // Smooths noise by averaging up to the last bufferSize elevations.
            avg = sum / cnt ;

            // The first average only sets the baseline that later averages are compared against.
            if ( cnt == 1 )
            {
                prevElevation = avg ;
                continue;
            }

            double diff = (avg - prevElevation) ;

            // ignore changes of 10 m or less
            if ( Math.abs(diff) > 10.0 ){

                if ( avg > prevElevation )
                    ascend += diff;
                else
                    descend += prevElevation - avg ;
                prevElevation = avg ;
            }
        }


        // Both values are null when no point has elevation. A single elevated point gives 0 and 0.
        return new Double [] { ( ( totalPts == 0 ) ? null : ascend ), (( totalPts == 0 ) ? null : descend ) } ;
    }

    public static Double [] getMinMaxElevation(ArrayList<TrackPoint> points) {
        TrackPoint point0 = points.isEmpty() ? null : points.get(0) ;

        double minAlt = Double.MAX_VALUE, maxAlt = -Double.MAX_VALUE ;

        int totalPoints = 0 ;
        for(TrackPoint pt : points) {
            if ( pt.hasElevation() ) {

                double val = pt.ele;

                minAlt = Math.min(minAlt, val);
                maxAlt = Math.max(maxAlt, val);

                totalPoints ++ ;
            }
        }

        // Both values are null when no point has elevation.
        return new Double [] { ( ( totalPoints == 0 ) ? null : minAlt ), (( totalPoints == 0 ) ? null : maxAlt ) } ;
    }


    public static String getDateTimeAsString(long time) {
        DateFormat format = new SimpleDateFormat("d MMM yyyy", gl);
        return format.format(time) ;
    }


    /**
     * Appends to the profile rather than replacing it. The running distance continues from the
     * last stored dist value (km). It is converted to metres for accumulation, and each point's
     * cumulative value is stored back in km.
     */
    public static void generateProfile( TrackStatistics.ProfileData profile, List<TrackPoint> points ) {

        double distance = profile.dist.isEmpty() ? 0 : profile.dist.get(profile.dist.size()-1) ;

            // next compute distance and create elevation / dist graph data series

        if ( points == null || points.isEmpty() ) return ;

            double d = distance * 1000.0 ;
            // Reset on each call, so the gap between the previous call's last point and this
            // call's first point is not counted. Segment changes are not checked here, unlike in
            // computeLength.
            LatLong prevLoc = null;
            for(TrackPoint pt: points) {

                LatLong loc = new LatLong(pt.lat, pt.lon);

                if (prevLoc != null)
                    d += LatLongUtils.sphericalDistance(prevLoc, loc);

                profile.dist.add(d / 1000.0);
                // The elevation is appended without a hasElevation check, so alt can hold null
                // entries that stay index-aligned with dist.
                profile.alt.add(pt.ele);

                prevLoc = loc ;

            }

    }
}
