/*
 * A LinearLayout that shows the remaining time, distance and elevation gain while navigating or
 * following a track, and switches to a lost-track message once the user strays. The constructor
 * inflates its layout into itself and wires the recalculate, stop and settings buttons to
 * MapActivity methods, the first two behind yes/no prompts. It also observes NavigationViewModel
 * measurements with the hosting MapActivity as lifecycle owner. A measurement reaches
 * updateMeasurements only when it is non-null and NavigationService.getType() returns 1. There,
 * distanceToTrack is compared with the divergence threshold from AppPreferences to pick the
 * visible views. The casts require the context to be a MapActivity.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.location.NavigationViewModel;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;

public class NavigationStatsSheet  extends LinearLayout
{
    SharedPreferences prefs ;

    TextView timeToDestination, distanceToDestination, elevationGain, msg;
    private MaterialButton stopBtn;
    private MaterialButton recalcBtn;
    private MaterialButton settingsBtn;

    /**
     * Used when inflated from XML. It does all the setup, and the one-argument form delegates here
     * with null attrs.
     */
    public NavigationStatsSheet(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.fragment_navigation_stats_menu, this, true);

        prefs = Application.prefs();

        timeToDestination = findViewById(R.id.time_to_destination);
        distanceToDestination = findViewById(R.id.distance_to_destination);
        elevationGain = findViewById(R.id.elevation_gain);
        msg = findViewById(R.id.msg);
        settingsBtn = findViewById(R.id.settings_btn);
        recalcBtn = findViewById(R.id.recalc_btn);

        recalcBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recalculation runs only after the user answers yes, and No just closes the
                // prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.repeat_navigation_msg);
                builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MapActivity) getContext()).recalculateNavigation();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        stopBtn = findViewById(R.id.stop_follow_btn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.stop_tracking_msg);
                builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MapActivity) getContext()).onStopFollowTrack();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        settingsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapActivity) getContext()).showNavigationSettings();
            }
        });

        // The ViewModel is scoped to the MapActivity, so this sheet observes the same measurements
        // instance as other users in that activity.
        NavigationViewModel model = new ViewModelProvider((MapActivity)getContext()).get(NavigationViewModel.class);
        model.getMeasurements().observe((MapActivity) getContext(), (location)->{
            if ( location != null && NavigationService.getType() == 1 )
                updateMeasurements(location);
        });

    }

    public NavigationStatsSheet(Context context) {
        this(context, null);
    }

    public void updateMeasurements(Navigator.Measurements measurements) {

        if ( measurements == null )
            return;

        // The threshold is re-read on every update, so a changed preference takes effect from the
        // next measurement.
        float divergenceFromTrackThreshold = AppPreferences.getInstance().navigation.getDivergenceFromTrackThreshold();

        stopBtn.setVisibility(FollowTrackService.isTrackingActive() ? VISIBLE : GONE);

        // Example: with a threshold of 50 and a distanceToTrack of 30, the stats are shown; at 80,
        // the lost message appears instead.
        if (measurements.distanceToTrack < divergenceFromTrackThreshold) {
            timeToDestination.setText(
                    Format.durationShort(Application.getContext(), (long) measurements.timeToTarget));
            distanceToDestination.setText(Format.distanceShort(Application.getContext(),
                    (float) measurements.distanceToTarget));
            elevationGain.setText("+" + Format.altitude(Application.getContext(), (float) measurements.elevationGain));

            recalcBtn.setVisibility(GONE);
            msg.setVisibility(GONE);
            // On arrival the three stats become INVISIBLE and keep their space, whereas the lost
            // branch below uses GONE.
            timeToDestination.setVisibility(measurements.destinationReached ? View.INVISIBLE : View.VISIBLE);
            distanceToDestination.setVisibility(measurements.destinationReached ? View.INVISIBLE : View.VISIBLE);
            elevationGain.setVisibility(measurements.destinationReached ? View.INVISIBLE : View.VISIBLE);


        } else {

            String m;
            // The message text depends on whether navigation is active or only track following.
            if (NavigationService.isNavigationActive()) {
                m = getResources().getString(R.string.navigation_lost);
            }
            else
                m = getResources().getString(R.string.track_lost);

            msg.setText(m);
            msg.setVisibility(View.VISIBLE);
            // Recalculate is offered only when track following is not active, the opposite of the
            // stop button's rule set above.
            recalcBtn.setVisibility(FollowTrackService.isTrackingActive() ? GONE : View.VISIBLE);

            timeToDestination.setVisibility(GONE);
            distanceToDestination.setVisibility(GONE);
            elevationGain.setVisibility(GONE);
        }
    }
}
