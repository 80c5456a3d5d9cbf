package com.misanix.hellaspath.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.misanix.hellaspath.BuildConfig;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.ActivityAboutBinding;
import com.misanix.hellaspath.live.HelpDialog;

/**
 * Shows the application's name and version, with buttons for the release notes, for sending
 * comments by email and for a short help text.
 */
public class AboutActivity extends BaseActivity {

    ActivityAboutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about);

        // For example "HellasPath 2.4.1".
        String version = getString(R.string.about_version, getString(R.string.app_name), BuildConfig.VERSION_NAME);
        binding.title.setText(version);

        binding.releaseNotesBtn.setOnClickListener(v -> startActivity(new Intent(AboutActivity.this, ReleaseNotesActivity.class)));

        // The mail goes to the comments address with the version as its subject. The chooser lets
        // the user pick the mail app.
        binding.sendCommentsBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.comments_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, version);
            startActivity(Intent.createChooser(intent, getString(R.string.send_comments)));
        });

        binding.showHelpBtn.setOnClickListener(v -> HelpDialog.newInstance(getString(R.string.about_help_msg)).show(getSupportFragmentManager(), null));

        // The toolbar is padded by the system bar height so its content sits below the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, insets.top, 0, 0);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
