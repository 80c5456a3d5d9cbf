/*
 * Polls the server every 30 seconds for the latest positions in the groups whose ids are stored in
 * preferences, and passes each list to the callback on the scheduler's single background thread.
 * connect starts the job at once, disconnect cancels it, and onDestroy also disconnects.
 */
package com.misanix.hellaspath.live;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GroupLocationListener {

    private static final String TAG = GroupLocationListener.class.getSimpleName();

    Callback callback ;

    SharedPreferences prefs;

    AuthenticationManager authenticationManager ;

    ScheduledFuture<?> jobHandle ;

    final ScheduledExecutorService scheduler ;


    public interface Callback {
        void onPublicLocationReceived(String group, LiveTrackingMessage msg);
        void onGroupLocationReceived(List<LiveTrackingMessage> msg);
    }

    public GroupLocationListener(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx) ;

        scheduler = Executors.newScheduledThreadPool(1);

        authenticationManager = AuthenticationManager.getInstance(ctx);
    }

    public void connect(Callback callback) {

        // With a fixed delay, the 30 seconds count from the end of each fetch, so a slow request
        // delays the next one instead of overlapping it. An exception thrown from run stops all
        // later runs.
        jobHandle = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // With no stored set, an empty set is passed to the fetch.
                Set<String> ids = prefs.getStringSet(GroupLocationBroadcastingService.KEY_BROADCASTING_GROUPS, new HashSet<>());
                List<LiveTrackingMessage> locations = authenticationManager.fetchGroupLocations(ids);
                callback.onGroupLocationReceived(locations);
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    public void disconnect() {
        // cancel(true) also interrupts a fetch that is in progress, and the null check covers
        // disconnecting before connect was ever called.
        if (jobHandle != null)
            jobHandle.cancel(true);
    }


    public void onDestroy() {
        callback = null ;
        disconnect();
    }

}
