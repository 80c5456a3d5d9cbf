/*
 * Round-trips one fixed place through each coordinate format: show stores a format in the app's
 * settings and formats LAT, LON with CoordDisplay, a regex splits the text into its numbers, type
 * enters them in the editor's fields, and getCoords must give back the place within what the
 * format's rounding allows. editor stores the editor's format index in the default shared
 * preferences before making the view. The last test expects latitude minutes of 75 to give null
 * and an error on that field.
 */
package com.misanix.hellaspath.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.preferences.MapDisplayPreferences;
import com.misanix.hellaspath.ui.CoordinatesEditView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A place shown in each coordinate format the settings offer is typed back into the coordinates
 * editor (ui/CoordinatesEditView, formats in the order of R.array.coordinate_formats: DM, DMS, DD,
 * XY) and gives the same place.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordDisplayTest {

    private static final double LAT = 37.971542, LON = 23.726265;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the format is stored before formatCoords reads it.
     */
    private String show(String format) {
        // Set where the app keeps its settings: Application.prefs(), which formatCoords reads.
        com.misanix.hellaspath.Application.prefs().edit()
                .putString(MapDisplayPreferences.KEY_COORDS_FORMAT, format).commit();
        // ", " goes between latitude and longitude, which the regexes below rely on.
        return CoordDisplay.formatCoords(LAT, LON, ", ");
    }

    private CoordinatesEditView editor(int format) {
        // The view is made after the write, so it opens in the requested format.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefs.coord_edit.format", format).commit();
        return new CoordinatesEditView(app);
    }

    private static void type(CoordinatesEditView view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static Matcher match(String regex, String text) {
        // Only the first match is used; if nothing matched, the group calls in the tests throw
        // IllegalStateException and the test fails.
        Matcher m = Pattern.compile(regex).matcher(text);
        m.find();
        return m;
    }

    private static void assertSamePlace(GeoPoint p, double tolerance) {
        assertNotNull(p);
        assertEquals(LAT, p.getLatitude(), tolerance);
        assertEquals(LON, p.getLongitude(), tolerance);
    }

    @Test
    public void degreesAndDecimalMinutesReadBack() {
        String text = show("latlon_dm");
        // 0.971542° × 60 = 58.29252' and 0.726265° × 60 = 43.5759', shown to three decimals as
        // 58.293' and 43.576'.
        assertEquals("N 37°58.293', E 23°43.576'", text);

        CoordinatesEditView view = editor(0);
        // Fractions are typed as their digits alone ("293"), so the editor must read them as .293
        // minutes.
        Matcher lat = match("N (\\d+)°(\\d+)\\.(\\d+)'", text), lon = match("E (\\d+)°(\\d+)\\.(\\d+)'", text);
        type(view, R.id.dm_lat_degrees, lat.group(1));
        type(view, R.id.dm_lat_minutes_dec, lat.group(2));
        type(view, R.id.dm_lat_minutes_dec_frac, lat.group(3));
        type(view, R.id.dm_lon_degrees, lon.group(1));
        type(view, R.id.dm_lon_minutes_dec, lon.group(2));
        type(view, R.id.dm_lon_minutes_dec_frac, lon.group(3));

        // A thousandth of a minute is about 1.7e-5°, so rounding to it moves the place by at most
        // about 8e-6°, inside 1e-5.
        assertSamePlace(view.getCoords(), 1e-5);
    }

    @Test
    public void degreesMinutesSecondsReadBack() {
        String text = show("latlon_dms");
        // 0.29252' × 60 = 17.55" and 0.5759' × 60 = 34.55", each shown to one decimal as 17.6" and
        // 34.6".
        assertEquals("N 37°58'17.6\", E 23°43'34.6\"", text);

        CoordinatesEditView view = editor(1);
        Matcher lat = match("N (\\d+)°(\\d+)'(\\d+)\\.(\\d)\"", text), lon = match("E (\\d+)°(\\d+)'(\\d+)\\.(\\d)\"", text);
        type(view, R.id.dms_lat_degrees, lat.group(1));
        type(view, R.id.dms_lat_minutes, lat.group(2));
        type(view, R.id.dms_lat_seconds, lat.group(3));
        type(view, R.id.dms_lat_seconds_frac, lat.group(4));
        type(view, R.id.dms_lon_degrees, lon.group(1));
        type(view, R.id.dms_lon_minutes, lon.group(2));
        type(view, R.id.dms_lon_seconds, lon.group(3));
        type(view, R.id.dms_lon_seconds_frac, lon.group(4));

        // Tenths of a second: rounding moves the place by up to 0.05", about 1.4e-5 degrees.
        assertSamePlace(view.getCoords(), 1.5e-5);
    }

    @Test
    public void decimalDegreesReadBack() {
        String text = show("latlon_dec");
        assertEquals("37.97154, 23.72627", text);

        CoordinatesEditView view = editor(2);
        Matcher m = match("(\\d+)\\.(\\d+), (\\d+)\\.(\\d+)", text);
        type(view, R.id.dd_lat, m.group(1));
        type(view, R.id.dd_lat_frac, m.group(2));
        type(view, R.id.dd_lon, m.group(3));
        type(view, R.id.dd_lon_frac, m.group(4));

        // Rounding to five decimals moves each value by at most 5e-6°, inside 1e-5.
        assertSamePlace(view.getCoords(), 1e-5);
    }

    @Test
    public void greekGridReadBack() {
        // The grid text is not compared exactly; the anchored regex below only requires a
        // six-digit and a seven-digit integer and nothing else.
        String text = show("ggrs87");

        CoordinatesEditView view = editor(3);
        Matcher m = match("^(\\d{6}), (\\d{7})$", text);
        type(view, R.id.xy_x, m.group(1));
        type(view, R.id.xy_y, m.group(2));

        // Whole metres: about 1e-5 degrees.
        assertSamePlace(view.getCoords(), 2e-5);
    }

    @Test
    public void minutesOver59AreRefused() {
        CoordinatesEditView view = editor(0);
        type(view, R.id.dm_lat_degrees, "37");
        type(view, R.id.dm_lat_minutes_dec, "75");
        // Longitude minutes stay empty; only the out-of-range latitude minutes are under test.
        type(view, R.id.dm_lon_degrees, "23");

        assertNull(view.getCoords());
        // The error must sit on the field holding the bad value, with the coords_less_than_60
        // text.
        assertEquals(app.getString(R.string.coords_less_than_60),
                ((EditText) view.findViewById(R.id.dm_lat_minutes_dec)).getError().toString());
    }
}
