/*
 * Loads the routes of one mountain away from the main thread and publishes them as LiveData. Each
 * call to load starts its own thread, which reads from the database and posts the list, and
 * observers receive it on the main thread. The LiveData object is created once in the constructor,
 * so observers of getData keep the same object across loads.
 */
package com.misanix.hellaspath.routes;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.List;

// View model that loads the routes of a mountain from the database

public class RouteListViewModel extends AndroidViewModel {

    public RouteListViewModel(Application application) {
        super(application);

        data = new RouteListLiveData(application);
    }

    private final RouteListLiveData data;

    public LiveData<List<RouteInfo>> getData() { return data; }

    public void load(long mountain_id) { data.load(mountain_id); }

    public static class RouteListLiveData extends LiveData<List<RouteInfo>> {


        private RouteListLiveData(Context context) { this.context = context; db = RouteDatabase.getInstance(context); }

        private void load(final long mnt_id) {

            // postValue is used rather than setValue because this code runs on a background
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    postValue(reload(mnt_id));
                }
            }).start();

        }

        private List<RouteInfo> reload(long mountain_id) {

            return db.readRoutesOfMountain(mountain_id);
        }


        RouteDatabase db ;
        Context context ;

    }



}
