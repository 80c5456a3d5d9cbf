/*
 * Checks the map's search panel from end to end, in offline and online modes. The offline test
 * fills the user POI and track databases, a hiking route database and a small spatialite map POI
 * database. It then types a query, checks which kinds of result appear, and picks one to see the
 * map move and the recent list fill. The online test points the places URL at a local
 * PlacesStandIn server and checks both the request it sends and the distance of the result. The
 * helpers open the fragment, wait on SearchResultsViewModel until the list has rows, lay out the
 * RecyclerView so a row can be clicked, and idle the main looper for delayed UI work.
 */
package com.misanix.hellaspath.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.routes.RouteCatalogueTest;
import com.misanix.hellaspath.search.places.PlacesStandIn;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spatialite.database.SQLiteDatabase;

/**
 * The search button opens SearchFragment; a query finds the user's POIs, tracks and waypoints,
 * the hiking routes and the map's POIs offline, or asks the places service online; choosing a
 * result shows it on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The coordinates of the user POI, used again later to check that choosing it centres the map
     * there.
     */
    private static final GeoPoint REFUGE = new GeoPoint(40.0794, 22.3583);

    @Test
    public void offlineQueryFindsUserDataAndShowsTheChosenResult() throws Exception {
        UserPOIDatabase.getInstance(RuntimeEnvironment.getApplication()).add(REFUGE, "Olympus refuge", "hut", null, 0);
        TrackLogDatabase tracks = TrackLogDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Two timed track points make up the track saved below as "Olympus ascent". The waypoint
        // added between them falls within its time span.
        tracks.addPoint(40.08, 22.40, null, 0L, 0, 0);
        tracks.addPoint(40.09, 22.38, null, 60000L, 0, 1800);
        tracks.addWayPoint(40.085, 22.39, null, 30000L, "Olympus spring", null, null);
        tracks.saveTrackLog("Olympus ascent", 0, true, true);
        // Neither "Hortiatis top" nor "Kissavos" contains "olymp", so they are there to show that
        // only matching names are returned.
        tracks.addWayPoint(40.5, 22.9, null, 0L, "Hortiatis top", null, null);
        // the hiking routes
        RouteCatalogueTest.makeRouteDatabase(new File(Application.getPreferedStorageFolder(), "hellaspath.sqlite"));

        // The map POI database is built after the activity starts, and setCurrentMapPOIs makes it
        // the current one.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // the POIs of the current map, which createMapLayer names for a mapsforge map that has them
        makeMapPOIs(new File(Application.getPreferedStorageFolder(), "pois.sqlite"));
        SearchFragment search = openSearch(map);

        // "olymp" is lowercase while nrm_en holds uppercase names, so the match must ignore case
        // to find the map POI.
        List<SearchResult> results = type(search, "olymp");
        Set<Integer> types = new HashSet<>();
        StringBuilder titles = new StringBuilder();
        for (SearchResult r : results) {
            types.add(r.type);
            titles.append(r.title).append('/').append(r.type).append(' ');
        }
        // a user POI (4), a track (6), a waypoint (2), Olympus's two routes (1) and a map POI (5)
        assertEquals(titles.toString(), 6, results.size());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4, 5, 6)), types);

        // choosing the POI closes the search and centres the map on it, with its feature view
        int poi = 0;
        while (results.get(poi).type != 4) poi++;
        click(search, poi);
        // Once a result is chosen, the SearchFragment must be removed, so searchOf returns null.
        assertNull(searchOf(map));
        assertEquals(REFUGE.getLatitude(), map.mapView.getCenter().getLatitude(), 1e-4);
        assertEquals(REFUGE.getLongitude(), map.mapView.getCenter().getLongitude(), 1e-4);
        // The POI's name must appear in some visible TextView of the window, which is the feature
        // view that opens for it.
        assertTrue(shownText(map.getWindow().getDecorView(), "Olympus refuge"));

        // an empty query shows the recent selections, which now hold the chosen POI
        search = openSearch(map);
        ((SearchView) search.requireView().findViewById(R.id.search)).setQuery("", false);
        idle();
        assertEquals(View.VISIBLE, search.requireView().findViewById(R.id.recent_frame).getVisibility());
        assertEquals(View.GONE, search.requireView().findViewById(R.id.results_frame).getVisibility());
        RecyclerView recent = search.requireView().findViewById(R.id.recent);
        // The one recent entry is the POI chosen earlier in this test.
        assertEquals(1, recent.getAdapter().getItemCount());
    }

    @Test
    public void onlineQueryAsksThePlacesService() throws Exception {
        PlacesStandIn places = PlacesStandIn.start();
        try {
            // Only "Litochoro" contains "lito", so the second place checks that the server's
            // matching narrows the reply to one result.
            places.add(new PlacesStandIn.Place("Litochoro", "Town", 40.1028, 22.5025, "Dion-Olympos", "Pieria"));
            places.add(new PlacesStandIn.Place("Larissa", "City", 39.6390, 22.4191, "Larissa", "Larissa"));
            // Switches search to online, points it at the local server, and sets a maximum
            // distance that must reach the request as metres.
            Application.prefs().edit().putString(SearchFragment.KEY_SEARCH_CONTEXT, "online")
                    .putString(OnlineSearchEngine.KEY_PLACES_URL, places.url())
                    .putString("pref.search.poi.max_distance", "100km").commit();

            MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
            // no fix: the distance filter is measured from the map centre
            GeoPoint centre = map.mapView.getCenter();
            SearchFragment search = openSearch(map);

            List<SearchResult> results = type(search, "lito");
            assertEquals(1, results.size());
            SearchResult town = results.get(0);
            assertEquals("Litochoro", town.title);
            assertEquals(SearchResult.MAP_POIS, town.type);
            assertNotNull(town.dist);
            // dist must be measured from the map centre read before the search opened, within 500
            // m.
            assertEquals(centre.distanceToAsDouble(new GeoPoint(40.1028, 22.5025)), town.dist, 500);
            String request = places.requests.get(places.requests.size() - 1);
            // "100km" goes out as d=100000.0, and the query goes out as key=lito.
            assertTrue(request, request.contains("key=lito") && request.contains("d=100000.0") && request.contains("n=20"));

            // choosing it closes the search and centres the map on the town
            click(search, 0);
            assertNull(searchOf(map));
            assertEquals(40.1028, map.mapView.getCenter().getLatitude(), 1e-4);
            assertEquals(22.5025, map.mapView.getCenter().getLongitude(), 1e-4);
        } finally {
            places.stop();
        }
    }

    /**
     * A small map POI database with the tables and columns storage/MapPOIDatabase reads, made the
     * current one.
     */
    private static void makeMapPOIs(File file) {
        // CREATE_IF_NECESSARY creates the file if it does not exist yet, in the preferred storage
        // folder.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        // InitSpatialMetaData must run before AddGeometryColumn, which registers the new column in
        // that metadata.
        db.rawQuery("SELECT InitSpatialMetaData(1)", null).close();
        db.execSQL("CREATE TABLE tags (key TEXT, name_en TEXT)");
        db.execSQL("CREATE TABLE admin (name_en TEXT)");
        db.execSQL("CREATE TABLE pois (osm_id TEXT, name_en TEXT, nrm_en TEXT, tag INTEGER, munic INTEGER, pref INTEGER, attrs TEXT)");
        // Adds centroid as the eighth column of pois, which is why each insert below passes eight
        // values.
        db.rawQuery("SELECT AddGeometryColumn('pois', 'centroid', 4326, 'POINT', 'XY')", null).close();
        db.execSQL("INSERT INTO tags VALUES ('natural=peak', 'Peak')");
        db.execSQL("INSERT INTO admin VALUES ('Dion-Olympos'), ('Pieria')");
        // MakePoint takes longitude first, then latitude, with 4326 as the SRID; tag 1 refers to
        // the only tags row, natural=peak.
        db.execSQL("INSERT INTO pois VALUES ('n1', 'Olympus Mytikas', 'OLYMPUS MYTIKAS', 1, 1, 2, '{}', MakePoint(22.3583, 40.0858, 4326))");
        db.execSQL("INSERT INTO pois VALUES ('n2', 'Kissavos', 'KISSAVOS', 1, 1, 2, '{}', MakePoint(22.68, 39.78, 4326))");
        db.close();
        AppPreferences.getInstance().mapDisplay.setCurrentMapPOIs(file.getPath());
    }

    static SearchFragment openSearch(MapActivity map) {
        map.findViewById(R.id.map_search).performClick();
        // the keyboard is shown 200 ms after the field takes focus
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SearchFragment search = searchOf(map);
        assertNotNull(search);
        return search;
    }

    private static SearchFragment searchOf(MapActivity map) {
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment) return (SearchFragment) f;
        return null;
    }

    /** Types the query and waits for the results list to fill. */
    private static List<SearchResult> type(SearchFragment search, String query) throws InterruptedException {
        ((SearchView) search.requireView().findViewById(R.id.search)).setQuery(query, false);
        // Polls every 20 ms for up to 20 s, idling the main looper each time so the view model's
        // result reaches the adapter.
        long deadline = System.currentTimeMillis() + 20000;
        RecyclerView list = search.requireView().findViewById(R.id.results);
        List<SearchResult> value;
        do {
            Thread.sleep(20);
            idle();
            // The ViewModelProvider is keyed on the fragment, so it returns the same
            // SearchResultsViewModel instance the fragment uses.
            value = new ViewModelProvider(search).get(SearchResultsViewModel.class).getData().getValue();
        } while ((value == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < deadline);
        // Copies the list so the caller's view does not change if the view model publishes a new
        // one.
        return new ArrayList<>(value);
    }

    private static void click(SearchFragment search, int position) {
        RecyclerView list = search.requireView().findViewById(R.id.results);
        // RecyclerView binds no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // the map pans to the result in 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped along with all of its
     * children, so text in hidden views does not count.
     */
    private static boolean shownText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shownText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * idle runs only the tasks that are due now; callers that need delayed posts use idleFor
     * instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
