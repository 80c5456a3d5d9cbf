/*
 * Shows a route's elevation profile, total ascent and descent, and travel time in a bottom sheet.
 * newInstance stores the Route.Stats as JSON under "stats", and onViewCreated decodes them and
 * fills the profile view and text fields.
 */
package com.misanix.hellaspath.routing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.ui.RouteProfileView;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class RouteProfileDialog extends AutoExpandBottomSheetDialogFragment {

    public static final String TAG = "RouteProfileDialog";

    public static RouteProfileDialog newInstance(Route.Stats stats) {

        RouteProfileDialog fragment = new RouteProfileDialog();
        Bundle args = new Bundle();

        Gson gson = new Gson();
        // If Gson throws, the exception is only printed and the arguments are set without "stats".
        try {
            String js = gson.toJson(stats, Route.Stats.class);

            args.putString("stats", js);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.route_profile_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RouteProfileView routeProfileView = view.findViewById(R.id.route_profile);
        TextView elevGain = view.findViewById(R.id.elevation_gain);
        TextView elevLoss = view.findViewById(R.id.elevation_loss);
        TextView timeDestination = view.findViewById(R.id.time_to_destination);

        Bundle bundle = getArguments();
        String json = bundle.getString("stats");
        Gson gson = new Gson();

        // Stats are rebuilt from the JSON copy, so the dialog does not share the caller's object.
        Route.Stats stats = gson.fromJson(json, Route.Stats.class);

        // The profile view reads its points through a ProfileAdapter built over these stats.
        routeProfileView.fill(new TrackEditorFragment.ProfileAdapter(stats));

        elevGain.setText(Format.altitude(getContext(), stats.ascend));
        elevLoss.setText(Format.altitude(getContext(), stats.descend));

        // duration is in hours, so 1.5 becomes 5400 seconds. The long cast truncates any fraction
        // of a second.
        long secs = (long) (stats.duration * 3600);
        CharSequence duration = Format.durationShort(getContext(), secs);
        timeDestination.setText(duration);
    }


    /**
     * Exposes stats.profile to RouteProfileView by index. Each entry supplies point p, distance d
     * and elevation e, and numPoints is the list size.
     */
    static class ProfileAdapter implements RouteProfileView.Adapter {

        ProfileAdapter(Route.Stats stats) {
            this.stats = stats;
        }

        @Override
        public GeoPoint getPoint(int i) {
            return stats.profile.get(i).p;
        }

        @Override
        public double getDistance(int i) {
            return stats.profile.get(i).d;
        }

        @Override
        public Double getElevation(int i) {
            return stats.profile.get(i).e;
        }

        @Override
        public int numPoints() { return stats.profile.size(); }

        Route.Stats stats ;
    }
}
