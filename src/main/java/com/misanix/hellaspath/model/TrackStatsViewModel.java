/*
 * Exposes the statistics of one stored track as LiveData. compute starts a background thread that
 * reads the track's points from TrackLogDatabase and derives duration, length, start and stop
 * times, ascent, descent, elevation range and a profile through the Track helpers. It then
 * publishes the result with postValue, so observers receive it on the main thread.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;

public class TrackStatsViewModel extends AndroidViewModel {

    private final TrackStatsLiveData data;

    public TrackStatsViewModel(Application application) {
        super(application);
        data = new TrackStatsLiveData(application);
    }


    public void compute(long trackId) {
        data.compute(trackId);
    }

    public LiveData<TrackStatistics> getData() {
        return data;
    }


    public class TrackStatsLiveData extends LiveData<TrackStatistics> {


        Context context;
        TrackLogDatabase db;

        public TrackStatsLiveData(Context context) {
            this.context = context;
            this.db = TrackLogDatabase.getInstance(context);
        }

        public void compute(long trackId) {

            // Each call starts its own thread, and each one posts its result when it finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TrackPoint> points = db.getTrackPoints(trackId);

                    TrackStatistics stats = new TrackStatistics();
                    // A missing or empty track posts nothing, so observers keep the value they
                    // last received.
                    if ( points != null && !points.isEmpty() ) {
                        stats.duration = Track.computeDuration(points);
                        stats.length = Track.computeLength(points);

                        TrackPoint start = points.get(0);

                        // Start and stop dates keep TrackStatistics' defaults when the end points
                        // carry no time.
                        if (start.hasTime())
                            stats.startDate = start.ts;

                        TrackPoint stop = points.get(points.size() - 1);

                        if (stop.hasTime())
                            stats.stopDate = stop.ts;

                        Double[] ascendDescend = Track.getAscendDescend(points);
                        stats.ascend = ascendDescend[0];
                        stats.descend = ascendDescend[1];
                        Double[] minmax = Track.getMinMaxElevation(points);
                        stats.minAlt = minmax[0];
                        stats.maxAlt = minmax[1];

                        Track.generateProfile(stats.profile, points);

                        postValue(stats);
                    }
                }
            }).start();

        }

    }
}
