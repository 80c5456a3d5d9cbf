/*
 * Loads a WMS server's capabilities document off the main thread and publishes the parsed result
 * through LiveData. The view model owns one TaskLiveData; callers observe getResult and start a
 * download with fetch. Each fetch runs on its own new thread, so overlapping calls are not ordered
 * and the one that finishes last decides the value.
 */
package com.misanix.hellaspath.map.layers;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchWMSCapabilitiesModel extends AndroidViewModel {

    private final TaskLiveData data;

    public FetchWMSCapabilitiesModel(@NonNull Application application) {
        super(application);

        data = new TaskLiveData(application);
    }

    public LiveData<WMSCapabilities> getResult(){
        return data;
    }

    /**
     * Each call starts a fresh download; nothing is cancelled or reused.
     */
    public void fetch(URL url) { data.fetchCapabilities(url); }


    static public class TaskLiveData extends LiveData<WMSCapabilities> {

        Context context;

        public TaskLiveData(Context context) {
            this.context = context;
        }


        private void fetchCapabilities(URL url){

            // A plain thread does the network request, since it may not run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    InputStream inputStream = null;
                    try {
                        WMSCapabilities caps = new WMSCapabilities();

                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        caps.parse(inputStream);

                        // postValue hands the result to the main thread, where observers receive
                        // it.
                        postValue(caps);
                    }
                    catch ( Exception e ) { e.printStackTrace(); postValue(null);}
                    finally {
                        // The stream is closed whether parsing succeeded or not, and a failure to
                        // close is ignored. Any failure in connecting or parsing posts null, so
                        // observers must treat null as a failed fetch.
                        try { if (inputStream != null) inputStream.close(); }
                        catch (IOException e) {}

                    }

                }
            }).start();
        }

    }
}
