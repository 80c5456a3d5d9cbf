/*
 * Computes a track's statistics on a background thread and publishes them through LiveData. The
 * view model owns a single live-data object built with the application context, and compute simply
 * forwards to it. That object reads the track's points from the database on a new thread, fills a
 * TrackStatistics, and posts it to the main looper for setValue. lastTrackId is shared between the
 * caller and the posted result, so results for a track that is no longer the latest request are
 * dropped.
 */
package com.misanix.hellaspath.map.features;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;

public class TrackStatsViewModel extends AndroidViewModel {

    public class TrackStatsLiveData extends LiveData<TrackStatistics> {

        TrackLogDatabase db;
        Context context;
        /**
         * -1 marks that nothing has been requested yet; the value is written by compute and read
         * by the posted result.
         */
        long lastTrackId = -1;

        public TrackStatsLiveData(Context context ){
            this.context = context;
            db = TrackLogDatabase.getInstance(context);
        }

        public void compute(long trackId){

            // Only a finished value for the same track is reused; while a computation for that id
            // is still running the value is null, so another thread is started.
            if (trackId == lastTrackId && getValue() != null )
                return;

            lastTrackId = trackId;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TrackPoint> pts = db.getTrackPoints(trackId);
                    // With no points no value is ever set, so observers keep whatever they showed
                    // before.
                    if (pts == null || pts.isEmpty()) return;

                    TrackStatistics stats = new TrackStatistics();

                    stats.duration = Track.computeDuration(pts);
                    stats.length = Track.computeLength(pts);

                    TrackPoint start = pts.get(0);
                    if ( start.hasTime() )
                        stats.startDate = start.ts;

                    TrackPoint end = pts.get(pts.size()-1);
                    if ( end.hasTime() )
                        stats.stopDate = end.ts;

                    Double[] ad = Track.getAscendDescend(pts);
                    // Index 0 is the ascent and index 1 the descent; the same layout holds for min
                    // and max elevation below.
                    stats.ascend = ad[0]; stats.descend = ad[1];

                    Double[] minMax = Track.getMinMaxElevation(pts);
                    stats.minAlt = minMax[0]; stats.maxAlt = minMax[1];

                    Track.generateProfile(stats.profile, pts);
                    stats.profile.pts = pts;

                    // The result is handed to the main thread, where setValue is allowed, and
                    // is kept only if it is still for the latest requested track.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (trackId == lastTrackId)
                                setValue(stats);
                        }
                    });

                }
            }).start();

        }

    }

    private final TrackStatsLiveData data;

    public TrackStatsViewModel(@NonNull Application application) {
        super(application);
        // The application context is passed so the live data never holds an activity.
        data = new TrackStatsLiveData(application);
    }

    public LiveData<TrackStatistics> getData() { return data; }

    public void compute(long id) {
        data.compute(id);
    }


}
