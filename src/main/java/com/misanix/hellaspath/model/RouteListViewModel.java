/*
 * Loads the routes of one mountain id from RouteDatabase on a background thread and publishes the
 * list as LiveData. load may be called repeatedly. Each call starts its own thread and posts its
 * result, so observers end up with whichever list was posted last.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class RouteListViewModel extends AndroidViewModel {


    private final RouteListLiveData data;

    public RouteListViewModel(Application application) {
        super(application);
        data = new RouteListLiveData(application);
    }

    public void load(long mnt_id) { this.data.load(mnt_id) ;}

    public LiveData<List<RouteInfo>> getData() {
        return data;

    }

    public static class RouteListLiveData extends LiveData<List<RouteInfo>> {

        Context context;
        RouteDatabase db ;

        private RouteListLiveData(Context context) {
            this.context = context;
            db = RouteDatabase.getInstance(context);
        }

        private List<RouteInfo> reload(long mnt_id) {

            return db.readRoutesOfMountain(mnt_id);
        }

        private void load(long mnt_id) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // postValue is used because this runs off the main thread.
                    postValue(reload(mnt_id));

                }

            }).start();

        }

    }
}
