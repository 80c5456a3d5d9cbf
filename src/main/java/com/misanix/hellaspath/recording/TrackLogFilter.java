/*
 * Keeps the last five fixes in a shift buffer, newest at index 0, and turns each new fix into
 * running track statistics. update shifts the buffer, stores the fix, averages the known
 * elevations, then calls computeStats, which compares the newest fix with the one before it. A
 * step whose time gap exceeds splitInterval or whose length exceeds splitDistance makes
 * computeStats return true without counting it, so the caller can start a new segment. Otherwise
 * distance, time, speed, bearing, altitude extremes and gain or loss go into a Stats object, which
 * setStats can swap and which travels through a Parcel.
 */
package com.misanix.hellaspath.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackLogFilter {
    float splitInterval;
    float splitDistance;

    private final static String TAG = "TrackLogFilter";

    SharedPreferences prefs;

    private static class Measurement {
        double lat, lon;
        Double ele = null;
        double[] xyz;
        double bearing;
        double speed;
        double ts;
        Double maAlt;
    }

    private final static double ELEVATION_ERROR = 100; // tolerable elevation error (diff between successive elevation values )

    /**
     * Capacity of the shift buffer, and so the window for both the elevation average and the speed
     * and bearing mean.
     */
    private static int maxBufferSize = 5;

    /**
     * The Measurement objects are created once in the constructor and reused; update copies fields
     * between them rather than moving references.
     */
    private Measurement[] buffer = new Measurement[maxBufferSize];
    private int bufferSize = 0;

    Stats stats = new Stats();

    AltitudeProvider altitudeProvider ;

    /**
     * prevAlt is the averaged altitude at which gain or loss was last booked, and it serves as the
     * baseline for the next one.
     */
    private Double prevAlt, curAlt;

    public void setStats( Stats stats) {
        this.stats = stats;
    }

    /**
     * Raw elevation of the newest fix, null when that fix had none.
     */
    public Double currentElevation() { return buffer[0].ele; }

    public TrackLogFilter(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference is stored as a string and multiplied by 60: the default 0.5 gives 30, the
        // limit on dt in computeStats.
        splitInterval = 60* ParseUtils.parseFloat(prefs.getString("pref.location.split.interval", "0.5"), 0.5f);
        // The default 0.5 gives 500, the limit on the planar step length in xyz units.
        splitDistance = 1000 * ParseUtils.parseFloat(prefs.getString("pref.location.split.distance", "0.5"), 0.5f);

        altitudeProvider = AltitudeProvider.getInstance();

        for( int i=0 ; i<maxBufferSize ; i++)
            buffer[i] = new Measurement();

    }

    /**
     * Only the count is reset, so old Measurement contents stay but are ignored. The next update
     * then holds a single fix and returns false, and the first averaged altitude after that
     * becomes the new gain/loss baseline.
     */
    public void clear(boolean clearStats) {
        bufferSize = 0;
        curAlt = prevAlt = null;
        if ( clearStats ) stats.clear();
     }

    /**
     * Upper median of the non-null buffered elevations, or null if there are none: 3, 1, 2 sorts
     * to 1, 2, 3 and gives 2, and with four values the third is returned.
     */
    private Double medianElevation() {
        List<Double> vals = new ArrayList<>();

        for( int i=0; i<bufferSize ; i++ )
            if ( buffer[i].ele != null )
                vals.add(buffer[i].ele);

        if ( !vals.isEmpty() ) {
            Collections.sort(vals);
            return vals.get(vals.size()/2);
        }

        return null;
   }




    /**
     * Returns computeStats' split flag. The xyz array is kept by reference and up to five are held
     * at once, so the caller must pass a fresh array for each fix.
     */
    public boolean update(double ts, double xyz[], double lat, double lon, Double ele) {

        // shift elements on the right

        bufferSize = Math.min( bufferSize + 1, maxBufferSize );

        // Walks from the end so each slot is copied before its left neighbour overwrites it, and
        // the oldest content falls off. maAlt is not copied and stays with slot 0.
        for( int i=bufferSize -1 ; i>0 ; i--) {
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
        buffer[0].xyz = xyz;

        buffer[0].ele = ele;

        // Averages only the known elevations: with 100, null and 110 buffered, nele is 2 and maAlt
        // becomes 105. If none is known, maAlt keeps its earlier value.
        double averageElevation = 0.0;
        int nele = 0;
        for( int i=0; i<bufferSize ; i++ )
            if ( buffer[i].ele != null ) {
                averageElevation += buffer[i].ele;
                nele ++;
            }

        if ( nele > 0 ) {
            averageElevation /= nele;
            buffer[0].maAlt = averageElevation;
        }

        return computeStats();
    }

    /**
     * Returns false when only one fix is buffered or when the step was counted, and true when the
     * step is a split.
     */
    boolean computeStats() {
        Measurement m1 = buffer[0];
        Measurement m0 = ( bufferSize == 1 ) ? null : buffer[1];

        if ( m0 == null ) return false;

        // Only the first two xyz components are used, so distance and bearing are planar.
        double x1 = m1.xyz[0], y1 = m1.xyz[1], x0 = m0.xyz[0], y0 = m0.xyz[1];
        double dx = x1 - x0, dy = y1 - y0 ;

        double dist = Math.sqrt(dx*dx + dy*dy);
        // Speed is 3.6 × dist / dt: a step of 10 over a dt of 2 gives 18.
        double dt = (float)(m1.ts - m0.ts) / 1000;
        double speed = 3.6 * dist / dt;

        // Direction of the step measured from the +x axis toward +y, in degrees from -180 to 180.
        double angle = Math.toDegrees( Math.atan2( y1 - y0, x1 - x0 ) );

        // On a split the step's distance and time are not added, and the speed and bearing of slot
        // 0 are not set.
        if ( dt > splitInterval || dist > splitDistance ) {
            return true;
        }

        Double ele = m1.ele;

        buffer[0].speed = speed;
        buffer[0].bearing = angle;

        this.stats.cumDistance += dist;
        this.stats.cumTime += dt;

        if ( ele != null ){
            this.stats.maxAltitude = Math.max(this.stats.maxAltitude, ele) ;
            this.stats.minAltitude = Math.min(this.stats.minAltitude, ele) ;
       }

        // Mean over all buffered entries, with equal weights. Bearings are averaged as unit
        // vectors, so that values near +180 and -180 agree.
        double cw = 1.0/bufferSize;

        this.stats.speed = 0; this.stats.bearing = 0;
        double sinSum = 0, cosSum = 0;

        for( int i=0; i<bufferSize ; i++ ) {
            this.stats.speed += cw * buffer[i].speed;
            sinSum += cw * Math.sin(Math.toRadians(buffer[i].bearing));
            cosSum += cw * Math.cos(Math.toRadians(buffer[i].bearing));
        }
        this.stats.bearing = Math.toDegrees(Math.atan2(sinSum, cosSum));

        // The first averaged altitude after a clear becomes the baseline.
        if ( prevAlt == null )
            prevAlt = m1.maAlt;

        // Gain or loss is booked only when the average moves more than 10 from the baseline, and
        // the baseline then jumps to that value. From 100, an average of 105 adds nothing, and a
        // later 112 adds 12 to gain and becomes the baseline.
        if ( m1.maAlt != null && prevAlt != null )
        if ( Math.abs(m1.maAlt - prevAlt) > 10.0 ) {
            if ( m1.maAlt > prevAlt )
                this.stats.elevationGain += m1.maAlt - prevAlt;
            else
                this.stats.elevationLoss += prevAlt - m1.maAlt;

            prevAlt = m1.maAlt;
        }

        return false;
    }

    public Stats getStats() { return stats; }

    /*
     * Class to hold statistics about currently recorded track
     */
    public static class Stats implements Parcelable {

        public double cumDistance = 0;
        public double cumTime = 0;
        public double maxAltitude = 0.0;
        /**
         * minAltitude starts at 10000 so the first real elevation lowers it; maxAltitude starts at
         * 0, so negative elevations never raise it.
         */
        public double minAltitude = 10000;
        public double speed = 0 , bearing = 0;
        public double elevationGain = 0 , elevationLoss = 0 ;
        public double currentAltitude = 0;


        public Stats() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * requires changing the other.
         */
        public Stats(Parcel in) {
            cumDistance = in.readDouble();
            cumTime = in.readDouble();
            maxAltitude = in.readDouble();
            minAltitude = in.readDouble();
            speed = in.readDouble();
            bearing = in.readDouble();
            elevationGain = in.readDouble();
            elevationLoss = in.readDouble();
            currentAltitude = in.readDouble();
        }

        public void clear() {
            cumDistance = 0;
            cumTime = 0;
            maxAltitude = 0.0;
            minAltitude = 10000;
            speed = 0 ; bearing = 0;
            elevationGain = 0 ; elevationLoss = 0 ;
            currentAltitude = 0;
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public Stats createFromParcel(Parcel in) {
                return new Stats(in);
            }

            @Override
            public Stats[] newArray(int size) {
                return new Stats[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(cumDistance);
            dest.writeDouble(cumTime);
            dest.writeDouble(maxAltitude);
            dest.writeDouble(minAltitude);
            dest.writeDouble(speed);
            dest.writeDouble(bearing);
            dest.writeDouble(elevationGain);
            dest.writeDouble(elevationLoss);
            dest.writeDouble(currentAltitude);
        }
    }
}
