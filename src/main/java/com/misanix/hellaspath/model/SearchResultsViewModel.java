/*
 * Exposes search results as LiveData. Each query starts a new thread that runs the engine into a
 * fresh list, stamps every result with the query text, and posts the list to observers. A null
 * query posts nothing.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;

public class SearchResultsViewModel extends AndroidViewModel {

    private final SearchResultsLiveData data;

    public void query(final String q, final SearchEngine engine, final SearchPreferences prefs ) {
        data.query(q, engine, prefs);
    }

    public class SearchResultsLiveData extends LiveData<ArrayList<SearchResult>> {

        Context context;

        public SearchResultsLiveData(Context context){
            this.context = context;
        }

        /**
         * synchronized covers only starting the thread. The searches themselves run concurrently,
         * each posts when it finishes, and the last one to finish sets the value.
         */
        public synchronized void query(final String q, final SearchEngine engine, final SearchPreferences prefs){

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if ( q != null ) {
                        ArrayList<SearchResult> rs = new ArrayList<>();
                        engine.query(rs, q, prefs);
                        // Tags each result with its query so observers can tell which search
                        // produced it.
                        for ( SearchResult r: rs ) r.query = q;
                        // postValue is needed because this runs off the main thread.
                        postValue(rs);
                    }
                }
            });

            thread.start();

        }
    }

    public SearchResultsViewModel(@NonNull Application application) {
        super(application);

        data = new SearchResultsLiveData(application);
    }

    public LiveData<ArrayList<SearchResult>> getData() {
        return data;
    }
}
