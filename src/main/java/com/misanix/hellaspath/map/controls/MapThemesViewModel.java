/*
 * Keeps the installed map themes as LiveData in a view model, so the list outlives configuration
 * changes. Each load() call starts a new thread that asks ThemeManager for the list and publishes
 * it with postValue, which hands the value to observers on the main thread. If calls overlap, each
 * one posts its own list, and the last post is the one that remains.
 */
package com.misanix.hellaspath.map.controls;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.storage.ThemeManager;

import java.util.List;

public class MapThemesViewModel extends AndroidViewModel {

    private final MapThemesViewModel.MapThemesLiveData data ;

    public class MapThemesLiveData extends LiveData<List<InstalledMapTheme>> {
        /**
         * Holds the Application passed in by the view model rather than an activity context.
         */
        Context context ;
        ThemeManager themeManager ;

        public MapThemesLiveData(Context context) {
            this.context = context ;
            themeManager = ThemeManager.getInstance() ;

        }

        public void load() {

            final Context fcontext = context ;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<InstalledMapTheme> themes = themeManager.getInstalled(fcontext);

                    postValue(themes);
                }
            });

            thread.start();
        }

    }

    public MapThemesViewModel(Application application) {
        super(application);
        data = new MapThemesViewModel.MapThemesLiveData(application);
    }

    public void load() {
        data.load();
    }

    public LiveData<List<InstalledMapTheme>> getData() {
        return data ;
    }

}
