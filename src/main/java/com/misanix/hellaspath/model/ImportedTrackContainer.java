/*
 * Holds waypoints and named tracks from an import. getTimeStamp scans tracks and points in order
 * and returns the first recorded point time, or the current time when no point has one.
 */
package com.misanix.hellaspath.model;

import java.util.ArrayList;

public class ImportedTrackContainer {

    public static class Track {
        public Track(String n, ArrayList<TrackPoint> p) {
            // Assigns the given list, replacing the default empty list.
            name = n ; pts = p ;
        }

        public String name ;
        public ArrayList<TrackPoint> pts  = new ArrayList<>();
        public LineStyle lineStyle = null ;
    }

    public ArrayList<WayPoint> waypoints = new ArrayList<>() ;
    public ArrayList<Track> tracks = new ArrayList<>() ;
    public long getTimeStamp() {
        for( Track trk: tracks ) {
            for( TrackPoint pt: trk.pts ) {
                if ( pt.hasTime() ) return pt.ts ;
            }
        }

        return System.currentTimeMillis() ;
    }
}
