/*
 * Runs an archive restore on a background thread and reports its progress as LiveData. The view
 * model passes restore(uri) on to its ProgressLiveData. That object opens the content URI, unzips
 * the stream into the app cache folder and posts Progress values as it goes: STARTED first,
 * IN_PROGRESS with byte counts on each unzip callback, then FINISHED or FAILED. Observers read
 * these through getProgress. Because postValue is used, several quick updates may be merged before
 * they reach the main thread.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RestoreModel extends AndroidViewModel {


    private static final String TAG = "RestoreModel";

    private final ProgressLiveData data;

    public RestoreModel(Application application) {
        super(application);
        data = new ProgressLiveData(application);
    }

    public void restore(Uri uri){
        data.restore(uri);
    }

    public LiveData<Progress> getProgress() {
        return data;

    }

    /**
     * Snapshot posted to observers. Each update creates a new instance, and its fields are filled
     * in before it is posted.
     */
    static public class Progress {

        public Progress(State state){
            this.state = state;
        }

        public String msg;
        public State state ;
        public long total;
        public long bytes;


    }

    public enum State { STARTED, IN_PROGRESS, FINISHED, FAILED };


    public class ProgressLiveData extends LiveData<Progress> {

        /**
         * Used both to open the URI through the content resolver and to reach the database
         * singletons.
         */
        Context context;

        public ProgressLiveData(Context context) {
            this.context = context;
        }

        boolean restoreTrackDatabase(File path){
            return TrackLogDatabase.getInstance(context).restore(path);
        }

        boolean restorePOIDatabase(File path){
            return UserPOIDatabase.getInstance(context).restore(path);
        }


        private void restore(Uri uri) {

            new Thread(new Runnable() {
                @Override
                public void run() {


                        try {

                            postValue(new Progress(State.STARTED));

                            InputStream input = context.getContentResolver().openInputStream(uri);
                            // When the resolver returns a null stream, the restore is reported as
                            // FAILED without an exception being thrown.
                            if (input != null) {

                                // The total is read once, before unzipping, from what available()
                                // reports. It is copied into every IN_PROGRESS update as the
                                // denominator for bytes.
                                final long length = input.available();

                                File cache = com.misanix.hellaspath.Application.getCacheFolder(context);

                                // Unzipping runs on this worker thread, so the callback also fires
                                // there; that is why postValue is used rather than setValue.
                                FileUtil.unzip(input, cache, new FileUtil.ProgressCallback() {
                                    @Override
                                    public void onProgress(long bytes) {
                                        Progress p = new Progress(State.IN_PROGRESS);
                                        p.bytes = bytes; p.total = length;
                                        postValue(p);
                                    }
                                });

                                input.close();

                                postValue(new Progress(State.FINISHED));
                            }
                            else
                                postValue(new Progress(State.FAILED));

                        } catch (IOException e) {
                            // An IOException from opening, unzipping or closing the stream ends
                            // the restore with FAILED.
                            postValue(new Progress(State.FAILED));
                        }

                    }

            }).start();

        }


    }


}
