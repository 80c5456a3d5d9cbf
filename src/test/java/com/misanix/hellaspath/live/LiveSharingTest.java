/*
 * Runs the live-sharing flows end to end under Robolectric against an in-process LiveServer,
 * freshly started for each test with two users. The main test clicks through the screens and takes
 * the activities and services they start from Robolectric's shadows, then builds them by hand
 * because Robolectric launches neither. GPS fixes are injected through the shadow LocationManager,
 * and the pushes the server queues for a user are replayed into MessagingService. Both users share
 * the AuthenticationManager singleton, so the test logs out and in to switch identity, and
 * asynchronous work is awaited by waitFor, which polls while idling the main looper.
 */
package com.misanix.hellaspath.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.live.server.LiveServer;
import com.misanix.hellaspath.map.overlays.LiveTrackingPublicOverlay;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.storage.UserLocationsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import me.philio.pinentry.PinEntryView;

/**
 * Against the live-sharing stand-in, Alice signs in from MapActivity, adds Bob by his code,
 * broadcasts publicly and to her group; Bob follows her code and gets her group locations; Bob messages her; she stops.
 * Both users run in this one app, so "Bob's device" is the follow link, the pushes the server
 * keeps for Bob handed to MessagingService, and Bob signing in to send his message.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSharingTest {

    private static final String ALICE = "alice@example.org", ALICE_PW = "alps-2024";
    private static final String BOB = "bob@example.org", BOB_PW = "olympus";

    private Application app;
    private LiveServer server;
    private AuthenticationManager auth;
    /**
     * Ids the server returned from addUser; they select whose pushes to take and are checked
     * against the stored location's id.
     */
    private long aliceId, bobId;
    /**
     * Starts at the current time and advances by two minutes on each moveTo, so every simulated
     * fix is newer than the one before.
     */
    private long fixTime = System.currentTimeMillis();
    /**
     * Pre-incremented in deliver, so message ids start at 1 and stay unique across all deliveries
     * in one test.
     */
    private int messageId = 0;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LiveServer();
        aliceId = server.addUser(ALICE, ALICE_PW, "Alice");
        bobId = server.addUser(BOB, BOB_PW, "Bob");
        String url = server.start(0);

        // The server URL returned by start is stored under KEY_SERVER_URL, so every request the
        // app makes goes to this test's server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AuthenticationManager.KEY_SERVER_URL, url)
                .putBoolean("pref.location.gps.use_google", false)
                .commit();
        // Granted location permissions and an enabled GPS provider let the app's location requests
        // receive the fixes that moveTo simulates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The same singleton the app's screens and services use, so a login or logout here changes
        // what they see.
        auth = AuthenticationManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next setUp start a fresh one with new users.
        server.stop();
    }

    @Test
    public void shareFollowGroupMessageStop() throws Exception {
        // Bob's code, with which Alice adds him as a contact
        assertTrue(auth.login(BOB, BOB_PW));
        // Called while BOB is signed in, so the code is his; the logout then leaves the map
        // without a profile.
        String bobCode = auth.queryCode();
        auth.logout();

        // menu "share" without a profile opens LoginActivity; RESULT_OK opens ShareLocationActivity
        ActivityController<MapActivity> aliceMap = Robolectric.buildActivity(MapActivity.class).setup();
        Bundle share = new Bundle();
        share.putString("action", "share");
        // Posting a result with action "share" under the menu's request key has the same effect as
        // choosing "share" in the menu, without opening it.
        aliceMap.get().getSupportFragmentManager().setFragmentResult("navigation_menu_request", share);
        idle();
        // The intent is kept because receiveResult later needs it to route the login result back
        // to the map.
        ShadowActivity.IntentForResult loginRequest = shadowOf(aliceMap.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginRequest.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup().get();
        ((EditText) login.findViewById(R.id.user_email)).setText(ALICE);
        ((EditText) login.findViewById(R.id.user_password)).setText(ALICE_PW);
        login.findViewById(R.id.login_btn).performClick();
        // The login runs asynchronously; the test waits until the activity finishes itself, then
        // checks the result code and the profile.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Alice", auth.getProfile().userName);

        // Delivering RESULT_OK as LoginActivity's result makes the map start
        // ShareLocationActivity, which is the next started activity read below.
        shadowOf(aliceMap.get()).receiveResult(loginRequest.intent, Activity.RESULT_OK, null);
        idle();
        ActivityController<ShareLocationActivity> shareScreen =
                Robolectric.buildActivity(ShareLocationActivity.class, shadowOf(aliceMap.get()).getNextStartedActivity()).setup();

        // Alice adds Bob by his code: menu, her profile, the contacts tab, "add contact"
        aliceMap.get().findViewById(R.id.nav_menu_fab).performClick();
        idle();
        aliceMap.get().getSupportFragmentManager().findFragmentByTag("nm").requireView().findViewById(R.id.profile_layout).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(aliceMap.get()).getNextStartedActivity()).setup().get();
        aliceMap.pause().stop().destroy();
        ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        profile.findViewById(R.id.add_contact_btn).performClick();
        idle();
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PinEntryView) codeDialog.findViewById(R.id.code)).setText(bobCode);
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView contacts = profile.findViewById(R.id.contact_list);
        // The row appears only after the server accepts the code, and exactly one contact is
        // expected.
        waitFor(() -> contacts.getChildCount() == 1);
        assertEquals("Bob", ((TextView) contacts.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Alice's group (what her groups tab does)
        assertTrue(auth.addGroup("Hikers", "weekend walks"));
        // get(0) holds because the group just added is the user's only group, and
        // getContacts().get(0) is BOB, her only contact.
        long groupId = auth.getGroups().get(0).id;
        assertTrue(auth.addGroupMember(groupId, auth.getContacts().get(0).id));

        // public card: the toggle asks the server for a code, then starts the service
        BroadcastPublicActivity publicScreen = openCard(shareScreen.get(), R.id.share_location_public, BroadcastPublicActivity.class);
        publicScreen.findViewById(R.id.toggle_broadcast_btn).performClick();
        // The code reaches the preferences only after the server has answered the toggle's
        // request.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains(BroadcastPublicActivity.KEY_PUBLIC_CODE));
        String code = PreferenceManager.getDefaultSharedPreferences(app).getString(BroadcastPublicActivity.KEY_PUBLIC_CODE, null);
        // nextService skips any other queued start requests. The controller is kept so that the
        // stop intent later reaches this same service instance, with start id 2.
        ServiceController<PublicLocationBroadcastingService> publicService = Robolectric.buildService(
                PublicLocationBroadcastingService.class, nextService(PublicLocationBroadcastingService.class, "start_broadcasting"))
                .create().startCommand(0, 1);
        idle();
        publicScreen.findViewById(R.id.share_link_btn).performClick();
        // The share button starts a chooser; the wrapped send intent is its EXTRA_INTENT, and its
        // text must contain the public code.
        Intent sent = shadowOf(publicScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        moveTo(38.0, 23.7);
        // The wait ends only once the service has uploaded the fix and the server returns it for
        // the code.
        waitFor(() -> !auth.fetchPublicLocations(Collections.singleton(code)).isEmpty());

        // group card: choose "Hikers" in SelectGroupDialog and start
        BroadcastGroupActivity groupScreen = openCard(shareScreen.get(), R.id.share_location_group, BroadcastGroupActivity.class);
        groupScreen.findViewById(R.id.select_group_btn).performClick();
        idle();
        // The dialog is the group screen's only fragment, so get(0) is the group list; the single
        // row is "Hikers".
        RecyclerView groupList = groupScreen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.group_list);
        waitFor(() -> groupList.getChildCount() == 1);
        groupList.getChildAt(0).performClick();
        groupScreen.findViewById(R.id.toggle_broadcast_btn).performClick();
        ServiceController<GroupLocationBroadcastingService> groupService = Robolectric.buildService(
                GroupLocationBroadcastingService.class, nextService(GroupLocationBroadcastingService.class, "start_broadcasting"))
                .create().startCommand(0, 1);
        idle();
        // The indicators are checked after a pause and resume, once both services are running.
        shareScreen.pause().resume();
        assertEquals(View.VISIBLE, shareScreen.get().findViewById(R.id.public_broadcasting_indicator).getVisibility());
        assertEquals(View.VISIBLE, shareScreen.get().findViewById(R.id.group_broadcasting_indicator).getVisibility());

        moveTo(38.1, 23.8);
        // Group locations are queried by the group id rendered as a string.
        waitFor(() -> !auth.fetchGroupLocations(Collections.singleton(String.valueOf(groupId))).isEmpty());

        // Bob follows the code through the follow link and sees Alice on his map
        Intent follow = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-server.example/hellaspath/api/follow/" + code));
        // The follow intent carries the public code in its path; building a new MapActivity from
        // it stands in for BOB's device opening the link.
        ActivityController<MapActivity> bobMap = Robolectric.buildActivity(MapActivity.class, follow).setup();
        // Hit-tests at the pixel of the latest fix, so the marker must be drawn where the server
        // last saw her.
        waitFor(() -> publicUserAt(bobMap.get(), 38.1, 23.8) != null);
        assertEquals("Alice", publicUserAt(bobMap.get(), 38.1, 23.8).msg.name);

        // she moves on; Bob's map polls again when it comes back to the front
        moveTo(38.2, 23.9);
        // The wait for the server to hold the new fix comes before the resume; the map polls only
        // when it comes back to the front, so an earlier resume could fetch the old point.
        waitFor(() -> auth.fetchPublicLocations(Collections.singleton(code)).get(0).coords.getLatitude() == 38.2);
        bobMap.pause().resume();
        waitFor(() -> {
            LiveTrackingPublicOverlay.User user = publicUserAt(bobMap.get(), 38.2, 23.9);
            return user != null && user.msg.coords.getLatitude() == 38.2;
        });

        // her group locations reach Bob as data messages
        deliver(pushesFor(bobId, "location"));
        UserLocationsDatabase locations = new UserLocationsDatabase(app);
        // The box -180..180 by -90..90 spans the whole world, so every stored user is returned;
        // her entry is the only one.
        UserLocationMsg alice = locations.fetchUsers(-180, -90, 180, 90).get(0);
        assertEquals("Alice", alice.name);
        assertEquals(aliceId, alice.id);

        // Bob taps her on the map and sends her a message
        auth.logout();
        // Switching to BOB makes the server attribute the message to him, which the push title
        // "Bob" checked below confirms.
        assertTrue(auth.login(BOB, BOB_PW));
        bobMap.get().onUserClicked(alice);
        idle();
        bobMap.get().findViewById(R.id.poi_msg_btn).performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) alert.findViewById(R.id.msg)).setText("Wait at the refuge");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success toast shows that the send finished, so the push for ALICE must already be
        // queued when it is taken.
        waitFor(() -> app.getString(R.string.send_message_success).equals(ShadowToast.getTextOfLatestToast()));
        List<LiveServer.Push> toAlice = server.takePushes(aliceId);
        assertEquals("Bob", toAlice.get(0).title);
        assertEquals("Wait at the refuge", toAlice.get(0).body);

        // Alice stops both broadcasts
        auth.logout();
        assertTrue(auth.login(ALICE, ALICE_PW));
        publicScreen.findViewById(R.id.toggle_broadcast_btn).performClick();
        // Each toggle click queues a stop request, which is delivered to the running controller
        // with start id 2.
        publicService.withIntent(nextService(PublicLocationBroadcastingService.class, "stop_broadcasting")).startCommand(0, 2);
        groupScreen.findViewById(R.id.toggle_broadcast_btn).performClick();
        groupService.withIntent(nextService(GroupLocationBroadcastingService.class, "stop_broadcasting")).startCommand(0, 2);
        idle();
        assertFalse(PublicLocationBroadcastingService.isActive());
        assertFalse(GroupLocationBroadcastingService.isActive());
        // Once broadcasting stops, the server must stop returning her public location.
        waitFor(() -> auth.fetchPublicLocations(Collections.singleton(code)).isEmpty());

        // Bob's map drops her group location
        deliver(pushesFor(bobId, "stop_broadcast"));
        waitFor(() -> locations.fetchUsers(-180, -90, 180, 90).isEmpty());

        bobMap.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_email)).setText(ALICE);
        ((EditText) login.findViewById(R.id.user_password)).setText("alps-2023");
        login.findViewById(R.id.login_btn).performClick();
        // A hidden progress bar marks the refused attempt as finished; the screen must stay open
        // with no profile, and createContact must fail without a login.
        waitFor(() -> login.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        assertFalse(login.isFinishing());
        assertNull(auth.getProfile());
        assertFalse(auth.createContact("000000"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 seconds; the condition is rechecked after each idle, and fail throws an
        // AssertionError that ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * The next start request for the service with this action; earlier requests are passed over.
     */
    private Intent nextService(Class<?> service, String action) {
        Intent intent;
        // Intents that do not match are popped and dropped. If the queue empties, fail throws, so
        // the return null that follows is never reached.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(service.getName()) && action.equals(intent.getAction()))
                return intent;
        fail("no " + action + " for " + service.getSimpleName());
        return null;
    }

    /**
     * A GPS fix two minutes after the last one.
     */
    private void moveTo(double lat, double lon) {
        fixTime += 120_000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(900);
        location.setAccuracy(5);
        location.setSpeed(1.2f);
        location.setBearing(45);
        location.setTime(fixTime);
        // Elapsed time in nanoseconds is fixTime times 1,000,000, so the wall-clock time and the
        // elapsed time advance together by 120,000 ms per fix.
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        // simulateLocation passes the fix to the registered listeners, and idle() runs callbacks
        // that were posted to the main looper.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /**
     * Taps the card and opens the screen it starts.
     */
    private static <T extends Activity> T openCard(ShareLocationActivity screen, int card, Class<T> target) {
        screen.findViewById(card).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Fails if the card started a different activity than target.
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    private LiveTrackingPublicOverlay.User publicUserAt(MapActivity map, double lat, double lon) {
        // Converts the coordinates to screen pixels with the map's current projection, so the
        // result depends on the map's current viewport.
        Projection projection = map.mapView.getProjection();
        Point p = projection.toPixels(new GeoPoint(lat, lon), null);
        // The event uses down and event time 0 and meta state 0; hitTest returns null when no
        // marker lies under that point.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0);
        return map.mapView.liveTrackingPublicOverlay.hitTest(tap, projection);
    }

    /**
     * Waits until the server holds a data push of this type for the user, and takes them all.
     */
    private List<LiveServer.Push> pushesFor(long userId, String type) throws InterruptedException {
        // Pushes are collected across polls because takePushes removes what it returns; the list
        // keeps every type, not only the one waited for.
        List<LiveServer.Push> pushes = new ArrayList<>();
        waitFor(() -> {
            pushes.addAll(server.takePushes(userId));
            for (LiveServer.Push push : pushes)
                if (type.equals(push.data.get("type")))
                    return true;
            return false;
        });
        return pushes;
    }

    /**
     * Hands the pushes to MessagingService as Firebase would.
     */
    private void deliver(List<LiveServer.Push> pushes) throws InterruptedException {
        // The LiveData value read before delivery is the baseline; once any message has been
        // handled the value changes, which ends the wait below.
        LiveData<String> handled = MessagingService.NotificationMsg.getInstance().getNewMsg();
        String before = handled.getValue();
        // get() returns the service without running create(), and onMessageReceived is then called
        // on it directly.
        MessagingService fcm = Robolectric.buildService(MessagingService.class).get();
        for (LiveServer.Push push : pushes)
            fcm.onMessageReceived(new RemoteMessage.Builder("live@fcm.googleapis.com")
                    .setMessageId(String.valueOf(++messageId))
                    .setData(push.data)
                    .build());
        waitFor(() -> !Objects.equals(before, handled.getValue()));
    }
}
