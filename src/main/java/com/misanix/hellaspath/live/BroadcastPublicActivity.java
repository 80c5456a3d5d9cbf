/*
 * Screen for public location sharing through an access code. Turning broadcasting on asks
 * AuthenticationManager for a code on a background executor, saves the code and its expiry in
 * default SharedPreferences, then checks location permission and starts
 * PublicLocationBroadcastingService with that code. Turning it off stops the service and cancels
 * the stored code through AuthenticationManager in the background. The share button sends a URL
 * built from the stored code. updateUI draws the toggle and share row from the
 * "broadcasting_public_active" flag, and a receiver registered from the end of onCreate until
 * onDestroy refreshes it on service events.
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
import android.os.Handler;
import android.os.Looper;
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

import com.google.android.material.snackbar.Snackbar;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.databinding.ActivityBroadcastLocationBinding;
import com.misanix.hellaspath.utils.PermissionsHelper;

public class BroadcastPublicActivity extends BaseActivity {

    /**
     * Request code handed to PermissionsHelper for the fine-location permission request.
     */
    protected static final byte REQUEST_PERMISSION_LOCATION = 1;

    private PermissionsHelper locationPermissions;

    private static final String TAG = "BroadcastPublicActivity" ;

    private ActivityBroadcastLocationBinding binding;

    /**
     * Preference keys under which requestCode stores the access code and its expiry. The toggle,
     * startBroadcasting and the share button read the code back.
     */
    public static final String KEY_PUBLIC_CODE = "broadcasting_public_code";
    public static final String KEY_PUBLIC_EXPIRES = "broadcasting_public_expires";

    private SharedPreferences prefs;


    /**
     * A failure event shows a toast and refreshes; started and stopped events just refresh. Any
     * other value, including -1 for a missing extra, is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;

            int evt = intent.getIntExtra("event", -1);

            // event 1: connection error, 0 and 3: broadcasting state changed
            if (evt == PublicLocationBroadcastingService.MSG_BROADCAST_FAILED) {
                Toast.makeText(BroadcastPublicActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                updateUI();
            } else if (evt == PublicLocationBroadcastingService.MSG_BROADCAST_STARTED) {
                updateUI();
            } else if (evt == PublicLocationBroadcastingService.MSG_BROADCAST_STOPPED) {
                updateUI();
            }
        }
    };

    /**
     * Shows the progress bar, then queries a new code on the shared executor, off the main thread.
     * The result is posted to a main-looper Handler because views and the snackbar must be touched
     * on the UI thread.
     */
    void requestCode() {

        binding.progressBar.setVisibility(View.VISIBLE);
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler(Looper.getMainLooper());

                AuthenticationManager authManager = AuthenticationManager.getInstance(Application.getContext()) ;

                AuthenticationManager.BroadcastingCode code = authManager.queryPublicBroadcastingCode() ;

                handler.post(() -> {
                    // A null code means the request failed: a snackbar is shown, nothing is stored
                    // and broadcasting is not started.
                    if (code == null) {
                        Snackbar.make(binding.getRoot(), R.string.access_code_creation_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        // The code is stored before startBroadcasting because onGranted reads it
                        // back from preferences; apply updates the in-memory values immediately,
                        // so that read sees the new code.
                        prefs.edit().putString(KEY_PUBLIC_CODE, code.code)
                                .putLong(KEY_PUBLIC_EXPIRES, code.expires)
                                .apply();

                        startBroadcasting() ;
                        updateUI() ;
                    }

                    // Hidden on both the success and failure paths.
                    binding.progressBar.setVisibility(View.GONE);
                }) ;
            }
        });

    }

    /**
     * Cancels the given code off the main thread. Success shows a snackbar on the UI thread; a
     * false result shows nothing.
     */
    void cancelCode(String code) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler(Looper.getMainLooper());
                AuthenticationManager authManager = AuthenticationManager.getInstance(Application.getContext());
                boolean result = authManager.cancelPublicCode(code);

                handler.post(() -> {
                    if (result) {
                        Snackbar.make(binding.getRoot(), R.string.public_broadcasting_stoped_msg, Snackbar.LENGTH_LONG).show();
                    }

                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate, so events are received for the whole
        // life of the activity, including while it is stopped.
        unregisterReceiver(receiver);
        receiver = null ;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityBroadcastLocationBinding.inflate(getLayoutInflater()) ;
        setContentView(binding.getRoot());

        Toolbar toolbar = binding.toolbar ;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) ;

        locationPermissions = new PermissionsHelper(this, new String[] { ACCESS_FINE_LOCATION },
                REQUEST_PERMISSION_LOCATION,
                getString(R.string.permission_location_rationale)) ;


        // start the public broadcasting service
        Intent intent = new Intent(this, PublicLocationBroadcastingService.class) ;
        // The service is started on every creation, independent of whether broadcasting is active.
        startService(intent) ;


        binding.toggleBroadcastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same flag that updateUI draws from.
                boolean isActive = prefs.getBoolean("broadcasting_public_active", false);

                if (isActive) {

                    // Stops the service first and then cancels the code in the background; the
                    // stored code is left in preferences.
                    PublicLocationBroadcastingService.stopBroadcasting(BroadcastPublicActivity.this) ;

                    cancelCode(prefs.getString(KEY_PUBLIC_CODE, null)) ;

                }
                else {

                    // requestCode is asynchronous, so the updateUI below runs before any code
                    // arrives; requestCode refreshes the screen again once it succeeds.
                    requestCode();

                }

                updateUI();
            }
        });

        binding.shareLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Reads the last stored code, which is formatted into the share_location_url
                // string to build the shared link.
                String code = prefs.getString(KEY_PUBLIC_CODE, null) ;

                String url = getString(R.string.share_location_url, code) ;

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.broadcast_location));

                sendIntent.putExtra(Intent.EXTRA_TEXT, url) ;

                sendIntent.setType("text/plain");

                // Wraps the send intent in a system chooser with no title.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent) ;
            }
        });

        binding.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpDialog.newInstance(getString(R.string.public_broadcasting_msg)).show(getSupportFragmentManager(), null) ;
            }
        });

        // apply window insets

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {

            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

        // The content view receives left, bottom and right margins only; the toolbar padding
        // covers the top.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content), (v, windowInsets) -> {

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

        // Draws the initial state from preferences before the receiver starts delivering events.
        updateUI();
        Application.registerReceiverCompat(this, receiver, new IntentFilter(PublicLocationBroadcastingService.KEY_BROADCAST_ACTION));
    }

    private void startBroadcasting() {

        // Once the permission is granted, the stored code is passed to the service; if no code is
        // stored, nothing starts. A denial shows a toast instead.
        locationPermissions.request(new PermissionsHelper.Callback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onGranted() {

                String code = prefs.getString(KEY_PUBLIC_CODE, null);
                if ( code != null )
                    PublicLocationBroadcastingService.startBroadcasting(BroadcastPublicActivity.this, code);
            }

            @Override
            public void onDenied() {
                Toast.makeText(BroadcastPublicActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When active, shows the stop icon and label and reveals the share row. When inactive, shows
     * the play icon and hides the share row, so no link is offered.
     */
    void updateUI() {

        String code = prefs.getString(KEY_PUBLIC_CODE, null) ;
        boolean isActive = prefs.getBoolean("broadcasting_public_active", false);

        if ( isActive ) {
            binding.toggleBroadcastBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop_circle, null));
            binding.toggleBroadcastLabel.setText(R.string.stop_broadcasting);
            binding.shareLinkLayout.setVisibility(View.VISIBLE);
        } else {
            binding.toggleBroadcastBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_circle, null));
            binding.toggleBroadcastLabel.setText(R.string.start_broadcasting);
            binding.shareLinkLayout.setVisibility(View.GONE);
        }

    }


}
