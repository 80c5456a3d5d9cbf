package com.misanix.hellaspath.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.DownloadHelper;

import java.io.File;

/**
 * Fetches the updates list into updates.json in the app data folder. A failed download ends the
 * work as failure, so WorkManager does not retry it.
 */
public class DownloadUpdatesWorker extends Worker {

    public DownloadUpdatesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Context context = getApplicationContext();

        boolean ok = DownloadHelper.downloadToFile("https://updates.example/updates2.php", new File(Application.getDataFolder(context), "updates.json"));

        return ok ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }
}
