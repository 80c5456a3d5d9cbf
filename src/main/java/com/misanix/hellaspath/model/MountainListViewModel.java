/*
 * Exposes the mountain list read from RouteDatabase as LiveData; load() runs the database read on
 * a new thread and posts the result to observers.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class MountainListViewModel extends AndroidViewModel {

    private final MountainListLiveData data;

    public MountainListViewModel(Application application) {
        super(application);
        data = new MountainListLiveData(application);
    }

    public void load() {
        data.load();
    }

    public LiveData<List<MountainInfo>> getData() {
        return data ;
    }

    /**
     * Its constructor and load are private, so only the enclosing view model can create it and
     * trigger reads.
     */
    public static class MountainListLiveData extends LiveData<List<MountainInfo>> {

        RouteDatabase db ;
        Context context;

        private MountainListLiveData(Context ctx) {
            this.context = ctx ;
            db = RouteDatabase.getInstance(context);
        }

        private List<MountainInfo> reload() {
            return db.readMountains();
        }

        private void load() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // postValue is the thread-safe setter; nothing is posted until the read
                    // returns, and when loads overlap, observers get whichever list is posted
                    // last.
                    postValue(reload());
                }
            }).start();
        }
    }
}
