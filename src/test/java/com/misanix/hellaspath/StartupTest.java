/*
 * Robolectric tests that drive ApplicationStartupActivity end to end: a plain launch, and a
 * restore whose backup files are first placed in the cache folder. Each test hands the activity to
 * runSetup, which polls the main looper until the setup worker asks for the notification
 * permission, grants it and returns the intent of the next screen. Assertions then check the
 * installed or restored files and preferences. The launch test also renders both screens to PNG
 * files.
 */
package com.misanix.hellaspath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.misanix.hellaspath.activities.ApplicationStartupActivity;
import com.misanix.hellaspath.activities.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The launcher runs ApplicationSetupWorker, which installs the bundled
 * assets, and opens MapActivity; started with action=restore it first restores a backup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {

    @Test
    public void launcherInstallsAssetsAndOpensMap() throws Exception {
        ActivityController<ApplicationStartupActivity> startup =
                Robolectric.buildActivity(ApplicationStartupActivity.class).setup();
        screenshot(startup.get(), "startup.png");

        // Fails the test unless a notification prompt appears and an activity is started
        // afterwards.
        Intent next = runSetup(startup.get());
        assertTrue(startup.get().isFinishing());
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        File data = Application.getDataFolder(startup.get());
        // The maps file name carries the current language, so the check follows
        // Application.getLanguage().
        assertTrue(new File(data, "online-maps_" + Application.getLanguage() + ".xml").isFile());
        assertTrue(new File(data, "routing/hiking.brf").isFile());

        // Building MapActivity from the returned intent repeats the hand-off. Idling the looper
        // runs posted work before the visibility checks.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.nav_menu_fab).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.panel_1).getVisibility());
        screenshot(map, "map.png");
    }

    @Test
    public void restoreCopiesBackupBeforeSetup() throws Exception {
        // Set before the restore so that reading "new" afterwards shows the backup replaced an
        // existing value.
        Application.prefs().edit().putString("pref.kept", "old").commit();
        File cache = Application.getCacheFolder(Application.getInstance());
        write(new File(cache, "tracklog.sqlite"), "tracks");
        write(new File(cache, "user_pois.sqlite"), "pois");
        // pref.kept overrides a stored String, and pref.n adds an Integer that must come back
        // through getInt, so typed values are checked.
        write(new File(cache, "preferences.xml"), "<preferences><pref key=\"pref.kept\" type=\"java.lang.String\">new</pref>"
                + "<pref key=\"pref.n\" type=\"java.lang.Integer\">7</pref></preferences>");

        runSetup(startRestore());

        // Restored databases are expected in the preferred storage folder, not left in the cache.
        File storage = Application.getPreferedStorageFolder();
        assertEquals("tracks", read(new File(storage, "tracklog.sqlite")));
        assertEquals("pois", read(new File(storage, "user_pois.sqlite")));
        assertEquals("new", Application.prefs().getString("pref.kept", null));
        assertEquals(7, Application.prefs().getInt("pref.n", 0));
    }

    @Test
    public void unreadablePreferencesLeaveThemAsTheyWere() throws Exception {
        Application.prefs().edit().putString("pref.kept", "old").commit();
        // The XML breaks off inside a tag, so it cannot be parsed.
        write(new File(Application.getCacheFolder(Application.getInstance()), "preferences.xml"),
                "<preferences><pref key=\"pref.kept\" type=\"java.lang.String\">new</pref><pref");

        // Startup must still reach the map, with preferences untouched.
        assertNotNull(runSetup(startRestore()));
        assertEquals("old", Application.prefs().getString("pref.kept", null));
    }

    private static ApplicationStartupActivity startRestore() {
        // The "restore" action extra selects the restore path.
        Intent intent = new Intent(Application.getInstance(), ApplicationStartupActivity.class)
                .putExtra("action", "restore");
        return Robolectric.buildActivity(ApplicationStartupActivity.class, intent).setup().get();
    }

    /** Waits for the setup worker, answers the notification prompt as a user would, returns the next screen. */
    private static Intent runSetup(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Up to 200 polls 50 ms apart, about 10 s. Each idle delivers posted results. The loop
        // ends early on a permission request or when the activity finishes.
        for (int i = 0; i < 200 && shadow.getLastRequestedPermission() == null && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull("no notification prompt", request);
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The grant is recorded and the result is passed to the activity by hand, as a user
        // answering the prompt would cause.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the activity's reaction to the grant, which starts the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadow.getNextStartedActivity();
        assertNotNull("map not opened", next);
        return next;
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Exact specs give the decor view the same 1080x1920 size as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory of the test run.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void write(File file, String text) throws IOException {
        // Makes the parent folders so the file can be written where none exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        // Decodes as UTF-8, the charset write uses, so text compares equal.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
