/*
 * Shows a compass rose that turns with the device heading reported by Compass2. When the intent
 * carries a JSON "target" GeoPoint, it also shows the distance and bearing to that point, computed
 * from one current location fix. Compass callbacks are posted to a main-thread Handler before they
 * touch views. The compass starts in onResume and stops in onPause, and its listener is cleared in
 * onDestroy. A fresh location fix is requested on each resume while a target is set.
 */
package com.misanix.hellaspath.activities;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.ActivityCompassBinding;
import com.misanix.hellaspath.utils.Compass2;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.PermissionsHelper;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class CompassActivity extends BaseActivity implements Compass2.Listener {

    private static final int REQUEST_PERMISSION_LOCATION = 0;
    protected static final String TAG = "CompassActivity";
    ActivityCompassBinding binding;

    Compass2 compass = null;
    GeoPoint target = null;

    /**
     * Last azimuth applied to the rose; it is the start angle of the next rotation animation and
     * starts at 0.
     */
    float currentAzimuth ;

    Handler mainHandler ;

    @Override
    public void onNewAzimuth(float v, float error) {
        // Posting to mainHandler moves the view updates onto the main thread, whichever thread the
        // compass callback came on.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                adjustArrow(v);
                binding.lowAccuracyText.setText(String.format(Locale.ROOT, "%.0f\u00b0", error));
                // The accuracy warning appears only when the error estimate exceeds 20 degrees; an
                // error of 23.6 shows as "24°".
                binding.lowAccuracy.setVisibility(error > 20 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void adjustArrow(float azimuth) {
        // Angles are negated so the rose turns against the heading; going from 30 to 45 animates
        // the rotation from -30 to -45 about the view's centre.
        Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        currentAzimuth = azimuth;

        an.setDuration(250);
        an.setRepeatCount(0);
        // fillAfter keeps the final rotation after the 250 ms animation ends; otherwise the rose
        // would snap back.
        an.setFillAfter(true);

        String bearingText = getDirection(azimuth);

        binding.compass.setAzimuth(azimuth);
        binding.compass.startAnimation(an);
        binding.heading.setText(bearingText);
    }


    @Override
    public void onOrientationUpdatesStarted() {
    }

    @Override
    public void onOrientationUpdatesFailed() {
    }



    private FusedLocationProviderClient locationClient ;

    private PermissionsHelper locationPermissions ;


    /**
     * Asks for fine location through the helper. Once it is granted, one high-accuracy fix is
     * requested. The success listener is registered with the activity, so it is dropped when the
     * activity stops.
     */
    private void getCurrentLocation() {

        locationPermissions.request(new PermissionsHelper.Callback() {

            @Override
            public void onGranted() {

                CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

                Task<Location> currentLocationTask = locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,
                        cancellationTokenSource.getToken());

                currentLocationTask.addOnSuccessListener(CompassActivity.this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        updateLocation(location);
                    }
                });

            }

            @Override
            public void onDenied() {
                Toast.makeText(CompassActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Uses the fix to compute the distance in metres and the initial bearing in degrees from north
     * to target. The bearing is drawn as the heading marker on the rose. Callers must ensure
     * target is set.
     */
    public void updateLocation(Location location) {
        GeoPoint pos = new GeoPoint(location.getLatitude(), location.getLongitude());
        double distance = pos.distanceToAsDouble(target) ;
        double bearing = pos.bearingTo(target) ;

        binding.distance.setText(Format.distanceShort(Application.getContext(), (float)distance));

        binding.compass.setHeadingAngle((float)bearing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityCompassBinding.inflate(getLayoutInflater());

        View v = binding.getRoot();

        setContentView(v);

        mainHandler = new Handler(getMainLooper());
        compass = new Compass2(this);
        compass.setListener(this);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        locationPermissions = new PermissionsHelper(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION,
                getString(R.string.permission_location_rationale));

        Intent intent = getIntent();

        // Gson fills a GeoPoint from the JSON string; without the extra, target stays null and no
        // target marker is drawn.
        String targetPos = intent.getStringExtra("target");
        if ( targetPos != null ) {

            target = new Gson().fromJson(targetPos, GeoPoint.class);
            binding.compass.setDrawTarget(true);
        } else binding.compass.setDrawTarget(false);

        // The distance label is hidden when there is no target, because updateLocation is never
        // reached in that case.
        binding.distance.setVisibility(target == null ? View.GONE : View.VISIBLE);


        // Applies the system bar insets as margins so the low-accuracy banner stays clear of the
        // bars. Returning CONSUMED stops the insets from travelling further.
        ViewCompat.setOnApplyWindowInsetsListener(binding.lowAccuracy, (v1, windowInsetsCompat) -> {

            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v1.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            mlp.topMargin = insets.top;
            v1.setLayoutParams(mlp);

            WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            wic.setAppearanceLightStatusBars(false);
            return WindowInsetsCompat.CONSUMED;

        });



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        compass.start();
        if ( target != null ) {
            getCurrentLocation();
        }
    }

    @Override
    public void onPause() {
        compass.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        compass.setListener(null);
        super.onDestroy();
    }


    /**
     * Maps the azimuth to one of eight 45-degree sectors with edges at 23, 68, 113 and so on. For
     * example, 100.4 gives "100° E" and 340 gives "340° N". Negative values fall into N through
     * the < 23 test. NaN matches no branch and leaves the label empty.
     */
    private String getDirection(float azimuth) {
        String direction = "";
        if (azimuth >= 338 || azimuth < 23)
            direction =  "N";
        else if (azimuth >= 23 && azimuth < 68)
            direction =  "NE";
        else if (azimuth >= 68 && azimuth < 113)
            direction =  "E";
        else if (azimuth >= 113 && azimuth < 158)
            direction =  "SE";
        else if (azimuth >= 158 && azimuth < 203)
            direction =  "S";
        else if (azimuth >= 203 && azimuth < 248)
            direction =  "SW";
        else if (azimuth >= 248 && azimuth < 293)
            direction =  "W";
        else if (azimuth >= 293 && azimuth < 338)
            direction =  "NW";

        return Math.round(azimuth) + "\u00b0 " + direction;
    }
}
