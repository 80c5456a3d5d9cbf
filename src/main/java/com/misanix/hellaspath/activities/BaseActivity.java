/*
 * Base class for the app's activities. On creation it sets the window title from the activity's
 * manifest label and turns on edge-to-edge drawing. On Android 10 and later it also turns off the
 * navigation bar contrast scrim. adjustToolbar is a static helper that pads a toolbar below the
 * status bar.
 */
package com.misanix.hellaspath.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

abstract public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetTitles();
        WindowCompat.enableEdgeToEdge(getWindow());
        setupEdgeToEdge();
    }

    /**
     * Pads the toolbar's top by the system bar inset and returns CONSUMED, so the insets are not
     * passed on to its children. It also sets light status bar icons and dark navigation bar
     * icons.
     */
    public static void adjustToolbar(Toolbar toolbar, Window window) {
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsetsCompat) -> {

            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

            toolbar.setPadding(0, insets.top, 0, 0);

            WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(window, window.getDecorView());

            wic.setAppearanceLightStatusBars(false);
            wic.setAppearanceLightNavigationBars(true);
            return WindowInsetsCompat.CONSUMED;
        });

    }


    /**
     * A labelRes of 0 means the manifest gives the activity no label resource, so the current
     * title is kept. A lookup failure is only logged.
     */
    protected void resetTitles() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void setupEdgeToEdge() {
        Window w = getWindow();
        View decorView = w.getDecorView();
        // setNavigationBarContrastEnforced exists from API 29 (Q), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            w.setNavigationBarContrastEnforced(false);
    }
}
