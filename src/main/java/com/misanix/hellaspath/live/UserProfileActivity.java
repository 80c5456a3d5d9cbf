/*
 * Builds the profile screen once from the profile AuthenticationManager already holds, and closes
 * at once when there is none. Below the header, one container shows one tab at a time: each tab
 * selection replaces the fragment in R.id.profile_content with a new one for that position, so a
 * tab's fragment is not kept when another tab is chosen. The sign-out button calls logout() and
 * then finishes the screen. The first tab's fragment is added only on a fresh start; after
 * re-creation the fragment manager brings back the one that was shown.
 */
package com.misanix.hellaspath.live;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;

/**
 * The signed-in user's profile: name, e-mail and photo, a sign-out button, and tabs with the
 * user's code, contacts and groups.
 */
public class UserProfileActivity extends BaseActivity {

    private static final String TAG = "UserProfileActivity";

    AuthenticationManager authenticationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is not null here only because the layout's toolbar was set as the
        // action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adjustToolbar(toolbar, getWindow());

        authenticationManager = AuthenticationManager.getInstance(getApplicationContext());

        AuthenticationManager.Profile profile = authenticationManager.getProfile();

        // Signed out elsewhere while this screen was in the back stack: nothing to show.
        if (profile == null) {
            finish();
            return;
        }

        TextView userName = findViewById(R.id.user_name);
        TextView userEmail = findViewById(R.id.user_email);
        AppCompatImageView profileImg = findViewById(R.id.profile_img);

        userName.setText(profile.userName);
        userEmail.setText(profile.userEmail);

        // When getPhotoUrl() returns null, Glide shows the fallback user icon; circleCrop clips
        // the photo to a circle.
        Glide.with(this)
                .load(authenticationManager.getPhotoUrl())
                .circleCrop()
                .fallback(R.drawable.osmand_icons8_user)
                .into(profileImg);

        MaterialButton logoutBtn = findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out comes before finish(), so the session is gone by the time any earlier
                // screen resumes.
                authenticationManager.logout();
                finish();
            }
        });

        TabLayout tabs = findViewById(R.id.tabs);
        // The order the tabs are added in gives their positions, and showTab relies on it: 0 for
        // the code, 1 for contacts, 2 for groups.
        tabs.addTab(tabs.newTab().setText(R.string.my_code));
        tabs.addTab(tabs.newTab().setText(R.string.contacts));
        tabs.addTab(tabs.newTab().setText(R.string.groups));

        // The listener is added after the tabs. TabLayout selects the first tab as it is added,
        // and that selection reaches no listener, so the first fragment is shown by hand at the
        // end of onCreate.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // On re-creation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null)
            showTab(0);
    }

    /**
     * Position 0 gives the identity fragment, 1 the contacts and any other value the groups.
     * replace() removes whatever sits in profile_content first, so only one tab fragment is
     * attached at a time.
     */
    void showTab(int position) {
        Fragment fragment;
        if (position == 0)
            fragment = UserIdentityFragment.newInstance();
        else if (position == 1)
            fragment = new UserContactsFragment();
        else
            fragment = new UserGroupsFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_content, fragment)
                .commit();
    }
}
