/*
 * Drives the follow-a-track flow end to end under Robolectric. It saves a track in
 * TrackLogDatabase, opens that track's feature view in MapActivity and confirms NavigationDialog,
 * then builds FollowTrackService by hand from the intent the app started. Shadow GPS fixes are fed
 * in through the helpers shared with NavigateToPointTest. After each fix the test checks the
 * measurements FollowTrackRepository publishes, the notification under ALERT_ID and the text on
 * the navigation stats sheet. The main looper is idled after every step so that posted work has
 * run before anything is asserted.
 */
package com.misanix.hellaspath.location;

import static com.misanix.hellaspath.location.NavigateToPointTest.enableGps;
import static com.misanix.hellaspath.location.NavigateToPointTest.fix;
import static com.misanix.hellaspath.location.NavigateToPointTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.controls.NavigationDialog;
import com.misanix.hellaspath.map.features.NearestTrackResult;
import com.misanix.hellaspath.preferences.NavigationPreferences;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * "follow" on a saved track's feature view, NavigationDialog's OK, FollowTrackService fed by
 * shadow fixes: an off-track alert when the fix is far from the track, an arrival alert at its
 * end, progress on the stats sheet and its stop.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTrackTest {

    /**
     * The first test reads alerts only under this notification id, and alertText does the same, so
     * it has to match the id under which the follow service posts both the off-track and the
     * arrival alert.
     */
    private static final int ALERT_ID = 106;

    @Test
    public void followASavedTrackAlertsOffTrackAndArrival() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = enableGps(app);
        // Both alert preferences are committed before the activity and the service are built, so
        // that the service reads them when it starts.
        com.misanix.hellaspath.Application.prefs().edit()
                .putString(NavigationPreferences.KEY_NAV_DIVERGENCE_ALERT, "sound")
                .putString(NavigationPreferences.KEY_NAV_WPTS_ALERT, "sound").commit();

        TrackLogDatabase tracks = TrackLogDatabase.getInstance(app);
        // Eleven points run due north from 40.00 to 40.02 along longitude 22.30, one minute apart
        // and 10 m higher each time. The last argument grows by 222.4 m per point, the length of
        // 0.002 degrees of latitude, so the whole track is about 2224 m long.
        for (int i = 0; i <= 10; i++)
            tracks.addPoint(40.00 + i * 0.002, 22.30, 500.0 + i * 10, i * 60000L, 0, i * 222.4);
        tracks.saveTrackLog("Ridge", 0, true, true);
        // The test takes the first row of the query as the track it just saved under that name.
        long trackId = tracks.queryTracks("Ridge", null).get(0).id;

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The feature view is opened straight from a NearestTrackResult at the track's first
        // point, instead of through a tap on the map.
        map.showCurrentFeatureView(new NearestTrackResult(trackId, 40.00, 22.30));
        map.findViewById(R.id.track_feature_view).findViewById(R.id.track_follow_btn).performClick();
        idle();

        // join the track and follow it to its end
        AlertDialog dialog = (AlertDialog) navigationDialog(map).getDialog();
        ((RadioButton) dialog.findViewById(R.id.track_stop)).setChecked(true);
        // The radio button is checked before OK is pressed, so the dialog hands on the track_stop
        // choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Robolectric records started services but does not run them, so the intent is taken from
        // the shadow application and given to a ServiceController.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FollowTrackService.class.getName(), start.getComponent().getClassName());
        // Start id 1 is used here; the stop intent later in the test is delivered with start id 2
        // to the same controller.
        ServiceController<FollowTrackService> service = Robolectric.buildService(FollowTrackService.class, start).create().startCommand(0, 1);
        idle();
        assertTrue(FollowTrackService.isTrackingActive());
        View stats = map.findViewById(R.id.navigation_stats);
        assertEquals(View.VISIBLE, stats.getVisibility());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // This fix lies on the track. The track ends at 40.02, so the distance left is 0.015
        // degrees times about 111.2 km per degree, roughly 1668 m. No alert is expected on the
        // track.
        fix(lm, 1, 40.005, 22.30);
        assertNull(shadowOf(nm).getNotification(ALERT_ID));
        Navigator.Measurements m = FollowTrackRepository.getInstance().getMeasurements().getValue();
        assertEquals(1668, m.distanceToTarget, 20);
        // the stats sheet shows the progress
        assertEquals(Format.distanceShort(app, (float) m.distanceToTarget),
                ((TextView) stats.findViewById(R.id.distance_to_destination)).getText().toString());

        // half a kilometre east of the track
        fix(lm, 2, 40.005, 22.306);
        // Moving 0.006 degrees of longitude at latitude 40 is about 0.006 × 111.2 km × cos 40°,
        // which is roughly 511 m off the track. The same track_lost text must appear both in the
        // notification and in the stats sheet's msg view.
        assertEquals(app.getString(R.string.track_lost), alertText(nm));
        assertEquals(app.getString(R.string.track_lost), ((TextView) stats.findViewById(R.id.msg)).getText().toString());

        // This fix is exactly on the track's last point at 40.02, so the measurements report
        // arrival and the alert text changes.
        fix(lm, 3, 40.02, 22.30);
        assertTrue(FollowTrackRepository.getInstance().getMeasurements().getValue().destinationReached);
        assertEquals(app.getString(R.string.destination_reached), alertText(nm));

        stats.findViewById(R.id.stop_follow_btn).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();

        assertFalse(FollowTrackService.isTrackingActive());
        assertEquals(View.GONE, stats.getVisibility());
    }

    /**
     * A track of a single point has no line to follow. The fix 0.005 degrees north, about 556 m
     * away, must not count as arrival. Here the dialog is confirmed with its default choice and
     * the service is never stopped.
     */
    @Test
    public void followATrackOfOnePoint() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = enableGps(app);
        TrackLogDatabase tracks = TrackLogDatabase.getInstance(app);
        tracks.addPoint(40.00, 22.30, 500.0, 0L, 0, 0);
        tracks.saveTrackLog("Spring", 0, true, true);
        long trackId = tracks.queryTracks("Spring", null).get(0).id;

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.showCurrentFeatureView(new NearestTrackResult(trackId, 40.00, 22.30));
        map.findViewById(R.id.track_feature_view).findViewById(R.id.track_follow_btn).performClick();
        idle();
        ((AlertDialog) navigationDialog(map).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Robolectric.buildService(FollowTrackService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();

        fix(lm, 1, 40.005, 22.30);
        assertFalse(FollowTrackRepository.getInstance().getMeasurements().getValue().destinationReached);
    }

    /**
     * The first NavigationDialog among the activity's fragments is returned. If there is none, the
     * test fails with an AssertionError rather than a cast error.
     */
    private static DialogFragment navigationDialog(MapActivity map) {
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (f instanceof NavigationDialog) return (DialogFragment) f;
        throw new AssertionError("no NavigationDialog");
    }

    /**
     * A notification must already exist under ALERT_ID; if it is missing, n is null and the call
     * throws NullPointerException instead of failing an assertion.
     */
    private static String alertText(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(ALERT_ID);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
