/*
 * Exposes the installed map themes as LiveData that load() fills from ThemeManager on a background
 * thread, posting the list to observers on the main thread.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class MapThemesViewModel extends AndroidViewModel {

    /**
     * Created once with the application context, so the loader outlives any activity that observes
     * it.
     */
    private final MapThemesLiveData data  ;

    public MapThemesViewModel(Application application) {
        super(application);
        data = new MapThemesLiveData(application);
    }

    public void load() {
        data.load();
    }

    public LiveData<List<InstalledMapTheme>> getData()
    {
        return data;
    }

    public class MapThemesLiveData extends LiveData<List<InstalledMapTheme>>
    {
        Context context;
        ThemeManager themeManager;

        public MapThemesLiveData(Context ctx) {
            this.context = ctx ;
            themeManager = ThemeManager.getInstance();
        }

        /**
         * Each call starts a new thread; if several threads finish before delivery, postValue
         * passes on only the latest list.
         */
        public void load() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<InstalledMapTheme> themes = themeManager.getInstalled(context);
                    postValue(themes);
                }
            }).start();

        }

    }
}
