/*
 * Exposes a LiveData list of DownloadableFile entries: query() runs
 * UpdatesDownloader.fetchUpdates() on a new background thread and posts the list to observers of
 * getData().
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;

public class FetchUpdatesViewModelOld extends AndroidViewModel {

    public class PendingUpdatesLiveData extends LiveData<ArrayList<DownloadableFile>> {


        UpdatesDownloader downloader;

        public PendingUpdatesLiveData(Context s) {
            super();
            // The downloader reads its preferences and the startup.xml resources here, once for
            // each view model.
            downloader = new UpdatesDownloader(s);
        }

        public void query() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // fetchUpdates never returns null, so a failed check reaches observers as an
                    // empty list.
                    postValue(downloader.fetchUpdates());
                }
            }).start();
        }
    }


    private final PendingUpdatesLiveData data;

    public FetchUpdatesViewModelOld(Application application) {
        super(application);
        data = new PendingUpdatesLiveData(application) ;
    }

    public LiveData<ArrayList<DownloadableFile>> getData() { return data ; }

    public void query() { data.query(); }

}
