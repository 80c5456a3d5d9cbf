/*
 * Gives the UI the navigation measurements LiveData held by the shared NavigationRepository
 * singleton, which it fetches once at construction and passes through as is.
 */
package com.misanix.hellaspath.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.misanix.hellaspath.utils.Navigator;

public class NavigationViewModel extends ViewModel {
    private final NavigationRepository repository;

    public NavigationViewModel() {
        repository = NavigationRepository.getInstance();
    }

    public LiveData<Navigator.Measurements> getMeasurements() {
        return repository.getMeasurements();
    }
}
