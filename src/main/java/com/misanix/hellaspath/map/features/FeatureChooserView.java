/*
 * Shows the several map features found by one spatial query as a list in a bottom sheet, and
 * reports the row the user taps back to MapActivity. show casts the result to MultiFeaturesResult,
 * builds a new InfoListAdapter over its list and expands the sheet; hide sets the sheet to hidden.
 * Each row is filled according to the result's subtype, with names, icons and styles looked up in
 * the track log, route and user POI databases or the route display manager. The sheet starts
 * hidden through config, which the constructor posts to run later.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureChooserLayoutBinding;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.POIStyleMap;
import com.misanix.hellaspath.ui.TrackLinePreview;
import com.misanix.hellaspath.utils.Format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FeatureChooserView extends ConstraintLayout implements IFeatureView {

    /**
     * Route database; the binding code checks it for null before looking up mountains or routes.
     */
    RouteDatabase db ;


    /**
     * Supplies waypoint marker styles, track names and track line styles for track-related rows.
     */
    TrackLogDatabase trackLog ;

    // user points of interests
    UserPOIDatabase poiDatabase ;

    IconManager iconManager ;

    /**
     * Replaced by a new instance on every update rather than refreshed in place.
     */
    InfoListAdapter adapter ;

    RecyclerView content ;

    /**
     * Obtained from this view's layout params, so the view must sit in a CoordinatorLayout with a
     * bottom sheet behavior; hide needs it to have been set by config or show.
     */
    BottomSheetBehavior behavior ;

    /**
     * The inflating context, cast in the constructor; row taps are forwarded to it.
     */
    MapActivity activity ;

    FeatureChooserLayoutBinding binding ;

    @Override
    public void show(SpatialQueryResult result) {
        update((MultiFeaturesResult) result);
        // Fetched again here so that show also works if the posted config has not run yet.
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    @Override
    public void hide() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Starts the sheet hidden, so nothing shows until show is called.
     */
    public void config(){
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    public class InfoListAdapter
            extends RecyclerView.Adapter<InfoListAdapter.ViewHolder> {

        /**
         * The list held by the MultiFeaturesResult, used as is; binding and click handling both
         * index into it by adapter position.
         */
        List<SpatialQueryResult> items ;

        /**
         * Supplies the shared route waypoint marker style and each route's display color.
         */
        RouteDisplayManager mgr ;

        public InfoListAdapter(Context context, List<SpatialQueryResult> items) {
            this.items = items ;

            mgr = RouteDisplayManager.getInstance(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_feature_chooser, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows are recycled, so the views that the branches below change are reset first;
            // without this a row could show the altitude, subtitle or tint of a previously bound
            // item.
            holder.icon.setColorFilter(Color.TRANSPARENT);
            holder.subTitle.setVisibility(GONE);
            holder.wptInfo.setVisibility(VISIBLE);
            holder.wptDate.setText("");
            holder.wptAltitudeContainer.setVisibility(GONE);

            // Exactly one branch fills the row: the first whose type test matches.
            SpatialQueryResult item = items.get(position);

            if (item instanceof TrackWaypointResult) {
                TrackWaypointResult result = (TrackWaypointResult) item ;
                holder.title.setText(result.wpt.name);

                // Without a stored marker style the icon view is left untouched.
                MarkerStyle style = trackLog.getWaypointMarkerStyle(result.wpt.id);
                if ( style != null ) {
                    IconDrawable dr = new IconDrawable(getContext(), style.icon);
                    holder.icon.setImageDrawable(dr);
                }

                holder.subTitle.setVisibility(GONE);

                // Distance is optional per result; its container is hidden when the query produced
                // none.
                if ( item.distance != null ) {
                    holder.wptDistanceContainer.setVisibility(VISIBLE) ;
                    holder.wptDistance.setText(Format.distance(getContext(), item.distance.floatValue())) ;
                } else
                    holder.wptDistanceContainer.setVisibility(GONE) ;

                if ( result.wpt.hasTime() ) {
                    Date wptDate = new Date(result.wpt.ts);
                    // Only the time of day is shown, formatted for the default locale, for example
                    // 14:05 or 2:05 PM rather than a full date.
                    String dateText = SimpleDateFormat.getTimeInstance().format(wptDate);
                    holder.wptDate.setText(dateText);
                }

                // Altitude appears only when the waypoint carries an elevation, formatted by
                // Format.altitude.
                if ( result.wpt.hasElevation() ) {
                    holder.wptAltitudeContainer.setVisibility(VISIBLE) ;
                    holder.wptAltitude.setText(Format.altitude(getContext(), result.wpt.ele.floatValue())) ;
                }


            } else if (item instanceof TrackLogWaypointResult ) {

                TrackLogWaypointResult result = (TrackLogWaypointResult) item ;
                holder.title.setText(result.wpt.name);
                holder.subTitle.setText(R.string.active_tracklog);

                MarkerStyle style = trackLog.getWaypointMarkerStyle(result.wpt.id);
                if ( style != null ) {
                    IconDrawable dr = new IconDrawable(getContext(), style.icon);
                    holder.icon.setImageDrawable(dr);
                    holder.icon.setLayerType(LAYER_TYPE_SOFTWARE, null);
                }

                if ( item.distance != null ) {
                    holder.wptDistanceContainer.setVisibility(VISIBLE) ;
                    holder.wptDistance.setText(Format.distance(getContext(), item.distance.floatValue())) ;
                } else
                    holder.wptDistanceContainer.setVisibility(GONE) ;

                if ( result.wpt.hasTime() ) {
                    Date wptDate = new Date(result.wpt.ts);
                    String dateText = SimpleDateFormat.getTimeInstance().format(wptDate);
                    holder.wptDate.setText(dateText);
                }

                if ( result.wpt.hasElevation() ) {
                    holder.wptAltitudeContainer.setVisibility(VISIBLE) ;
                    holder.wptAltitude.setText(Format.altitude(getContext(), result.wpt.ele.floatValue())) ;
                }


            } else if ( item instanceof RouteWaypointResult ) {

                RouteWaypointResult result = (RouteWaypointResult) item ;

                holder.title.setText(result.wpt.name);

                // Without a route database or mountain info the mountain name is left empty.
                MountainInfo mnt = db != null ? db.getMountainInfo(result.mntId) : null;
                String mntName = mnt != null ? mnt.name : "";
                // The mountain name reuses the date text view, since route waypoints show no time.
                holder.wptDate.setText(mntName);

                // Every route waypoint gets the same marker style from the route display manager,
                // not one per waypoint.
                MarkerStyle style = mgr.makeMarkerStyle();

                IconDrawable dr = new IconDrawable(getContext(), style.icon);
                holder.icon.setImageDrawable(dr);

                holder.subTitle.setVisibility(GONE);

                if ( item.distance != null ) {
                    holder.wptDistanceContainer.setVisibility(VISIBLE) ;
                    holder.wptDistance.setText(Format.distance(getContext(), item.distance.floatValue())) ;
                } else
                    holder.wptDistanceContainer.setVisibility(GONE) ;

                if ( result.wpt.hasElevation() ) {
                    holder.wptAltitudeContainer.setVisibility(VISIBLE) ;
                    holder.wptAltitude.setText(Format.altitude(getContext(), result.wpt.ele.floatValue())) ;
                }


            } else if ( item instanceof NearestTrackResult ) {
                NearestTrackResult result = (NearestTrackResult) item ;
                String name = trackLog.getTrackName(result.id);
                holder.title.setText(name);
                // retrieve track and create preview icon
                LineStyle ls = trackLog.getTrackLineStyle(result.id);
                // The preview is a 32 by 32 bitmap drawn with the track's line style and wrapped
                // for the ImageView with this view's resources.
                Bitmap bit = TrackLinePreview.makeIcon(getContext(), 32, 32, ls);
                holder.icon.setImageDrawable(new BitmapDrawable(getResources(), bit));
                holder.wptInfo.setVisibility(GONE);
            } else if ( item instanceof NearestRouteResult && db != null ) {
                NearestRouteResult result = (NearestRouteResult) item ;
                RouteInfo info = db.getRouteInfo(result.id);
                if ( info != null )
                {
                    String routeName = info.name ;
                    // Route names are parsed as HTML: API 24 and later use the flag overload,
                    // older versions the one-argument form.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                        holder.title.setText(Html.fromHtml(routeName, Html.FROM_HTML_MODE_LEGACY ));
                    else
                        holder.title.setText(Html.fromHtml(routeName));

                    // A generic border drawable is tinted with the color the route display manager
                    // assigns to this route id.
                    holder.icon.setImageResource(R.drawable.border);
                    holder.icon.setColorFilter(mgr.getColor(result.id));
                    holder.wptInfo.setVisibility(GONE);
                }
            } else if ( item instanceof CurrentLocationResult) {
                CurrentLocationResult result = (CurrentLocationResult) item ;
                holder.title.setText(R.string.current_location);

                holder.icon.setImageResource(R.drawable.ic_gps_fixed_24px);
                // The reset transparent filter is replaced by black for the GPS icon.
                holder.icon.setColorFilter(Color.BLACK);
                holder.subTitle.setVisibility(GONE);
                holder.wptInfo.setVisibility(GONE);
                holder.wptDistanceContainer.setVisibility(GONE);
            } else if ( item instanceof UserPOIResult ) {
                UserPOIResult result = (UserPOIResult) item ;
                holder.title.setText(result.poi.name);

                // The POI's folder name is shown in the date slot.
                String name = poiDatabase.getFolderName(result.poi.folder);

                holder.wptDate.setText(name);

                // Unlike the waypoint branches, this branch uses the returned style without a null
                // check.
                MarkerStyle style = poiDatabase.getPOIMarkerStyle(result.poi.id);

                IconDrawable dr = new IconDrawable(getContext(), style.icon);
                holder.icon.setImageDrawable(dr);

                holder.subTitle.setVisibility(GONE);

                if ( item.distance != null ) {
                    holder.wptDistanceContainer.setVisibility(VISIBLE) ;
                    holder.wptDistance.setText(Format.distance(getContext(), item.distance.floatValue())) ;
                } else
                    holder.wptDistanceContainer.setVisibility(GONE) ;

                if ( result.poi.ele != null ) {
                    holder.wptAltitudeContainer.setVisibility(VISIBLE) ;
                    holder.wptAltitude.setText(Format.altitude(getContext(), result.poi.ele.floatValue())) ;
                }
            }
            else if ( item instanceof MapPOIResult ) {

                // Defaults for map POIs whose tag has no entry in POIStyleMap: a generic map icon
                // in black.
                int resIcon = R.drawable.ic_map_24px, colorFront = Color.BLACK ;

                MapPOIResult result = (MapPOIResult) item ;

                POIStyleMap.Style style = POIStyleMap.getInstance(getContext()).getIconFromTag(result.poi.tag);
                if ( style != null ) {
                    // The style's icon id is resolved to a drawable resource, and its front color
                    // is used as the tint.
                    resIcon = IconManager.getInstance(getContext()).getResourceId(style.icon.id).id ;
                    colorFront = style.icon.colorFront.clr ;
                }

                // Named POIs show the name with the tag name beneath it; unnamed ones show the tag
                // name as the title and no subtitle.
                if ( !StringUtils.isEmpty(result.poi.getName()) ) {
                    holder.title.setText(result.poi.getName());
                    holder.subTitle.setText(result.poi.tagName);
                    holder.subTitle.setVisibility(VISIBLE);
                }
                else {
                    holder.title.setText(result.poi.tagName);
                    holder.subTitle.setVisibility(GONE);
                }

                holder.icon.setImageResource(resIcon);
                holder.icon.setColorFilter(colorFront);

                holder.wptInfo.setVisibility(GONE);

            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView title, subTitle, wptDate, wptAltitude, wptDistance, distance;

            public LinearLayout wptAltitudeContainer, wptDistanceContainer, wptInfo ;
            public ImageView icon ;

            public ViewHolder(View view) {
                super(view) ;

                title = view.findViewById(R.id.title);
                subTitle = view.findViewById(R.id.sub_title);
                wptDate = view.findViewById(R.id.wpt_date) ;
                wptAltitudeContainer = view.findViewById(R.id.wpt_altitude_container) ;
                wptAltitude = view.findViewById(R.id.wpt_altitude) ;
                wptDistanceContainer = view.findViewById(R.id.wpt_distance_container) ;
                wptDistance = view.findViewById(R.id.wpt_distance) ;
                wptInfo = view.findViewById(R.id.wpt_info) ;


                icon = view.findViewById(R.id.icon) ;

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The absolute position maps the tapped row back into the same items list
                        // the adapter was bound with.
                        int pos = getAbsoluteAdapterPosition();
                        SpatialQueryResult result = items.get(pos) ;

                        // The activity decides what a tap does, given the chosen result.
                        activity.onQueryResultClicked(result);
                    }
                });
            }
        }
    }

    /**
     * Expects a view built by the two-argument constructor, where content is assigned.
     */
    public void update(MultiFeaturesResult result){

        // A fresh adapter per query result; the RecyclerView drops the previous one on setAdapter.
        adapter = new InfoListAdapter(getContext(), result.results);

        content.setAdapter(adapter);
    }

    /**
     * Only initializes the base layout; inflation, database handles and the list are set up in the
     * two-argument constructor.
     */
    public FeatureChooserView(Context context) {
        super(context, null);
    }

    public FeatureChooserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs) ;
        // Passing true for attachToParent merges the layout into this view, which is why
        // findViewById on this view finds the list below.
        binding =  FeatureChooserLayoutBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, true);

        // The view must be inflated inside MapActivity; any other context fails this cast.
        activity = (MapActivity) context ;

        // Bottom padding equals the system bar inset so the last rows are not covered by the
        // navigation bar; returning CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            setPadding(0, 0, 0, systemBars.bottom);

            return WindowInsetsCompat.CONSUMED;
        });


        db = RouteDatabase.getInstance(getContext()) ;

        trackLog = TrackLogDatabase.getInstance(getContext()) ;

        poiDatabase = UserPOIDatabase.getInstance(context) ;

        content = (RecyclerView) findViewById(R.id.info_list) ;



        iconManager = IconManager.getInstance(getContext()) ;

        content.setVisibility(View.VISIBLE) ;

        content.setLayoutManager(new LinearLayoutManager(getContext()));
        content.addItemDecoration(new DividerItemDecoration(content.getContext(),DividerItemDecoration.VERTICAL));

        // BottomSheetBehavior.from needs layout params supplied by the parent, which do not exist
        // yet inside the constructor, so config is deferred to the message queue.
        post(new Runnable() {
            @Override
            public void run() {
                config();
            }
        });

    }

}
