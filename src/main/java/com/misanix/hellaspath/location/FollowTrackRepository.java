/*
 * Keeps the latest follow-track Measurements in one lazily created, process-wide instance and
 * exposes them as read-only LiveData.
 */
package com.misanix.hellaspath.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.utils.Navigator.Measurements;

/**
 * Repository for follow track measurements
 */

public class FollowTrackRepository {

    private static FollowTrackRepository instance;

    /**
     * synchronized prevents two threads from each creating an instance on first access.
     */
    public static synchronized FollowTrackRepository getInstance() {
        if (instance == null) {
            instance = new FollowTrackRepository();
        }
        return instance;
    }


    private final MutableLiveData<Measurements> measurements = new MutableLiveData<>();

    public void updateMeasurements(Measurements m) {
        // postValue may be called from any thread and delivers on the main thread; if several
        // posts arrive before delivery, observers receive only the last one.
        measurements.postValue(m);
    }

    public LiveData<Measurements> getMeasurements() {
        return measurements;
    }

}
