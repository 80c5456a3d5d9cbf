/*
 * Smooths a stream of position fixes and builds running track statistics from them. Each update
 * shifts the newest fix into a five-slot buffer, averages the available elevations into a moving
 * altitude, and calls computeStats, which compares the two newest fixes using their planar
 * coordinates. computeStats returns true when the gap between them is longer than the split
 * interval or split distance from preferences, telling the caller to start a new segment.
 * Otherwise it adds the step's distance and time to the shared Stats and recomputes smoothed
 * speed, bearing and elevation gain or loss.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.PreferenceManager;

public class TrackLogFilter {

    SharedPreferences prefs;

    Stats stats = new Stats();

    private static class Measurement {
        double lat, lon, ts, speed, bearing;
        double[] xyz;
        Double ele = null, maAlt;
    }

    private static int maxBufferSize = 5;

    private Measurement[] buffer = new Measurement[maxBufferSize];
    private int bufferSize = 0;
    float splitInterval, splitDistance;
    private Double prevAlt;
    private Double curAlt;

    /**
     * Raw elevation of the newest fix, possibly null; the slots exist from construction, so this
     * can be called before any update.
     */
    public Double currentElevation() { return buffer[0].ele; }

    public static class Stats implements Parcelable {

        public Stats() {}

        /**
         * Fields are read in the same order writeToParcel writes them, so the two must change
         * together.
         */
        public Stats(Parcel parcel) {
            cumDistance = parcel.readDouble();
            cumTime = parcel.readDouble();
            maxAltitude = parcel.readDouble();
            minAltitude = parcel.readDouble();
            speed = parcel.readDouble();
            bearing = parcel.readDouble();
            elevationGain = parcel.readDouble();
            elevationLoss = parcel.readDouble();
            currentAltitude = parcel.readDouble();
        }

        public double cumDistance =  0.0 ;
        public double cumTime =  0.0;
        public double maxAltitude =  0.0;
        /**
         * Starts high so that the first real altitude replaces it through Math.min.
         */
        public double minAltitude =  10000.0;
        public double speed =  0.0;
        public double bearing =  0.0;
        public double elevationGain = 0.0 ;
        public double elevationLoss =  0.0;
        public double currentAltitude =  0.0;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeDouble(cumDistance);
            parcel.writeDouble(cumTime) ;
            parcel.writeDouble(maxAltitude);
            parcel.writeDouble(minAltitude);
            parcel.writeDouble(speed);
            parcel.writeDouble(bearing);
            parcel.writeDouble(elevationGain);
            parcel.writeDouble(elevationLoss);
            parcel.writeDouble(currentAltitude);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public Stats createFromParcel(Parcel in) {
                return new Stats(in);
            }

            public Stats[] newArray(int size) {
                return new Stats[size];
            }
        };

        public void clear() {
            cumDistance =  0.0 ;
            cumTime =  0.0;
            maxAltitude =  0.0;
            minAltitude =  10000.0;
            speed =  0.0;
            bearing =  0.0;
            elevationGain = 0.0 ;
            elevationLoss =  0.0;
            currentAltitude =  0.0;
        }
    }

    public TrackLogFilter(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Preferences hold minutes and kilometres as strings, so the default 0.5 gives 30 seconds
        // and 500 metres.
        splitInterval = Float.parseFloat(prefs.getString("pref.location.split.interval", "0.5")) * 60;

        splitDistance = Float.parseFloat(prefs.getString("pref.location.split.distance", "0.5")) * 1000;

        for( int i=0 ; i<maxBufferSize ; i++ ) buffer[i] = new Measurement();
    }

    public void clear(boolean resetStats) {
        bufferSize = 0;
        curAlt = prevAlt = null;
        if ( resetStats ) stats.clear();
    }

    public boolean update(double ts, double[] pos2d, double lat,  double lon, Double ele) {

        // The count grows up to the buffer length; once the buffer is full, the oldest slot is
        // overwritten by the shift below.
        bufferSize = Math.min(bufferSize+1, maxBufferSize);

        // move elements

        for( int i=bufferSize-1 ; i>=1 ; i-- ) {
            // Copies fields from back to front into the existing Measurement objects, so no slot
            // is overwritten before it has been copied on.
            buffer[i].lat = buffer[i-1].lat;
            buffer[i].lon = buffer[i-1].lon;
            buffer[i].ele = buffer[i-1].ele;
            buffer[i].ts = buffer[i-1].ts;
            buffer[i].xyz = buffer[i-1].xyz;
            buffer[i].speed = buffer[i-1].speed;
            buffer[i].bearing = buffer[i-1].bearing;
        }

        buffer[0].lat = lat;
        buffer[0].lon = lon;
        buffer[0].ts = ts;
        buffer[0].xyz = pos2d;
        buffer[0].ele = ele;


        // Moving average of the non-null elevations in the buffer; if all of them are null, slot 0
        // keeps its previous maAlt.
        double sumEle = 0;
        int count = 0;
        for( int i=0 ; i<bufferSize ; i++ ) {
            Double riEle = buffer[i].ele;
            if ( riEle != null ) {
                sumEle += riEle;
                count++;
            }
        }

        if ( count > 0 ) {
            buffer[0].maAlt = (sumEle/count);
        }

        return computeStats();
    }

    boolean computeStats() {

        Measurement m0 = buffer[0];
        Measurement m1 = ( bufferSize == 1 ) ? null : buffer[1];

        // With a single fix there is nothing to compare, so no split is reported.
        if ( m1 == null ) return false;

        double x0 = m0.xyz[0], y0 = m0.xyz[1];
        double x1 = m1.xyz[0], y1 = m1.xyz[1];

        double distance = Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) );
        // Timestamps are in milliseconds, so the difference is turned into seconds.
        double time = (float)( m0.ts - m1.ts ) / 1000.0f ;

        if (time > splitInterval || distance > splitDistance) {
            return true;
        }

        // Metres per second times 3.6 gives km/h: 50 m in 10 s is 5 m/s, or 18 km/h.
        double speed = 3.6 * distance / time;
        double bearing = Math.toDegrees(Math.atan2(y0 - y1, x0 - x1));

        Double alt = m0.ele;

        // update stats
        buffer[0].speed = speed;
        buffer[0].bearing = bearing;

        stats.cumDistance += distance;
        stats.cumTime += time;

        if ( alt != null ) {
            stats.maxAltitude = Math.max(stats.maxAltitude, alt);
            stats.minAltitude = Math.min(stats.minAltitude, alt);
        }

        // smooth velocity by averaging

        double w = 1.0/bufferSize;
        stats.speed = 0;
        stats.bearing = 0;
        double sinSum = 0, cosSum = 0;

        // Bearings are averaged as unit vectors, so 350° and 10° average to 0° rather than 180°.
        for( int i=0 ; i<bufferSize ; i++ ) {
            stats.speed += buffer[i].speed*w;
            sinSum += Math.sin(Math.toRadians(buffer[i].bearing))*w;
            cosSum += Math.cos(Math.toRadians(buffer[i].bearing))*w;
        }
        stats.bearing = Math.toDegrees(Math.atan2(sinSum, cosSum));


        // altitude smoothing
        if ( prevAlt == null ) prevAlt = m0.maAlt;

        // A dead band of 10: from a reference of 100, a smoothed 108 changes nothing, while 112
        // adds 12 to the gain and becomes the new reference.
        if ( m0.maAlt != null && prevAlt != null ) {
            if ( Math.abs(m0.maAlt - prevAlt) > 10 ) {
                if ( m0.maAlt > prevAlt ) stats.elevationGain += (m0.maAlt - prevAlt);
                else stats.elevationLoss += (prevAlt - m0.maAlt);

                prevAlt = m0.maAlt;
            }
        }

        return false;
    }

    public Stats getStats() { return stats; }

    /**
     * Later updates accumulate into the given object, for example a Stats restored from a Parcel.
     */
    public void setStats(Stats data) { stats = data; }
}
