/*
 * Supplies the members of one group as LiveData, loading them from AuthenticationManager on a new
 * thread for each load call, with the group id passed through. If loads for different groups
 * overlap, observers end up with the list from whichever thread finishes last.
 */
package com.misanix.hellaspath.live;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import java.util.List;

public class GroupMembersViewModel extends AndroidViewModel {
    private final GroupMembersLiveData data ;

    SharedPreferences prefs;
    AuthenticationManager authenticationManager;

    public GroupMembersViewModel(Application app) {
        super(app);

        data = new GroupMembersLiveData(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);

        authenticationManager = AuthenticationManager.getInstance(app);
    }

    public LiveData<List<AuthenticationManager.GroupMember>> getData()
    {
        return data;
    }

    public void load(long id) {
        data.load(id);
    }

    public class GroupMembersLiveData extends LiveData<List<AuthenticationManager.GroupMember>> {

        Context context ;

        public GroupMembersLiveData(Context context) {
            this.context = context;
        }

        private List<AuthenticationManager.GroupMember> reload(long id) {
            return authenticationManager.getGroupMembers(id);
        }

        /**
         * The id parameter is effectively final, so the Runnable can capture it. postValue hands
         * the result to the main thread for observers.
         */
        private void load(long id) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    postValue(reload(id));
                }
            }).start();

        }
    }
}
