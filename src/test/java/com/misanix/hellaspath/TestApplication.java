package com.misanix.hellaspath;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app under Robolectric. Robolectric makes a new Application for every test in the same JVM,
 * so the app's singletons (and Application.sApplication, which keeps the first instance) are
 * cleared before each start; otherwise a test would see the files and settings of the one before.
 * Robolectric starts no content provider, so the manifest's androidx.startup provider (which
 * initialises WorkManager) is started here, before onCreate, as Android does.
 */
public class TestApplication extends Application {

    private static final String[] SINGLETONS = {
            "Application", "preferences.AppPreferences", "storage.TrackLogDatabase",
            "storage.UserPOIDatabase", "storage.OverlayDatabase", "storage.RouteDatabase",
            "storage.MapPOIDatabase", "storage.POIDatabase", "storage.TileSourceDirectory",
            "storage.UpdatesManager", "storage.ThemeManager", "storage.IconDatabase",
            "storage.GPXImporter", "storage.GPXExporter", "storage.OziImporter",
            "location.RecordingRepository", "location.NavigationRepository",
            "location.FollowTrackRepository", "live.AuthenticationManager", "ui.POIStyleMap",
            "ui.IconManager", "utils.AudioRecorder", "utils.DEMInterpolator", "utils.AltitudeProvider",
            "utils.AssetDownloadManager", "routes.RouteDisplayManager",
            "map.overlays.TrackDrawOptionsFactory",
            "search.SearchFragment$RecentSearchResultsDatabaseHelper",
            "ui.SearchResultsView$RecentSelectionsDatabaseHelper"};

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName("com.misanix.hellaspath." + name);
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType().isAssignableFrom(c)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.misanix.hellaspath.androidx-startup");
        super.onCreate();
    }
}
