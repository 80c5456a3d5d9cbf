/*
 * Gives UI components the recording statistics LiveData from the shared RecordingRepository, so
 * they observe what RecordingService publishes without contacting the service.
 */
package com.misanix.hellaspath.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.misanix.hellaspath.recording.TrackLogFilter;

public class RecordingViewModel extends ViewModel {
    private RecordingRepository repository ;

    public RecordingViewModel() {
        repository = RecordingRepository.getInstance() ;
    }

    public LiveData<TrackLogFilter.Stats> getStats() {
        return repository.getStats();
    }


}
