/*
 * Drives MapActivity through attaching media to a user POI and to a waypoint, answering the
 * camera, gallery and recorder steps by hand under Robolectric. Camera requests are answered by
 * takePicture, which writes a small JPEG where the capture intent points. Gallery requests are
 * answered by a result carrying a content Uri. record clicks the recorder dialog's single toggle
 * three times and pushes position events into the platform AudioRecord between clicks. Results are
 * then read back from UserPOIDatabase and TrackLogDatabase and checked against the feature view
 * and the photo browsers, with idle after each step so posted main-looper work runs before the
 * next assertion.
 */
package com.misanix.hellaspath.map.features;

import static com.misanix.hellaspath.map.features.TapFeatureTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.controls.AudioRecorderDialog;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.AudioRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A photo from the camera, a photo from the gallery and an audio note attached to a user POI
 * from its feature view's actions; the photos browsed, captioned and shared; a camera photo on a
 * waypoint browsed in the waypoint photo browser, and a gallery photo and an audio note on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    /**
     * One long scenario, because the later steps browse and caption the photos the earlier steps
     * stored.
     */
    @Test
    public void photosAndAudioOnAPOIAndAWaypoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, as the capture and recording steps need them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        UserPOIDatabase db = UserPOIDatabase.getInstance(app);
        // The new POI's id is kept; every later POI call targets it.
        long poi = db.add(new GeoPoint(40.085, 22.358), "Refuge A", "", null, 0);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.zoomToPOI(poi);
        idle();

        // the camera app writes its photo where it was asked to
        map.onCapturePhotoToPOI(poi);
        // takePicture consumes the pending capture request, so it must come right after
        // onCapturePhotoToPOI.
        File photo = takePicture(map);
        // a picture picked from the gallery
        map.onAddPhotoToPOI(poi);
        // Takes the gallery request just started and answers it with RESULT_OK and the chosen Uri
        // as data.
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // Index 0 is the camera photo, stored as an absolute file path; index 1 is the gallery
        // pick, stored as its Uri string.
        List<Attachment> photos = db.getPhotos(poi);
        assertEquals(2, photos.size());
        assertEquals(photo.getAbsolutePath(), photos.get(0).path);
        assertEquals(picked.toString(), photos.get(1).path);
        assertEquals(View.VISIBLE, map.findViewById(R.id.poi_details_photos_layout).getVisibility());

        // an audio note, recorded in the recorder dialog: start, stop, confirm
        map.onAddAudioToPOI(poi);
        idle();
        // record expects the AudioRecorderDialog to be attached already, hence the idle before it.
        record(map);
        Attachment audio = db.getAudio(poi);
        // The note's file must hold more than 44 bytes after the delivered periods.
        assertTrue(new File(audio.path).length() > 44);
        assertEquals(View.VISIBLE, map.findViewById(R.id.poi_details_audio_layout).getVisibility());
        // played back in the feature view
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(audio.path))), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The media info registered just above is 2000 ms long with no preparation delay, so the
        // shadow player can prepare this file when play is clicked.
        View player = map.findViewById(R.id.poi_details_audio_play);
        player.findViewById(R.id.play_audio_btn).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_audio_progress).getVisibility());
        // Playback must not have raised the error toast; this also holds when no toast was shown
        // at all.
        assertNotEquals(map.getString(R.string.play_back_error_msg), ShadowToast.getTextOfLatestToast());

        // browse the photos, caption the first, share it
        map.onPOIPhotoPreview(poi, 0);
        // The preview is started for a result; its intent is reused to build the browser, so the
        // browser gets the same extras.
        Intent browse = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(POIPhotoBrowserActivity.class.getName(), browse.getComponent().getClassName());
        POIPhotoBrowserActivity browser = Robolectric.buildActivity(POIPhotoBrowserActivity.class, browse).setup().get();
        // Two pages, one for each stored photo.
        assertEquals(2, ((ViewPager) browser.findViewById(R.id.view_pager)).getAdapter().getCount());
        browser.findViewById(R.id.caption_button).performClick();
        idle();
        // The caption dialog is a fragment of the browser, so it is searched there rather than on
        // the map.
        AlertDialog caption = (AlertDialog) find(browser, EditPhotoCaptionDialog.class).getDialog();
        ((EditText) caption.findViewById(R.id.caption)).setText("the hut in May");
        caption.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The caption lands in the first photo's name and is shown in the browser at once.
        assertEquals("the hut in May", db.getPhotos(poi).get(0).name);
        assertEquals("the hut in May", ((TextView) browser.findViewById(R.id.caption)).getText().toString());
        browser.findViewById(R.id.share_button).performClick();
        // The started activity is a chooser; the ACTION_SEND itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the last path segment is compared with the camera photo's file name.
        assertEquals(photo.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // a camera photo on a waypoint, browsed in the waypoint photo browser
        TrackLogDatabase trackLog = TrackLogDatabase.getInstance(app);
        long wpt = trackLog.addWayPoint(40.09, 22.36, 2100.0, System.currentTimeMillis(), "Col", null, null);
        map.zoomToWayPoint(wpt);
        idle();
        map.onCapturePhotoToWaypoint(wpt);
        File wptPhoto = takePicture(map);
        map.onWPTPhotoPreview(wpt, 0);
        Intent wptBrowse = shadowOf(map).getNextStartedActivityForResult().intent;
        WptPhotoBrowserActivity wptBrowser = Robolectric.buildActivity(WptPhotoBrowserActivity.class, wptBrowse).setup().get();
        // One page, since only the camera photo is on the waypoint so far.
        assertEquals(1, ((ViewPager) wptBrowser.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(wptPhoto.getAbsolutePath(), trackLog.getPhotos(wpt).get(0).path);

        // a gallery photo and an audio note on the waypoint
        map.onAddPhotoToWaypoint(wpt);
        // The same gallery Uri is reused, and it lands at index 1 after the camera photo.
        ShadowActivity.IntentForResult wptPick = shadowOf(map).getNextStartedActivityForResult();
        shadowOf(map).receiveResult(wptPick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(picked.toString(), trackLog.getPhotos(wpt).get(1).path);
        map.onAddAudioToWaypoint(wpt);
        idle();
        record(map);
        assertTrue(new File(trackLog.getAudio(wpt).path).length() > 44);
    }

    /** Records in the AudioRecorderDialog on screen: start, the driver delivers 20 periods, stop, confirm. */
    static void record(MapActivity map) {
        // Fails with an AssertionError unless the dialog fragment is attached.
        AudioRecorderDialog recorder = find(map, AudioRecorderDialog.class);
        View toggle = recorder.getDialog().findViewById(R.id.toggle_recording);
        // The first click starts recording, so the recorder field is read only after it.
        toggle.performClick();
        AudioRecord record = ReflectionHelpers.getField(AudioRecorder.getInstance(), "recorder");
        for (int i = 0; i < 20; i++) {
            // Each call posts a new-position event to the AudioRecord. The record is wrapped in a
            // WeakReference, and the idle after each call lets the main looper deliver the event.
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(record)),
                    ClassParameter.from(int.class, ReflectionHelpers.getStaticField(AudioRecord.class, "NATIVE_EVENT_NEW_POS")),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
            idle();
        }
        // The second click stops recording.
        toggle.performClick();
        idle();
        // stopped: the same button now confirms
        toggle.performClick();
        idle();
    }

    /** Answers the camera request: writes a JPEG into DCIM/HellasPath and returns RESULT_OK. */
    static File takePicture(MapActivity map) throws Exception {
        // Lets the activity post its camera request before the request is fetched.
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the output file; only the last path segment is used, joined to
        // DCIM/HellasPath.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "HellasPath"),
                out.getLastPathSegment());
        try (FileOutputStream os = new FileOutputStream(photo)) {
            // An 8 by 8 ARGB bitmap compressed to JPEG at quality 90 gives a small, valid image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The data is null because a capture into EXTRA_OUTPUT returns no Uri; the app must find
        // the photo at the path it chose.
        shadowOf(map).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        return photo;
    }

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager, and
     * fails the test if none is there.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }
}
