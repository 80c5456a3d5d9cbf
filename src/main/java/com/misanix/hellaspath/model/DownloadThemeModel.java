/*
 * Exposes theme download progress to the UI as LiveData. load passes a download id and zip URI to
 * the ProgressLiveData, which starts a new thread for each call. Observers receive Progress values
 * carrying a message, byte counts and a state.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class DownloadThemeModel extends AndroidViewModel {


    public enum MapDownloadState { PENDING, IN_PROGRESS, DOWNLOADED };

    /**
     * One progress snapshot for the download named by downloadId: bytes done out of total, with a
     * state and a message.
     */
    public static class Progress {
        public String downloadId;
        public String msg;
        public long bytes, total;
        public MapDownloadState state;
    }

    private final ProgressLiveData data;

    public DownloadThemeModel(Application application) {
        super(application);
        data = new ProgressLiveData(application);
    }

    public void load(String downloadId, Uri zipUri) {
        data.load(downloadId, zipUri);
    }

    public LiveData<Progress> getProgress() {
        return data;
    }

    public class ProgressLiveData extends LiveData<Progress> {

        /**
         * Holds the Application passed in by the view model constructor, so it does not tie the
         * LiveData to an activity.
         */
        Context context;

        public ProgressLiveData(Context context) {
            this.context = context;
        }


        private void load(String downloadId, Uri uri) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();

        }
    }

}
