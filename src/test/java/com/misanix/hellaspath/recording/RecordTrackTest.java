/*
 * Drives MapActivity under Robolectric through a whole recording session, from starting a track to
 * saving it, plus the recording dashboard and the waypoint, photo and audio extras. startRecording
 * opens the map, grants the location permissions it asks for, taps the start action in the "af"
 * fragment and builds RecordingService from the intent the activity started. It keeps the service
 * controller and the LocationManager in fields that the later helpers reuse. Each fix advances the
 * shadow clock, feeds one GPS location and drains the main looper, so the next assertion sees the
 * stored point and the new RecordingRepository stats. Pause, resume and stop only make the
 * activity send service intents, so each test delivers them by hand with startCommand before
 * checking their effect.
 */
package com.misanix.hellaspath.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.Activity;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.location.RecordingRepository;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.map.controls.AudioRecorderDialog;
import com.misanix.hellaspath.map.controls.Dashboard;
import com.misanix.hellaspath.map.controls.DashboardDialog;
import com.misanix.hellaspath.map.controls.RecordingActionsMenu;
import com.misanix.hellaspath.map.controls.SaveTrackLogDialog;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.catalog.TrackSortOptions;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.utils.AudioRecorder;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A track is recorded from MapActivity with shadow GPS fixes, paused, resumed, stopped and
 * saved with a name and folder into tracklog.sqlite; the recording dashboard; waypoints,
 * photos and audio notes while recording.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest {

    /**
     * Set by startRecording and used by every fix overload, so fix must not run before
     * startRecording.
     */
    private LocationManager lm;
    /**
     * The RecordingService built in startRecording; later pause, resume and stop intents are
     * delivered through it with rising start ids 2, 3 and 4.
     */
    private ServiceController<RecordingService> service;

    @Test
    public void recordPauseResumeStopAndSave() {
        Application app = RuntimeEnvironment.getApplication();
        MapActivity map = startRecording(app);

        fix(40.6000, 22.9500);
        fix(40.60002, 22.9500);  // about 2 m: dropped by the distance filter
        fix(40.6003, 22.9500);
        fix(40.6006, 22.9500);
        TrackLogDatabase db = TrackLogDatabase.getInstance(app);
        // Three of the four fixes are stored. Id -1 selects the points of the track still being
        // recorded; after the save below, the same query returns none.
        assertEquals(3, db.getTrackPoints(-1).size());
        // TrackLogFilter: 0.0006 degrees of latitude, about 67 m
        TrackLogFilter.Stats stats = RecordingRepository.getInstance().getStats().getValue();
        assertEquals(66.7, stats.cumDistance, 1.5);

        // The pause action only queues a service intent, which Robolectric does not run. The test
        // therefore takes that intent and delivers it as start id 2 before checking the paused
        // state.
        recordingAction(map, R.id.action_pause_recording);
        service.withIntent(nextService(app)).startCommand(0, 2);
        idle();
        assertTrue(RecordingService.isRecordingPaused());
        fix(40.6009, 22.9500);   // ignored while paused
        // The count stays at 3, so the fix sent while paused was not stored.
        assertEquals(3, db.getTrackPoints(-1).size());

        recordingAction(map, R.id.action_play_recording);
        service.withIntent(nextService(app)).startCommand(0, 3);
        idle();
        assertFalse(RecordingService.isRecordingPaused());
        fix(40.6012, 22.9500);
        List<com.misanix.hellaspath.model.TrackPoint> pts = db.getTrackPoints(-1);
        assertEquals(4, pts.size());
        // Point 2 is the last fix before the pause and point 3 the first after the resume.
        assertEquals(1, pts.get(3).segment - pts.get(2).segment);   // a new segment after the pause

        // The folder is created before stopping so that the save dialog can be sent its id.
        long folder = db.createFolder("Hikes", 1);
        recordingAction(map, R.id.action_stop_recording);
        DialogFragment save = (DialogFragment) last(map);
        assertTrue(save instanceof SaveTrackLogDialog);
        Bundle folderResult = new Bundle();
        folderResult.putLong("id", folder);
        // Posts the result the folder picker would return under "folder_selection_request", so the
        // dialog saves into "Hikes" without the picker being opened.
        map.getSupportFragmentManager().setFragmentResult("folder_selection_request", folderResult);
        AlertDialog dialog = (AlertDialog) save.getDialog();
        ((TextView) dialog.findViewById(R.id.trk_name)).setText("Olympus");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stop intent the activity queued is only delivered after the dialog has saved, as
        // start id 4.
        service.withIntent(nextService(app)).startCommand(0, 4);
        idle();

        assertFalse(RecordingService.isRecordingActive());
        List<Track> saved = db.readTracks(folder, new TrackSortOptions());
        assertEquals(1, saved.size());
        assertEquals("Olympus", saved.get(0).name);
        // All four points now belong to the saved track, and none are left under -1.
        assertEquals(4, db.getTrackPoints(saved.get(0).id).size());
        assertEquals(0, db.getTrackPoints(-1).size());
    }

    /** The process dies while recording; MapActivity, restored from its saved state, starts RecordingService again. */
    @Test
    public void restoredMapRestartsKilledRecording() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle saved = new Bundle();
        // Saves the map's state while a recording is active. The started-services record is then
        // cleared, so nextService below can only return an intent sent by the restored activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(startRecording(app), saved);
        shadowOf(app).clearStartedServices();

        // A second activity, rebuilt from that bundle, plays the part of the map after the process
        // died.
        Robolectric.buildActivity(MapActivity.class).setup(saved);
        idle();
        Intent restart = nextService(app);
        // A missing intent is turned into null, so the assertion fails with a message instead of a
        // NullPointerException.
        assertEquals(RecordingService.class.getName(), restart == null ? null : restart.getComponent().getClassName());
    }

    /** MapActivity, AddFeatureDialog "start": RecordingService runs, fed by the shadow GPS. */
    private MapActivity startRecording(Application app) {
        lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // "medium": fixes closer than 5 m to the last kept one are dropped
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref.location.gps.filter.distance", "medium").commit();

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // the location prompt: the user grants what it asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);   // all PERMISSION_GRANTED
        // This FAB opens the add-feature fragment tagged "af", which holds the start action.
        map.findViewById(R.id.nav_feature_fab).performClick();
        idle();
        Fragment addFeature = map.getSupportFragmentManager().findFragmentByTag("af");
        addFeature.requireView().findViewById(R.id.start_recording_action).performClick();
        idle();

        // Starting only queues an intent. The service is built from it, created and given start id
        // 1, and the controller is kept in the service field for later commands.
        service = Robolectric.buildService(RecordingService.class, nextService(app)).create().startCommand(0, 1);
        idle();
        assertTrue(RecordingService.isRecordingActive());
        return map;
    }

    /** The recording sheet's panels show the recording's values; DashboardDialog changes a panel's mode. */
    @Test
    public void dashboardPanelsShowRecordingValues() {
        Application app = RuntimeEnvironment.getApplication();
        MapActivity map = startRecording(app);
        // The altitude rises by 20 m with each fix.
        fix(40.6000, 22.9500, 500);
        fix(40.6003, 22.9500, 520);
        fix(40.6006, 22.9500, 540);
        TrackLogFilter.Stats stats = RecordingRepository.getInstance().getStats().getValue();

        map.findViewById(R.id.nav_recording_fab).performClick();
        idle();
        RecordingActionsMenu menu = (RecordingActionsMenu) last(map);
        View sheet = menu.requireView();
        // This fix comes after the sheet is open, so the values asserted below must have reached
        // the panels while the sheet was showing.
        fix(40.6009, 22.9500, 560);
        stats = RecordingRepository.getInstance().getStats().getValue();
        // layout defaults: recording_1 shows the distance, recording_3 the speed, recording_4 the elevation gain,
        // recording_6 the highest altitude
        assertEquals(Format.distance(app, (float) stats.cumDistance).toString(), value(sheet, R.id.recording_1));
        // Dividing stats.speed by 3.6 turns km/h into the m/s that Format.speed is given.
        assertEquals(Format.speed(app, (float) (stats.speed / 3.6)).toString(), value(sheet, R.id.recording_3));
        assertEquals(20, stats.elevationGain, 0.5);   // smoothed over the buffered fixes
        assertEquals(Format.altitude(app, 20).toString(), value(sheet, R.id.recording_4));
        assertEquals(Format.altitude(app, (float) stats.maxAltitude).toString(), value(sheet, R.id.recording_6));

        sheet.findViewById(R.id.recording_1).performClick();
        idle();
        DashboardDialog dialog = (DashboardDialog) last(map);
        ListView modes = dialog.requireDialog().findViewById(R.id.list);
        // The mode's position is looked up in Dashboard.getRecordingModes, so the click picks max
        // altitude whatever order the list has.
        int maxAltitude = java.util.Arrays.asList(Dashboard.getRecordingModes()).indexOf(Dashboard.MODE_MAX_ALTITUDE);
        modes.performItemClick(modes.getAdapter().getView(maxAltitude, null, modes), maxAltitude, maxAltitude);
        idle();
        // Right after the mode changes the panel shows "--"; the next fix fills it with the
        // highest altitude.
        assertEquals("--", value(sheet, R.id.recording_1));
        fix(40.6012, 22.9500, 580);
        stats = RecordingRepository.getInstance().getStats().getValue();
        assertEquals(Format.altitude(app, (float) stats.maxAltitude).toString(), value(sheet, R.id.recording_1));
        // The chosen mode is also persisted under the panel's own preference key.
        assertEquals(Dashboard.MODE_MAX_ALTITUDE, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref.nav.dashboard.recording_1", -1));
    }

    /** A map panel set to the GPS speed, with imperial units: a fix at 10 m/s shows 22.4 mph. */
    @Test
    public void gpsSpeedInImperialUnits() {
        Application app = RuntimeEnvironment.getApplication();
        // Both preferences are committed before startRecording builds the map.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref.display.distance.units", "imperial")
                .putString("pref.nav.dashboard.modes.panel_1", String.valueOf(Dashboard.MODE_GPS_SPEED)).commit();
        MapActivity map = startRecording(app);
        fix(40.6, 22.95, 500, 10);
        // 10 m/s is 36000 m per hour; divided by 1609.344 m per mile that gives 22.37, shown as
        // 22.4 mph. panel_1 is on the map itself, so it is looked up from the content root.
        assertEquals("22.4 mph", value(map.findViewById(android.R.id.content), R.id.panel_1));
    }

    /**
     * Each panel is a view whose child with id value is a TextView; returns that TextView's text.
     */
    private static String value(View sheet, int panel) {
        return ((TextView) sheet.findViewById(panel).findViewById(R.id.value)).getText().toString();
    }

    /** A stock-named waypoint, a photo and an audio note added while recording, each with its marker style. */
    @Test
    public void waypointPhotoAndAudioWhileRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio permissions are granted before any of the actions that need them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MapActivity map = startRecording(app);
        fix(40.6000, 22.9500);
        TrackLogDatabase db = TrackLogDatabase.getInstance(app);

        // a waypoint named from waypoints.xml
        recordingAction(map, R.id.action_add_wpt);
        // The create dialog is kept while the stock-name picker opens on top of it. Its positive
        // button is pressed only after the picker has closed.
        AlertDialog create = (AlertDialog) ((DialogFragment) last(map)).requireDialog();
        create.findViewById(R.id.wpt_helper_btn).performClick();
        idle();
        ListView stock = ((DialogFragment) last(map)).requireDialog().findViewById(R.id.stock_wpt_list);
        stock.performItemClick(stock.getAdapter().getView(0, null, stock), 0, 0);   // "Summit"
        idle();
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // a photo: the camera app writes the file it was given and answers OK
        extra(map, 0);
        // The capture intent is sent for a result, and its EXTRA_OUTPUT names the file the test
        // writes.
        Intent capture = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // .../photos/<name>, DCIM/HellasPath/<name>
        File shot = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "HellasPath"), output.getLastPathSegment());
        Files.write(shot.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 0});
        // The OK result carries no data, so the photo waypoint can only come from the output path
        // the activity chose.
        shadowOf(map).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        // an audio note: start, a few periods of sound, stop, confirm
        extra(map, 1);
        AudioRecorderDialog recorder = (AudioRecorderDialog) last(map);
        View toggle = recorder.requireDialog().findViewById(R.id.toggle_recording);
        toggle.performClick();
        // The live AudioRecord is read by reflection from the AudioRecorder singleton's "recorder"
        // field, so that events can be posted to it.
        AudioRecord record = ReflectionHelpers.getField(AudioRecorder.getInstance(), "recorder");
        // Posts five NATIVE_EVENT_NEW_POS events through AudioRecord's static postEventFromNative,
        // the path the platform uses to report periodic positions to a record's listener.
        for (int i = 0; i < 5; i++)
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(record)),
                    ClassParameter.from(int.class, ReflectionHelpers.getStaticField(AudioRecord.class, "NATIVE_EVENT_NEW_POS")),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        idle();
        // The same toggle view serves for both of the clicks that follow the start.
        toggle.performClick();
        idle();
        toggle.performClick();
        idle();

        List<WayPoint> wpts = db.getWaypoints(-1);
        // The waypoints are indexed in the order they were added: stock name, photo, audio.
        assertEquals(3, wpts.size());
        // Only the start of the name is checked; the actual name is the failure message.
        assertTrue(wpts.get(0).name, wpts.get(0).name.startsWith("Summit"));
        assertEquals(app.getString(R.string.photo), wpts.get(1).name);
        assertEquals(MarkerStyle.fromResource(app, R.raw.photo_marker_style).toJson(), db.getWaypointMarkerStyle(wpts.get(1).id).toJson());
        assertEquals(shot.getAbsolutePath(), db.getPhotos(wpts.get(1).id).get(0).path);
        assertEquals(app.getString(R.string.audio), wpts.get(2).name);
        assertEquals(MarkerStyle.fromResource(app, R.raw.audio_marker_style).toJson(), db.getWaypointMarkerStyle(wpts.get(2).id).toJson());
        File audio = new File(db.getAudio(wpts.get(2).id).path);
        assertTrue(audio.length() > 44);   // a WAV header and some sound
    }

    /** The recording sheet's "extras" popup, then one of its items (0 photo, 1 audio), in the popup's window. */
    private void extra(MapActivity map, int item) throws Exception {
        map.findViewById(R.id.nav_recording_fab).performClick();
        idle();
        ((RecordingActionsMenu) last(map)).requireView().findViewById(R.id.action_add_extra).performClick();
        idle();
        // The popup lives in its own window, outside the activity's view tree. The test therefore
        // reads the root views of WindowManagerGlobal by reflection and takes the last one added.
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        ListView items = find(roots.get(roots.size() - 1), ListView.class);
        // No item view is passed; the position and the id are both the item index.
        items.performItemClick(null, item, item);
        idle();
    }

    /**
     * Depth-first search in pre-order that returns the first view of the given type, or null if
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Opens the recording sheet from its FAB, then clicks the action with the given id inside it.
     */
    private void recordingAction(MapActivity map, int id) {
        map.findViewById(R.id.nav_recording_fab).performClick();
        idle();
        RecordingActionsMenu menu = (RecordingActionsMenu) last(map);
        menu.requireView().findViewById(id).performClick();
        idle();
    }

    /**
     * The fragment added last, taken as the one just opened; this throws if the manager holds no
     * fragments.
     */
    private static Fragment last(MapActivity map) {
        List<Fragment> fragments = map.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Takes the next intent the application started as a service, or null when there is none.
     */
    private static Intent nextService(Application app) {
        return shadowOf(app).getNextStartedService();
    }

    private void fix(double lat, double lon) {
        // Uses a default altitude of 500 m.
        fix(lat, lon, 500);
    }

    private void fix(double lat, double lon, double altitude) {
        // A speed of 0 means no speed is set on the location.
        fix(lat, lon, altitude, 0);
    }

    private void fix(double lat, double lon, double altitude, float speed) {
        // Each fix is 10 s after the one before it, and both of its timestamps are read after the
        // clock has moved.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        // With a speed of 0 setSpeed is never called, so the location reports no speed.
        if (speed > 0)
            location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    private static void idle() {
        // Runs every task now queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
