package com.misanix.hellaspath;

import android.app.Notification;
import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.location.RecordingService;

public final /* synthetic */ class Application$$ExternalSyntheticApiModelOutline0 {
    /**
     * Each overload forwards its arguments unchanged to one constructor or call.
     */
    public static /* synthetic */ AudioFocusRequest.Builder m(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    /**
     * This overload has an empty body and does nothing.
     */
    public static /* synthetic */ void m() {
    }

    /**
     * Uses the three-argument startForeground with a service type, available only on newer API
     * levels.
     */
    public static /* synthetic */ void m(FollowTrackService followTrackService, int i, Notification notification, int i2) {
        followTrackService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ void m(NavigationService navigationService, int i, Notification notification, int i2) {
        navigationService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ void m(RecordingService recordingService, int i, Notification notification, int i2) {
        recordingService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
