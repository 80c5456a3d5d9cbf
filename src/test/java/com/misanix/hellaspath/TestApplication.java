package com.misanix.hellaspath;

import androidx.lifecycle.ViewModelProvider;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app under Robolectric. Robolectric makes a new Application for every test in the same JVM,
 * so the app's singletons (and Application.sApplication, which keeps the first instance) are
 * cleared before each start (with androidx.startup's and WorkManager's, which would keep the first
 * test's context and database); otherwise a test would see the files and settings of the one before.
 * Robolectric starts no content provider, so the manifest's androidx.startup provider (which
 * initialises WorkManager) is started here, before onCreate, as Android does. Android names the
 * default process after the package; Robolectric leaves ApplicationInfo.processName null, and
 * WorkManager would then take this for a secondary process and never run work.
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
            "map.overlays.TrackDrawOptionsFactory", "maps.OfflineMapsManager", "storage.ApplicationAssetManager",
            "storage.IconDirectory", "storage.KMLExporter",
            "search.SearchFragment$RecentSearchResultsDatabaseHelper",
            "ui.SearchResultsView$RecentSelectionsDatabaseHelper",
            "androidx.startup.AppInitializer", "androidx.work.impl.WorkManagerImpl"};

    /**
     * Classes that keep Application.prefs() in a static field, set when the class is first loaded:
     * once per process on Android, but once per JVM here, so each start hands them its own.
     */
    private static final String[] STATIC_PREFS = {
            "live.PublicLocationBroadcastingService", "live.GroupLocationBroadcastingService",
            "location.FollowTrackService"};

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name.startsWith("androidx.") ? name : "com.misanix.hellaspath." + name);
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
        // AndroidViewModels are made with the Application that this factory keeps from the first test
        try {
            Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        getApplicationInfo().processName = getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.misanix.hellaspath.androidx-startup");
        super.onCreate();
        for (String name : STATIC_PREFS) {
            try {
                Field f = Class.forName("com.misanix.hellaspath." + name).getDeclaredField("prefs");
                f.setAccessible(true);
                f.set(null, prefs());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
