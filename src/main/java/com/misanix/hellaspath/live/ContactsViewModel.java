/*
 * ViewModel that exposes the contact list fetched from AuthenticationManager as LiveData. Nothing
 * is fetched until load() is called. Each call starts a new thread that runs getContacts and posts
 * the result, which observers then receive on the main thread. It also exposes a Boolean LiveData
 * for add-contact results.
 */
package com.misanix.hellaspath.live;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import java.util.List;

public class ContactsViewModel extends AndroidViewModel {

    private final ContactListLiveData data ;
    private final LiveData<Boolean> contactAddResult ;
    SharedPreferences prefs ;
    AuthenticationManager authenticationManager ;

    public ContactsViewModel(@NonNull Application application) {
        super(application);
        // The LiveData is created before authenticationManager is assigned. This works because
        // reload reads that field only when load runs, after construction.
        data = new ContactListLiveData(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application) ;
        authenticationManager = AuthenticationManager.getInstance(application) ;
        contactAddResult = new MutableLiveData<>() ;
    }




    public LiveData<List<AuthenticationManager.Contact>> getData() {
        return data ;
    }

    public LiveData<Boolean> getAddContactsResult() { return contactAddResult ; }

    /**
     * Inner, non-static class so that reload can use the enclosing ViewModel's
     * authenticationManager.
     */
    public class ContactListLiveData extends LiveData<List<AuthenticationManager.Contact>> {

        Context context ;

        public ContactListLiveData(Context context) {
            this.context = context ;
        }

        private List<AuthenticationManager.Contact> reload()  {
            return authenticationManager.getContacts();
        }


        /**
         * Each call starts its own thread. If calls overlap, whichever result is posted last
         * becomes the value.
         */
        private void load() {

            new Thread(new Runnable(){
                @Override
                public void run() {
                    postValue(reload());
                }
            }).start();
        }
    }


    public void load() {
        data.load();
    }


}
