package com.misanix.hellaspath.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.utils.DownloadHelper;

import java.io.File;

/**
 * Fetches the updates list into updates.json in the app data folder, and refreshes the maps
 * catalogue (OfflineMapsManager.fetchOfflineMaps). A failed updates download ends the
 * work as failure, so WorkManager does not retry it.
 */
public class DownloadUpdatesWorker extends Worker {

    /**
     * Preference holding the updates list's URL.
     */
    public static final String KEY_UPDATES_URL = "pref.updates.url";
    private static final String UPDATES_URL = "https://updates.example/updates2.php";

    public DownloadUpdatesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Context context = getApplicationContext();

        boolean ok = DownloadHelper.downloadToFile(Application.prefs().getString(KEY_UPDATES_URL, UPDATES_URL), new File(Application.getDataFolder(context), "updates.json"));

        // The maps catalogue is refreshed alongside, so the map updates have a list to check.
        OfflineMapsManager.getInstance(context).fetchOfflineMaps();

        return ok ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }
}
