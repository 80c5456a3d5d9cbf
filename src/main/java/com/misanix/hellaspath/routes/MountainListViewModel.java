/*
 * Exposes the mountain list from the route database as LiveData. load reads the list on a new
 * background thread and posts it, so observers receive it on the main thread. Nothing is delivered
 * until load is called, and each call starts another thread.
 */
package com.misanix.hellaspath.routes;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.List;

public class MountainListViewModel extends AndroidViewModel {

    public static class MountainListLiveData extends LiveData<List<MountainInfo>> {

        RouteDatabase db;
        Context context;

        /**
         * Private, so only the enclosing view model creates it, using the application as context.
         */
        private MountainListLiveData(Context context) {
            this.context = context;
            db = RouteDatabase.getInstance(context);
        }

        private List<MountainInfo> reload() {
            return db.readMountains();
        }

        private void load() {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    postValue(reload());
                }
            }).start();
        }
    }


    private final MountainListLiveData data;

    public MountainListViewModel(Application app) {
        super(app);

        data = new MountainListLiveData(app);

    }

    public LiveData<List<MountainInfo>> getData() {
        return data;
    }

    public void load() { data.load(); }

}
