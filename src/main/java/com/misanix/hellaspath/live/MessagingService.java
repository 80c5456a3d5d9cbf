/*
 * Receives Firebase Cloud Messaging pushes and routes them by payload. Data messages whose "type"
 * is "location" are inserted into the local user-locations database, and "stop_broadcast" messages
 * are deleted from it. Both run on the app executor, and the message id is then posted through the
 * NotificationMsg singleton's LiveData so UI observers can react to the change. Notification
 * messages with a body are shown as a system notification on a "Default" channel. New registration
 * tokens are saved to default shared preferences under "fcm_token".
 */
package com.misanix.hellaspath.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.UserLocationsDatabase;

import java.util.Map;
import java.util.Objects;

public class MessagingService extends FirebaseMessagingService {

    private static final String KEY_FCM_TOKEN = "fcm_token";

    /**
     * Both fields are built from the application context when the service object is constructed,
     * so Application.getContext() must already be available by then.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
    UserLocationsDatabase locationsDb = new UserLocationsDatabase(Application.getContext());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("messaging", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {

            Map<String, String> data = remoteMessage.getData();

            // Objects.equals tolerates a missing "type" key: a null type matches neither branch,
            // and the message is silently ignored.
            if ( Objects.equals(data.get("type"), "location") ) {
                // data type is 'location'. Save this location to our DB
                Application.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("messaging", "Message data payload: " + remoteMessage.getData());

                        // The whole payload map is handed over, so the database code decides which
                        // keys it reads.
                        locationsDb.insertLocation(data);

                        // Only the message id is posted, not the payload; observers get a signal
                        // and read the stored locations themselves.
                        NotificationMsg.getInstance().sendMsg(remoteMessage.getMessageId());

                    }
                });
            }
            else if (Objects.equals(data.get("type"), "stop_broadcast")) {
                // request to remove location from db
                Application.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("messaging", "Message data payload: " + remoteMessage.getData());

                        // Removal is also keyed off the raw payload map, mirroring the insert path
                        // above.
                        locationsDb.deleteLocation(data);
                        NotificationMsg.getInstance().sendMsg(remoteMessage.getMessageId());
                    }
                });

            }
        } else if (remoteMessage.getNotification() != null) {
            Log.d("messaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            if (remoteMessage.getNotification().getBody() != null) {
                // This branch is reached only when the data map is empty, so this lookup logs
                // null.
                Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));

                // The channel id "Default" must match the channel created below on API 26 and
                // later, or the notification is not shown there.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "Default")
                        .setSmallIcon(R.drawable.ic_hellaspath_nc)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from API 26. Creating the channel on every message is
                // harmless because the platform keeps an existing channel with the same id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    manager.createNotificationChannel(notificationChannel);
                }
                // The fixed id 0 means each new notification replaces the previous one instead of
                // stacking.
                manager.notify(0, notification.build());
            }
        }
    }

    /**
     * Called when the FCM registration token is updated. The new token is stored in the preferences.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // apply() writes asynchronously, so the token is visible in memory at once but may reach
        // disk later.
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply();
        Log.i( "Refreshed token: " , token);
    }

    /**
     * Process-wide relay that carries message ids from executor threads to UI observers through
     * one shared LiveData.
     */
    public static class NotificationMsg {
        private static NotificationMsg instance;
        private MutableLiveData<String> newMsg;

        private NotificationMsg() {
            newMsg = new MutableLiveData<>();
        }

        /**
         * Creates the single instance lazily on first use; the service and every observer share
         * the same LiveData.
         */
        public static NotificationMsg getInstance() {
            if (instance == null)
                instance = new NotificationMsg();
            return instance;
        }

        public LiveData<String> getNewMsg() {
            return newMsg;
        }

        public void sendMsg(String msg){
            // postValue hands the value to the main thread, so it can be called from worker
            // threads. If several posts happen before dispatch, observers receive only the latest
            // id.
            newMsg.postValue(msg);
        }
    }

}
