/*
 * Keeps one process-wide LiveData of navigation measurements. updateMeasurements may be called
 * from any thread, because postValue delivers the value to observers on the main thread.
 */
package com.misanix.hellaspath.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.utils.Navigator;

public class NavigationRepository {
    private static NavigationRepository instance;
    private final MutableLiveData<Navigator.Measurements> measurements = new MutableLiveData<>();


    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized NavigationRepository getInstance() {

        if (instance == null) {
            instance = new NavigationRepository();
        }
        return instance;
    }

    public void updateMeasurements(Navigator.Measurements mx) { measurements.postValue(mx); }

    public LiveData<Navigator.Measurements> getMeasurements() {
        return measurements;
    }

}
