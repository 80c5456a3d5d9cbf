/*
 * Shows the bundled release notes HTML for the current language in a WebView below a toolbar with
 * up navigation. It fits both views to the system bar insets.
 */
package com.misanix.hellaspath.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

public class ReleaseNotesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_notes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView view = findViewById(R.id.web_view);

        // The asset name is built from the language code; for example, "en" loads
        // release_notes_en.html from the app's assets.
        view.loadUrl("file:///android_asset/release_notes_" + Application.getLanguage() + ".html");



        // The toolbar gets the status bar inset as top padding, so its contents sit below the
        // status bar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, insets.top, 0, 0);

            return WindowInsetsCompat.CONSUMED;
        });

        // The web view takes the left, right and bottom insets as margins. Its top margin is left
        // alone, because the status bar inset goes to the toolbar's padding instead.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;

            v.setLayoutParams(mlp);

            WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            wic.setAppearanceLightStatusBars(false);

            return WindowInsetsCompat.CONSUMED;
        });
    }


}
