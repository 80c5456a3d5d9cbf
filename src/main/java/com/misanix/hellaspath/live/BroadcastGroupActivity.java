/*
 * Screen for starting and stopping group location sharing. It starts
 * GroupLocationBroadcastingService when created, lets the user pick a group through
 * SelectGroupDialog, and toggles broadcasting through the service's static start and stop calls.
 * State is kept in default SharedPreferences rather than in fields: the active flag read by
 * isBroadcasting, and the group id and name written by onGroupSelected. updateUI rereads those
 * keys and redraws the controls. It runs on creation, after each toggle click, after a group is
 * chosen, and on every event that reaches the receiver registered between onStart and onStop.
 */
package com.misanix.hellaspath.live;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.databinding.ActivityBroadcastGroupBinding;
import com.misanix.hellaspath.utils.PermissionsHelper;

public class BroadcastGroupActivity extends BaseActivity implements SelectGroupDialog.Listener {

    /**
     * Request code handed to PermissionsHelper to tag the fine-location permission request made in
     * doStartBroadcasting.
     */
    protected static final byte REQUEST_PERMISSION_LOCATION = 1;
    private static final String TAG = "BroadcastGroupActivity" ;

    private PermissionsHelper locationPermissions;
    private SharedPreferences prefs;

    private ActivityBroadcastGroupBinding binding;

    /**
     * Every event from the group service ends in updateUI, so the screen follows the stored flag;
     * a failure event also shows a connection-error toast. An intent without the "event" extra
     * yields -1 and takes the plain refresh path.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent == null ) return;

            int evt = intent.getIntExtra("event", -1) ;

            // event 1 signals a connection error
            if ( evt == GroupLocationBroadcastingService.MSG_BROADCAST_FAILED ) {
                Toast.makeText(BroadcastGroupActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                updateUI();
            } else {
                updateUI();
            }
        }
    };

    /**
     * Reads the stored flag instead of asking the service, so the answer is only as current as the
     * last write to that key; an absent key counts as not broadcasting.
     */
    boolean isBroadcasting() {
        return prefs.getBoolean("broadcasting_groups_active", false) ;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupEdgeToEdge();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) ;

        binding = ActivityBroadcastGroupBinding.inflate(getLayoutInflater()) ;
        setContentView(binding.getRoot());

        Toolbar toolbar = binding.toolbar ;
        setSupportActionBar(toolbar);
        // The action bar is non-null here only because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = new Intent(this, GroupLocationBroadcastingService.class) ;
        // Starts the broadcasting service whenever the screen is created, whether or not
        // broadcasting is active.
        startService(intent);

        // Wraps the single fine-location permission, its request code and rationale text;
        // doStartBroadcasting is its only user here.
        locationPermissions = new PermissionsHelper(this, new String[] { ACCESS_FINE_LOCATION }, REQUEST_PERMISSION_LOCATION,
                getString(R.string.permission_location_rationale)) ;

        binding.toggleBroadcastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice follows the stored flag. Stopping goes straight to the service, while
                // starting first passes through the permission check. updateUI runs immediately
                // afterwards, and later refreshes arrive through the receiver.
                if ( isBroadcasting() )
                    GroupLocationBroadcastingService.stopBroadcasting(BroadcastGroupActivity.this);
                else startBroadcasting();

                updateUI();

            }
        });

        binding.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpDialog.newInstance(getString(R.string.group_broadcasting_msg)).show(getSupportFragmentManager(), null) ;
            }
        });

        binding.selectGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectGroupDialog().show(getSupportFragmentManager(), null) ;
            }
        });

        // apply window insets

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {

            // Pads the toolbar down by the status bar height so its content sits below the system
            // bar.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

        // The group manager layout receives left, bottom and right margins only; the top inset is
        // already handled by the toolbar's padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.groupManagerLayout, (v, windowInsets) -> {

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets as margins to the view (left, bottom and right).
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            WindowInsetsControllerCompat insetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            // Set the status bar text color to white
            insetsController.setAppearanceLightStatusBars(false);
            // Set the navigation bar icons to dark
            insetsController.setAppearanceLightNavigationBars(true);

            // Return CONSUMED so the window insets are not passed
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        updateUI();
    }

    /**
     * PermissionsHelper calls onGranted, which asks the service to start, or onDenied, which shows
     * a toast and leaves broadcasting off.
     */
    private void doStartBroadcasting() {
        locationPermissions.request(new PermissionsHelper.Callback() {
            // The lint check is suppressed because this path runs only after the helper has
            // reported the permission as granted.
            @SuppressLint("MissingPermission")
            @Override
            public void onGranted() {
                GroupLocationBroadcastingService.startBroadcasting(BroadcastGroupActivity.this);
            }

            @Override
            public void onDenied() {
                Toast.makeText(BroadcastGroupActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startBroadcasting() {

        doStartBroadcasting();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only while the activity is started; the receiver is removed again in
        // onStop.
        Application.registerReceiverCompat(this, receiver, new IntentFilter(GroupLocationBroadcastingService.KEY_BROADCAST_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }


    /**
     * While broadcasting, shows the stop icon and hides the select-group button, so the group
     * cannot be changed from here. Otherwise it shows the play icon. With a stored group the
     * toggle is opaque and clickable and the saved name is shown. Without one the toggle is dimmed
     * to 0.5 alpha and made unclickable, so broadcasting cannot be started with no group.
     */
    void updateUI() {

        if ( isBroadcasting() ) {
            binding.toggleBroadcastBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop_circle, null));
            binding.toggleBroadcastTitle.setText(R.string.stop_broadcasting);
            binding.selectGroupBtn.setVisibility(View.GONE);
        }
        else {
            // Only the presence of the group id key is checked; the name shown below may still be
            // null if it was never stored.
            boolean hasGroup = prefs.contains("broadcasting_group");
            binding.toggleBroadcastBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_circle, null));
            binding.selectGroupBtn.setVisibility(View.VISIBLE);
            if ( hasGroup ) {
                binding.toggleBroadcastBtn.setAlpha(1.0f);
                binding.toggleBroadcastBtn.setClickable(true);
                binding.groupSelectionLayout.setVisibility(View.VISIBLE);
                binding.selectedGroup.setText(prefs.getString("broadcasting_group_name", null));
            }
            else {
                binding.toggleBroadcastBtn.setAlpha(0.5f);
                binding.toggleBroadcastBtn.setClickable(false);
                binding.groupSelectionLayout.setVisibility(View.GONE);
            }
            binding.toggleBroadcastTitle.setText(R.string.start_broadcasting);

        }


    }

    /**
     * SelectGroupDialog callback. apply writes to disk asynchronously but updates the in-memory
     * preferences at once, so the updateUI call below already sees the new group.
     */
    @Override
    public void onGroupSelected(long groupId, String name) {
        prefs.edit().putLong("broadcasting_group", groupId)
                .putString("broadcasting_group_name", name)
                .apply() ;
        binding.selectedGroup.setText(name);

        updateUI();
    }
}
