/*
 * Shares the latest track statistics between the recording service and the UI through one
 * process-wide, lazily created instance.
 */
package com.misanix.hellaspath.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.recording.TrackLogFilter;

// Singleton holding the statistics of the current recording for observers
public class RecordingRepository {
    private static RecordingRepository instance;
    public static synchronized RecordingRepository getInstance() {
        if (instance == null)
            instance = new RecordingRepository();

        return instance;
    }

    private final MutableLiveData<TrackLogFilter.Stats> stats = new MutableLiveData<>();

    public LiveData<TrackLogFilter.Stats> getStats() {
        return stats;
    }

    public void setStats(TrackLogFilter.Stats stats) {
        // postValue lets the service publish from any thread; observers get the value later on the
        // main thread, and of several quick posts only the last is delivered.
        this.stats.postValue(stats);
    }
}
