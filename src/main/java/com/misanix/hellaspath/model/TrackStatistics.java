/*
 * Holds a track's summary values. null marks a value that is unavailable, matching the nullable
 * results of Track's compute methods.
 */
package com.misanix.hellaspath.model;

import java.util.ArrayList;
import java.util.List;

/** Contains statistics data (duration, length, etc) for a track
 */

public class TrackStatistics {
    public Double duration = null ;
    public Double length = null ;
    public Long startDate= null ;
    public Long stopDate = null ;
    public Double ascend = null ;
    public Double descend = null ;
    public Double minAlt = null ;
    public Double maxAlt = null ;

    public ProfileData profile = new ProfileData() ;

    /**
     * dist and alt are parallel, index-aligned lists filled by Track.generateProfile. dist holds
     * cumulative distance in km.
     */
    public static class ProfileData {
        public List<Double> dist = new ArrayList<>();
        public List<Double> alt = new ArrayList<>();

        public List<TrackPoint> pts = new ArrayList<>() ;
    }

}
