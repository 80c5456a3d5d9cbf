/*
 * Runs search queries off the main thread and exposes their results as LiveData. query() starts a
 * background thread that asks the given engine for matches, stamps each match with the query text
 * and posts the list. A generation counter, guarded by the LiveData object's own lock, lets only
 * the most recent query publish its results.
 */
package com.misanix.hellaspath.search;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;

public class SearchResultsViewModel extends AndroidViewModel {

    private final SearchResultsLiveData data ;

    public SearchResultsViewModel(Application application) {
        super(application);

        this.data = new SearchResultsLiveData(application);
    }

    public LiveData<ArrayList<SearchResult>> getData() {
        return data;
    }

    public void query(String prefix, SearchEngine se, SearchPreferences prefs) {
        data.query(prefix, se, prefs);
    }

    public class SearchResultsLiveData extends LiveData<ArrayList<SearchResult>> {

        Context context;

        private int generation;

        public SearchResultsLiveData(Context context) {
            this.context = context;
        }


        public synchronized void query(final String prefix, final SearchEngine engine, final SearchPreferences prefs) {
            // For example, queries for "ab" and then "abc" get gen 1 and 2. If the "ab" thread
            // finishes later, generation is already 2, so its list is dropped.
            final int gen = ++generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null prefix still bumps the generation, which discards any pending result,
                    // but it posts nothing itself.
                    if (prefix != null) {
                        ArrayList<SearchResult> res = new ArrayList<>();
                        engine.query(res, prefix, prefs);
                        for(SearchResult r: res )
                            r.query = prefix;
                        // The check and postValue share the lock with query(), so a newer query
                        // cannot slip in between them. postValue is used because this runs off the
                        // main thread.
                        synchronized (SearchResultsLiveData.this) {
                            if (gen == generation)
                                postValue(res);
                        }
                    }
                    }
                }).start();
        }
    }

}
