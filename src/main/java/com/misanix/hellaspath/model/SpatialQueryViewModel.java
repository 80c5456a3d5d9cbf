/*
 * Exposes spatial query results as LiveData. loadData launches a SpatialQueryTask with the
 * LiveData itself as listener, so finished results are posted to observers. setResults replaces
 * the list with a single result, and clearData posts an empty list. All three go through
 * postValue, so whichever value is posted last is what observers see.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

public class SpatialQueryViewModel extends AndroidViewModel {

    private final SpatialQueryLiveData data;

    public void loadData(SpatialQueryParams params) {
        data.loadData(params);
    }

    public void clearData() {
        data.clear();
    }


    public void setResults(SpatialQueryResult result) {
        data.setResult(result);
    }

    public class SpatialQueryLiveData extends LiveData<List<SpatialQueryResult>>  implements SpatialQueryTask.Listener {

        Context context;

        public SpatialQueryLiveData(Context context){
            super();
            this.context = context;
        }

        /**
         * A new task runs for each call, and every task that finishes posts its results.
         */
        private void loadData(SpatialQueryParams params){
            SpatialQueryTask task = new SpatialQueryTask(context);
            task.setListener(this);
            task.execute(params);
        }

        @Override
        public void setResults(List<SpatialQueryResult> results) {
            postValue(results);
        }

        public void setResult(SpatialQueryResult result) {
            List<SpatialQueryResult> results = new ArrayList<>();
            results.add(result);
            postValue(results);
        }

        public void clear() {
            postValue(new ArrayList<SpatialQueryResult>());
        }
    }

    public SpatialQueryViewModel(@NonNull Application application) {
        super(application);

        data = new SpatialQueryLiveData(application);
    }

    public LiveData<List<SpatialQueryResult>> getData() {
        return data;
    }
}
