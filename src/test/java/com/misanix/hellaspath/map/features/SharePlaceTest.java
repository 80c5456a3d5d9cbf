package com.misanix.hellaspath.map.features;

import static com.misanix.hellaspath.map.features.TapFeatureTest.idle;
import static com.misanix.hellaspath.map.features.TapFeatureTest.tap;
import static com.misanix.hellaspath.map.features.TapFeatureTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A user POI shared from its feature view as text with its coordinates and as a KML file, and
 * my location shared from its feature view.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePlaceTest {

    @Test
    public void sharePlaceAsTextAndKmlAndShareMyLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref.location.gps.use_google", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Enabled so that the fix simulated later reaches listeners on the GPS provider.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // an app that takes shared files
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);

        long id = UserPOIDatabase.getInstance(app).add(new GeoPoint(40.085, 22.358), "Refuge A", "open in summer", null, 0);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.zoomToPOI(id);
        idle();

        // as text
        map.findViewById(R.id.user_poi_feature_view).findViewById(R.id.poi_share_btn).performClick();
        idle();
        // After the idle, the share button has shown SharePOIDialog; its share_text choice starts
        // the chooser.
        dialog(map).getDialog().findViewById(R.id.share_text).performClick();
        Intent text = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The POI name, a newline, then a maps URL with latitude first and six decimals each, so
        // 40.085 becomes 40.085000.
        assertEquals("Refuge A\nhttps://maps.google.com/?q=40.085000,22.358000", text.getStringExtra(Intent.EXTRA_TEXT));

        // as a KML file
        map.findViewById(R.id.user_poi_feature_view).findViewById(R.id.poi_share_btn).performClick();
        idle();
        dialog(map).getDialog().findViewById(R.id.share_file).performClick();
        Intent file = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = file.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is named after the POI with a .kml suffix.
        assertEquals("Refuge A.kml", uri.getLastPathSegment());
        // The file itself is read, as UTF-8, from the Exports folder under the data folder.
        String kml = new String(Files.readAllBytes(new File(com.misanix.hellaspath.Application.getDataFolder(app), "Exports/Refuge A.kml").toPath()), "UTF-8");
        assertTrue(kml.contains("<name>Refuge A</name>"));
        // KML order is longitude, latitude, altitude, so 22.358000 comes first and the altitude is
        // 0.
        assertTrue(kml.contains("<coordinates>22.358000,40.085000,0</coordinates>"));

        // my location, from its feature view
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.09);
        fix.setLongitude(22.36);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Both timestamps are set to now, so the fix is current on the wall clock and on the
        // elapsed clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        // A tap at the fix's own point must open the location feature view.
        tap(map, 40.09, 22.36);
        waitFor(() -> map.currentFeature instanceof LocationFeatureView);
        map.findViewById(R.id.location_feature_view).findViewById(R.id.share_location_btn).performClick();
        Intent location = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Latitude then longitude at six decimals, then a geo: form of the same point.
        assertEquals("My location: 40.090000, 22.360000\ngeo:40.090000,22.360000", location.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Finds the first attached SharePOIDialog, and fails the test if there is none.
     */
    static SharePOIDialog dialog(MapActivity map) {
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (f instanceof SharePOIDialog)
                return (SharePOIDialog) f;
        throw new AssertionError("no share dialog");
    }
}
