/*
 * Holds the user's group list as LiveData for the UI, fetched from AuthenticationManager on a new
 * background thread each time load is called. The inner LiveData class uses the enclosing model's
 * authenticationManager, so it only exists inside a view model instance, and observers get each
 * list when the posted value reaches the main thread.
 */
package com.misanix.hellaspath.live;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import java.util.List;

public class GroupListViewModel extends AndroidViewModel {
    private final GroupListLiveData data ;

    SharedPreferences prefs;
    AuthenticationManager authenticationManager;

    private final LiveData<Boolean> groupAddResult;

    public GroupListViewModel(Application app) {
        super(app);

        data = new GroupListLiveData(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        authenticationManager = AuthenticationManager.getInstance(app);

        groupAddResult = new MutableLiveData<>();
    }

    public LiveData<List<AuthenticationManager.Group>> getData()
    {
        return data;
    }

    public LiveData<Boolean> getAddGroupResult() {
        return groupAddResult;
    }

    public void load() {
        data.load();
    }

    public class GroupListLiveData extends LiveData<List<AuthenticationManager.Group>> {

        Context context ;

        public GroupListLiveData(Context context) {
            this.context = context;
        }

        private List<AuthenticationManager.Group> reload() {
            return authenticationManager.getGroups();
        }

        /**
         * Each call starts its own thread. postValue is used instead of setValue because the
         * result arrives off the main thread, and when two posts land before the main thread runs,
         * only the later list is delivered.
         */
        private void load() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    postValue(reload());
                }
            }).start();

        }
    }

}
