/*
 * Static helpers that wrap platform calls from newer Android API levels: an audio focus request
 * builder, a notification channel, and startForeground with an explicit foreground service type
 * for each of the three location services.
 */
package com.misanix.hellaspath;

import android.app.Notification;
import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.location.RecordingService;

public final class ApiCompat {
    /**
     * Each method forwards its arguments unchanged to one constructor or call.
     */
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * This method has an empty body and does nothing.
     */
    public static void noOp() {
    }

    /**
     * The four-argument startForeground exists only from API level 29 (Q); NavigationService
     * reaches its own version only behind that check.
     */
    public static void startForeground(FollowTrackService followTrackService, int id, Notification notification, int foregroundServiceType) {
        followTrackService.startForeground(id, notification, foregroundServiceType);
    }

    public static void startForeground(NavigationService navigationService, int id, Notification notification, int foregroundServiceType) {
        navigationService.startForeground(id, notification, foregroundServiceType);
    }

    public static void startForeground(RecordingService recordingService, int id, Notification notification, int foregroundServiceType) {
        recordingService.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * NotificationChannel exists from API level 26 (O); building one does not register it until it
     * is passed to NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
