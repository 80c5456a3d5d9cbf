/*
 * Shows navigation guidance inside MapActivity. The constructor inflates the layout, wires the
 * compass icon and the stop button, and subscribes to the activity's NavigationViewModel so that
 * each non-null set of measurements reaches updateMeasurements. That method chooses what to show
 * from NavigationService.getType(). Type 0 shows the distance and arrival time to a single target.
 * Any other type compares the distance to the track against a preference threshold, then shows a
 * finish flag, the next waypoint command, a continue-straight hint or a walk-back-to-route prompt.
 * The azimuth and bearing fields are shared state for updateCompass, and updateAzimuth corrects
 * the heading to true north and refreshes the compass only in type 0.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.CompassActivity;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.location.NavigationViewModel;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;

public class NavigationView extends LinearLayout {

    protected SharedPreferences prefs;
    /**
     * Azimuth holds the device heading after declination correction; bearing holds the direction
     * towards the track taken from the latest measurements.
     */
    double azimuth, bearing;

    public NavigationView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_view, this, true);

        prefs = Application.prefs();

        AppCompatImageView icon = findViewById(R.id.icon);

        // Opens the compass screen with the stored target coordinates; if that preference was
        // never written, the extra is null.
        icon.setOnClickListener(view -> {
            Intent i = new Intent(getContext(), CompassActivity.class);

            String target = prefs.getString("nav_target_coords", null);
            i.putExtra("target", target);

            getContext().startActivity(i);
        });

        AppCompatImageView stopBtn = findViewById(R.id.stop_btn);
        // This cast and the ViewModelProvider below both require the hosting context to be a
        // MapActivity, otherwise a ClassCastException is thrown while the view is inflated.
        stopBtn.setOnClickListener(view -> ((MapActivity)getContext()).queryStopNavigation());

        // Scoping the model to the activity shares one measurement stream with the rest of the map
        // screen, and using the activity as owner stops updates once it is destroyed.
        new ViewModelProvider((MapActivity) getContext()).get(NavigationViewModel.class).getMeasurements().observe((MapActivity) getContext(), measurements -> {

            if ( measurements != null )
                updateMeasurements(measurements);
        });

    }

    public NavigationView(Context context) {
        this(context, null);
    }

    public void updateMeasurements(Navigator.Measurements measurements) {
        TextView titleTxt = findViewById(R.id.title);
        TextView subtitleTxt = findViewById(R.id.sub_title);
        AppCompatImageView icon = findViewById(R.id.icon);

        // Read on every update, so a changed threshold preference takes effect with the next
        // measurement.
        float threshold = AppPreferences.getInstance().navigation.getDivergenceFromTrackThreshold();

        // type 0: navigation towards a single point
        if(NavigationService.getType() == 0 ) {

            titleTxt.setText(Format.distance(getContext(), (float) measurements.distanceToTarget));
            bearing = measurements.bearingToTrack;

            // The cast drops the fraction, so 12.8 is formatted as 12.
            long timeMins = (long)measurements.timeToTarget;
            subtitleTxt.setText(getResources().getString(R.string.arriving_at,  Format.duration(getContext(), timeMins)));
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_compass, null));
        } else {
            // The comparison is strictly less than, so with a threshold of 50 and a distance of
            // exactly 50 the user is treated as off route.
            if ( measurements.distanceToTrack < threshold) {
                // Rotation is reset because the off-route branch may have left the icon turned,
                // and the command drawables must appear upright.
                icon.setRotation(0);
                if (measurements.destinationReached) {    // destination reached
                    titleTxt.setText(Format.distance(getContext(), (float) measurements.distanceToTarget));
                    subtitleTxt.setText(getResources().getString(R.string.destination_reached));
                    icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flag, null));
                } else {
                    if (measurements.wpt != null) { // a turn or waypoint
                        titleTxt.setText(getResources().getString(R.string.nav_after) + " " + Format.distance(getContext(), (float) measurements.distanceToWpt));
                        icon.setRotation(0);
                        subtitleTxt.setText(measurements.wpt.cmd.getSymbolString(getContext()));
                        icon.setImageDrawable(measurements.wpt.cmd.getDrawable(getContext()));

                    } else { // no waypoint ahead, continue to target
                        icon.setRotation(0);
                        subtitleTxt. setText(getResources().getString(R.string.continue_straight) + " ");
                        titleTxt.setText(getResources().getString(R.string.nav_for) + " " + Format.distance(Application.getContext(), (float) measurements.distanceToTarget));
                        icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_continue_to_target, null));
                    }
                }
            } else {    // away from route
                subtitleTxt.setText(getResources().getString(R.string.walk_to_route));
                titleTxt.setText(Format.distance(Application.getContext(), (float)measurements.distanceToTrack));
                // Points the arrow at the track, then redraws the compass at once instead of
                // waiting for the next azimuth update.
                bearing = measurements.bearingToTrack;
                icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_navigation, null));
                updateCompass();
            }
        }
    }


    /**
     * Takes the raw magnetic heading; each call replaces the stored azimuth rather than adding to
     * it.
     */
    public void updateAzimuth(float _azimuth, Location currentLoc) {

        azimuth = _azimuth;

        if ( currentLoc != null ) {
            // the following is needed because the azimuth is not measured w.r.t. to true geographic north
            GeomagneticField geomagneticField = new GeomagneticField(
                    (float) currentLoc.getLatitude(),
                    (float) currentLoc.getLongitude(),
                    (float) currentLoc.getAltitude(),
                    System.currentTimeMillis()
            );

            // Declination is positive east of magnetic north, so a reading of 90 with a
            // declination of 4.5 becomes 94.5 relative to true north. Without a location the
            // uncorrected heading is kept.
            azimuth += geomagneticField.getDeclination() ;
        }

        // In track modes the compass is redrawn from updateMeasurements instead, and only while
        // the user is off route.
        if(NavigationService.getType() == 0 ) {
            updateCompass();
        }

    }

    void updateCompass() {}


}
