/*
 * Shows a list of spatial query results in a ListView and passes the row the user taps to a
 * listener. The constructor inflates the layout, fetches the route, track log and POI database
 * singletons and sets up the click handler. Each call to update() installs a new InfoListAdapter
 * over the given list. getView picks what a row shows from the result's runtime type, looking up
 * names and marker or line styles in those databases. Seven result types are handled: track
 * waypoints, active tracklog waypoints, route waypoints, nearest tracks, nearest routes, the
 * current location and user POIs.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.CurrentLocationResult;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.NearestRouteResult;
import com.misanix.hellaspath.model.NearestTrackResult;
import com.misanix.hellaspath.model.RouteDatabase;
import com.misanix.hellaspath.model.RouteDisplayManager;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.model.RouteWaypointResult;
import com.misanix.hellaspath.model.SpatialQueryResult;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.TrackLogWaypointResult;
import com.misanix.hellaspath.model.TrackWaypointResult;
import com.misanix.hellaspath.model.UserPOIDatabase;
import com.misanix.hellaspath.model.UserPOIResult;
import com.misanix.hellaspath.utils.Format;

import java.text.SimpleDateFormat;
import java.util.List;

public class FeatureChooserView extends LinearLayout {

    /**
     * Callback for a tapped row; it receives the SpatialQueryResult object held by the adapter at
     * that position.
     */
    public interface Listener {
        void onQueryResultClicked(SpatialQueryResult result);
    }

    /**
     * Database singletons that getView reads for waypoint styles, track and route names, mountain
     * info and POI folder names.
     */
    RouteDatabase db;
    TrackLogDatabase trackLog;
    UserPOIDatabase poiDatabase;

    ListView content;
    /**
     * Replaced on every update() call; the click handler always reads whichever adapter is
     * current.
     */
    InfoListAdapter adapter;
    IconManager iconManager;

    Listener listener;


    public FeatureChooserView(Context context) {
        this(context, null);
    }

    public FeatureChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and
        // findViewById on this can reach info_list.
        layoutInflater.inflate(R.layout.feature_chooser_layout, this, true);

         db = RouteDatabase.getInstance(getContext());
        trackLog = TrackLogDatabase.getInstance(getContext());
        poiDatabase = UserPOIDatabase.getInstance(context);

        content = findViewById(R.id.info_list);

        iconManager = IconManager.getInstance(getContext());

        content.setVisibility(VISIBLE);

        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                // The position indexes straight into the current adapter's list, so the result
                // passed on is the same object the row was drawn from.
                SpatialQueryResult qr = adapter.getItem(pos);
                // With no listener set, the tap is ignored.
                if ( listener != null ) listener.onQueryResultClicked(qr);

            }
        });
    }



    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The adapter is built over the caller's list rather than a copy made here, and setting it
     * replaces whatever rows were shown before.
     */
    public void update(List<SpatialQueryResult> result) {
        adapter = new InfoListAdapter(getContext(), result);
        content.setAdapter(adapter);
    }


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public TextView distance;
        public LinearLayout wptDistanceContainer;
        public LinearLayout wptAltitudeContainer;
        public TextView wptDistance;
        public TextView wptAltitude;
        public LinearLayout wptInfo;
        public TextView wptDate;
        public ImageView icon;
    }

    /**
     * The layout resource passed to the superclass is 0 because getView inflates
     * listitem_info_dialog itself and never uses ArrayAdapter's default view.
     */
    public class InfoListAdapter extends ArrayAdapter<SpatialQueryResult>
    {
        /**
         * Supplies the shared route-waypoint marker style and the per-route colour used to tint
         * route rows.
         */
        RouteDisplayManager mgr;

        public InfoListAdapter(Context context, List<SpatialQueryResult> infos) {
            super(context, 0, infos);
            items = infos;
            mgr = RouteDisplayManager.getInstance(context);
        }

        List<SpatialQueryResult> items;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            SpatialQueryResult qinfo = getItem(position);

            View v;
            ViewHolder viewHolder;
            // view lookup cache stored in tag
            if (convertView == null) {
                 v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_info_dialog, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = v.findViewById(R.id.title);
                viewHolder.subTitle = v.findViewById(R.id.sub_title);
                viewHolder.wptDate = v.findViewById(R.id.wpt_date);
                viewHolder.wptAltitudeContainer = v.findViewById(R.id.wpt_altitude_container);
                viewHolder.wptAltitude = v.findViewById(R.id.wpt_altitude);
                viewHolder.wptDistanceContainer = v.findViewById(R.id.wpt_distance_container);
                viewHolder.wptDistance = v.findViewById(R.id.wpt_distance);
                viewHolder.wptInfo = v.findViewById(R.id.wpt_info);
                viewHolder.icon = v.findViewById(R.id.icon);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            IconDrawable dr;
            // Recycled rows may still carry the tint set by a route or current-location row, so
            // the icon tint is cleared before any branch runs.
            viewHolder.icon.setColorFilter(Color.TRANSPARENT);

            // Rows are recycled, so these lines reset the row to a default state: subtitle hidden,
            // info block shown, date text cleared, altitude hidden. Each branch then turns on only
            // what applies to its type.
            viewHolder.subTitle.setVisibility(View.GONE);
            viewHolder.wptInfo.setVisibility(View.VISIBLE);
            viewHolder.wptDate.setText("");
            viewHolder.wptAltitudeContainer.setVisibility(View.GONE);


            // The branch is chosen by the result's runtime type, tested in this order, and the
            // first match wins.
            if ( qinfo instanceof TrackWaypointResult ) {

                TrackWaypointResult wi = (TrackWaypointResult)qinfo;

                viewHolder.title.setText(wi.wpt.name);

                // Track waypoint icons come from the marker style the track log stores under the
                // waypoint id.
                MarkerStyle ms = trackLog.getWaypointMarkerStyle(wi.wpt.id);

                dr = new IconDrawable(getContext(), ms.icon);
                viewHolder.icon.setImageDrawable(dr);

                viewHolder.subTitle.setVisibility(View.GONE);

                // The distance is optional; null hides the distance container. For example, 1234.5
                // is narrowed to 1234.5f and passed to Format.distance with the context.
                Double dist = qinfo.distance;
                if ( dist != null ) {
                    viewHolder.wptDistanceContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptDistance.setText(Format.distance(getContext(), dist.floatValue()));
                }
                else viewHolder.wptDistanceContainer.setVisibility(View.GONE);


                // getTimeInstance formats only the time of day, in the default locale, so a
                // waypoint timestamp shows as a clock time and no date appears in the wptDate
                // field.
                if ( wi.wpt.hasTime() ) {
                    java.util.Date d = new java.util.Date(wi.wpt.ts);

                    java.text.DateFormat df = SimpleDateFormat.getTimeInstance();
                    String date = df.format(d);

                    viewHolder.wptDate.setText(date);
                }


                if ( wi.wpt.hasElevation() ) {
                    viewHolder.wptAltitudeContainer.setVisibility(View.VISIBLE);
                    // The elevation is narrowed from Double to float before Format.altitude turns
                    // it into display text.
                    viewHolder.wptAltitude.setText(Format.altitude(getContext(), wi.wpt.ele.floatValue()));
                }

            } else if ( qinfo instanceof TrackLogWaypointResult ) {

                TrackLogWaypointResult wi = (TrackLogWaypointResult)qinfo;

                viewHolder.title.setText(wi.wpt.name);

                viewHolder.subTitle.setText(R.string.active_tracklog);


                // Tracklog waypoints take their style from the same track log lookup as track
                // waypoints, keyed by waypoint id.
                MarkerStyle ms = trackLog.getWaypointMarkerStyle(wi.wpt.id);

                dr = new IconDrawable(getContext(), ms.icon);
                viewHolder.icon.setImageDrawable(dr);


                viewHolder.icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;

               Double dist = qinfo.distance;
                if ( dist != null ) {
                    viewHolder.wptDistanceContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptDistance.setText(Format.distance(getContext(), dist.floatValue()));
                }
                else viewHolder.wptDistanceContainer.setVisibility(View.GONE);


                if ( wi.wpt.hasTime() ) {
                    java.util.Date d = new java.util.Date(wi.wpt.ts);

                    java.text.DateFormat df = SimpleDateFormat.getTimeInstance();
                    String date = df.format(d);

                    viewHolder.wptDate.setText(date);
                }


                if ( wi.wpt.hasElevation() ) {
                    viewHolder.wptAltitudeContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptAltitude.setText(Format.altitude(getContext(), wi.wpt.ele.floatValue()));
                }


            } else if ( qinfo instanceof RouteWaypointResult ) {

                RouteWaypointResult wi = (RouteWaypointResult)qinfo;

                viewHolder.title.setText(wi.wpt.name);

                // When no mountain is found for mntId, the slot normally used for the waypoint
                // time gets an empty string instead of a mountain name.
                MountainInfo mnt = db.getMountainInfo(wi.mntId);
                String subTxt = mnt != null ? mnt.name : "";

                viewHolder.wptDate.setText(subTxt);


                // Every route waypoint row uses the manager's single marker style rather than a
                // style looked up per waypoint.
                MarkerStyle ms = mgr.makeMarkerStyle();

                dr = new IconDrawable(getContext(), ms.icon);
                viewHolder.icon.setImageDrawable(dr);

                viewHolder.subTitle.setVisibility(View.GONE);

                Double dist = qinfo.distance;
                if ( dist != null ) {
                    viewHolder.wptDistanceContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptDistance.setText(Format.distance(getContext(), dist.floatValue()));
                }
                else viewHolder.wptDistanceContainer.setVisibility(View.GONE);


                // Route waypoints show no time here, because the wptDate field already holds the
                // mountain name.
                if ( wi.wpt.hasElevation() ) {
                    viewHolder.wptAltitudeContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptAltitude.setText(Format.altitude(getContext(), wi.wpt.ele.floatValue()));
                }


            }   else if ( qinfo instanceof NearestTrackResult) {

                NearestTrackResult tr = (NearestTrackResult)qinfo;

                String trackName = trackLog.getTrackName(tr.id);

                viewHolder.title.setText(trackName);

                LineStyle ls = trackLog.getTrackLineStyle(tr.id);

                // The icon is a 32 by 32 bitmap preview drawn from the track's stored line style.
                viewHolder.icon.setImageDrawable(new BitmapDrawable(getResources(),
                        TrackLinePreview.makeIcon(getContext(), 32, 32, ls)));

                // Track rows show no distance, time or altitude, so the whole info block is
                // hidden.
                viewHolder.wptInfo.setVisibility(View.GONE);

            } else if ( qinfo instanceof NearestRouteResult ) {

                NearestRouteResult nr = (NearestRouteResult)qinfo;

                RouteInfo ri = db.getRouteInfo(nr.id);
                // The title, icon and visibility are set only when route info exists for the id.
                if ( ri != null ) {

                    String routeName = ri.name;

                    // Route names are rendered as HTML. API 24 and later need the flag-taking
                    // overload, and older versions use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewHolder.title.setText(Html.fromHtml(routeName, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        viewHolder.title.setText(Html.fromHtml(routeName));
                    }

                    viewHolder.icon.setImageResource(R.drawable.border);
                    // A generic border drawable is tinted with the colour the display manager
                    // gives this route, so each route row matches its line colour on the map.
                    viewHolder.icon.setColorFilter(mgr.getColor(nr.id));

                    viewHolder.wptInfo.setVisibility(View.GONE);
                }

            } else if ( qinfo instanceof CurrentLocationResult ) {

                CurrentLocationResult cr = (CurrentLocationResult) qinfo;

                viewHolder.title.setText(R.string.current_location);

                viewHolder.icon.setImageResource(R.drawable.ic_gps_fixed_24px);
                // The GPS icon is tinted solid black. The tint reset at the top of getView clears
                // it again when the row is reused.
                viewHolder.icon.setColorFilter(Color.BLACK);

                viewHolder.subTitle.setVisibility(View.GONE);
                viewHolder.wptInfo.setVisibility(View.GONE);
                // Current-location rows carry no distance, so the container is hidden explicitly
                // rather than relying on the hidden info block.
                viewHolder.wptDistanceContainer.setVisibility(View.GONE);

            }  else if ( qinfo instanceof UserPOIResult ) {

                UserPOIResult poi = (UserPOIResult) qinfo;

                viewHolder.title.setText(poi.poi.name);

                // The POI's folder name goes into the slot the waypoint branches use for time.
                String subTxt = poiDatabase.getFolderName(poi.poi.folder);

                viewHolder.wptDate.setText(subTxt);


                // POI icons come from the marker style the POI database stores under the POI id.
                MarkerStyle ms = poiDatabase.getPOIMarkerStyle(poi.poi.id);

                dr = new IconDrawable(getContext(), ms.icon);
                viewHolder.icon.setImageDrawable(dr);

                viewHolder.subTitle.setVisibility(View.GONE);

                Double dist = qinfo.distance;
                if ( dist != null ) {
                    viewHolder.wptDistanceContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptDistance.setText(Format.distance(getContext(), dist.floatValue()));
                }
                else viewHolder.wptDistanceContainer.setVisibility(View.GONE);


                // POI elevation is a nullable Double; when it is null, the altitude container
                // stays hidden from the reset above.
                if ( poi.poi.ele != null ) {
                    viewHolder.wptAltitudeContainer.setVisibility(View.VISIBLE);
                    viewHolder.wptAltitude.setText(Format.altitude(getContext(), poi.poi.ele.floatValue()));
                }

            }

            // Returns the new or recycled row view, now filled in for this position.
            return v;
        }
    }
}
