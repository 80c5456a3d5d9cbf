/*
 * Holds a LiveData of pending updates for the UI: query() runs UpdatesManager.checkUpdates() on a
 * new background thread, and postValue hands the result to observers of getData() on the main
 * thread.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.storage.UpdatesManager;

public class FetchUpdatesViewModel extends AndroidViewModel {

    public class PendingUpdatesLiveData extends LiveData<UpdatesManager.PendingUpdates> {

        UpdatesManager updatesManager;

        public PendingUpdatesLiveData(Context s) {
            super();
            updatesManager = UpdatesManager.getInstance(s);
        }

        public void query() {
            // Each call starts its own thread, so overlapping queries can finish in either order,
            // and observers keep whichever value is posted last.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postValue(updatesManager.checkUpdates());
                }
            }).start();
        }
    }


    private final PendingUpdatesLiveData data;

    public FetchUpdatesViewModel(Application application) {
        super(application);
        data = new PendingUpdatesLiveData(application) ;
    }

    public LiveData<UpdatesManager.PendingUpdates> getData() { return data ; }

    public void query() { data.query(); }

}
