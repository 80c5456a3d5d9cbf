package com.misanix.hellaspath.live;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.model.UserLocationMsg;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls the server every 30 s for locations of the topics the user follows.
 */
public class PublicLocationListener {


    public static final String KEY_FOLLOW_TOPICS = "follow_topics" ;

    private static final String TAG = PublicLocationListener.class.getSimpleName() ;

    SharedPreferences prefs ;

    ScheduledExecutorService scheduler;

    ScheduledFuture<?> jobHandle ;
    Callback callback ;

    AuthenticationManager authenticationManager ;


    public interface Callback {
        void onPublicLocationReceived(List<UserLocationMsg> locs) ; // called when new public locations are received from the public broadcasters that the user follows
    }

    public PublicLocationListener(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A single thread, so two polls never run at once.
        scheduler = Executors.newScheduledThreadPool(1);
        authenticationManager = AuthenticationManager.getInstance(context);
    }

    public void connect(Callback callback){
        // Cancels any earlier job first, so repeated connect calls leave one polling job.
        disconnect();
        // onDestroy() (called from the owner's onPause) shuts the scheduler down; a resume starts a new one.
        if ( scheduler.isShutdown() )
            scheduler = Executors.newScheduledThreadPool(1);

        // The first poll runs immediately. Each later poll starts 30 s after the previous one
        // finishes, so a slow fetch stretches the interval.
        jobHandle = scheduler.scheduleWithFixedDelay(new Runnable(){
            @Override
            public void run() {
                // Catching everything matters: an exception escaping run would cancel all later
                // runs of the scheduled job.
                try {
                    // poll location updates from the server
                    // request the set of subscribed topics from preferences
                    Set<String> topics = prefs.getStringSet(KEY_FOLLOW_TOPICS, new HashSet<String>()) ;
                    // request data from server
                    List<UserLocationMsg> locations = authenticationManager.fetchPublicLocations(topics) ;
                    callback.onPublicLocationReceived(locations);
                } catch ( Exception e ){
                    e.printStackTrace();
                }

            } }, 0, 30, TimeUnit.SECONDS);
    }

    public void disconnect(){
        if ( jobHandle != null ){
            // cancel(true) also interrupts a fetch already in progress. The scheduler thread
            // itself is kept.
            jobHandle.cancel(true) ;
        }
    }


    public void onDestroy() {
        callback = null ;
        disconnect(); // stop subscription
        scheduler.shutdownNow();
    }
}
