/*
 * Exposes to the UI the navigation measurements LiveData held by the shared FollowTrackRepository,
 * which the tracking service updates on each fix.
 */
package com.misanix.hellaspath.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.misanix.hellaspath.utils.Navigator;

public class FollowTrackViewModel extends ViewModel {

    final private FollowTrackRepository repository = FollowTrackRepository.getInstance();

    public LiveData<Navigator.Measurements> getMeasurements() {
        return repository.getMeasurements();
    }

}
