/*
 * Shows one selected map feature (a route, a route waypoint, the current location, a recorded
 * track, a track waypoint or a user POI) as a title, icon, optional subtitle and distance, plus a
 * row of action buttons for that kind of feature. update() first hides every optional section and
 * then, by the runtime type of the result, fills and reveals only the sections that kind needs,
 * reading names and styles from the route, track-log and POI database singletons. Button clicks
 * and popup-menu choices become calls on the Listener with the feature's database id, so the host
 * decides what each action does. The smaller update methods refresh parts of an already shown
 * feature in place, for example after an edit, without rebuilding the panel.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.LocationInfoView;
import com.misanix.hellaspath.model.CurrentLocationResult;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.LocationData;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.NearestRouteResult;
import com.misanix.hellaspath.model.NearestTrackResult;
import com.misanix.hellaspath.model.POI;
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
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

/**
 * Inflates its own layout into itself in the constructor, so it is meant to be declared in XML
 * through the (Context, AttributeSet) constructor, which is the only one shown.
 */
public class FeatureView extends LinearLayout {

    /**
     * Callbacks for every user action the panel offers. Ids are the database ids of the shown
     * feature; the panel itself only reports the choice and changes no data.
     */
    public interface Listener {
        void onPOIPhotoPreview(long id);
        void onPOIAudioPlay(long id);
        void onPOIAudioDelete(long id);

        void onWPTPhotoPreview(long id);

        /**
         * Follow callbacks get the display name and the query point stored in the result, which
         * the host can use as the starting point.
         */
        void onFollowRoute(long id, String name, GeoPoint location);
        void onFollowTrack(long id, String name, GeoPoint location);
        void onShowRouteDetails(long id);
        void onShowTrackDetails(long id);
        void onHideTrack(long trackId);
        void onSharePOI(GeoPoint location, String title, String desc);
        void onShareCurrentLocation();
        void onEditTrackLineStyle(long trackId);
        void onEditTrackMarkerStyle(long trackId);
        void onExportTrack(long trackId);

        void onEditPOIMarkerStyle(long poiId);
        void onEditPOI(long poiId);
        void onDeletePOI(long poiId);
        void onCapturePhotoToPOI(long poiId);
        void onAddPhotoToPOI(long poiId);
        void onAddAudioToPOI(long poiId);

        void onEditWaypointMarkerStyle(long wptId);
        void onEditWaypoint(long wptId);
        void onDeleteWayPoint(long wptId);
        void onCapturePhotoToWaypoint(long wptId);
        void onAddPhotoToWaypoint(long wptId);
        void onAddAudioToWaypoint(long wptId);

    }


    /**
     * Written by updateLocationData with each new fix.
     */
    private LocationData currentLocation = null;
    private SpatialQueryResult result = null;
    private Listener listener = null;
    private IconManager iconManager;
    /**
     * Route display singleton that supplies the per-route tint colour and the marker style shared
     * by all route waypoints.
     */
    private RouteDisplayManager mgr;

    private TextView queryResultTitle, queryResultSubTitle, queryResultDistance;
    private LinearLayout queryResultDistanceContainer;
    private ImageView queryResultIcon;
    private WaypointInfoView wptInfoView;
    private POIInfoView poiInfoView;
    private LocationInfoView locationInfoView;
    private ImageButton shareLocationBtn;

    /**
     * Action rows for each feature kind. update() hides all four, then shows at most one; the
     * current-location case shows none and uses shareLocationBtn instead.
     */
    private LinearLayout trackActions, routeActions, wptActions, poiActions ;

    /**
     * Call after a track waypoint is edited: it replaces the header title and the description in
     * the waypoint info view but leaves subtitle, icon and buttons as they are.
     */
    public void updateWptTitle(String title, String desc) {
        queryResultTitle.setText(title);
        wptInfoView.updateDesc(desc);
    }

    /**
     * POI counterpart of updateWptTitle, changing the header title and the POI info view's
     * description.
     */
    public void updatePOITitle(String title, String desc) {
        queryResultTitle.setText(title);
        poiInfoView.updateDesc(desc);
    }

    /**
     * A null style means the POI has no custom marker, so the icon falls back to the POI
     * database's default marker style.
     */
    public void updatePOIIcon(MarkerStyle style) {
        IconDrawable icon = style == null ? new IconDrawable(getContext(), UserPOIDatabase.getDefaultMarkerStyle().icon) :
                new IconDrawable(getContext(), style.icon);
        queryResultIcon.setImageDrawable(icon);
    }

    /**
     * Same fallback rule as updatePOIIcon, but the default comes from the track-log database,
     * which owns waypoint marker styles.
     */
    public void updateWptIcon(MarkerStyle style) {
        IconDrawable icon = style == null ? new IconDrawable(getContext(), TrackLogDatabase.getDefaultMarkerStyle().icon) :
                new IconDrawable(getContext(), style.icon);
        queryResultIcon.setImageDrawable(icon);
    }

    /**
     * Resets every optional section to hidden first, because a previous call may have shown
     * sections for another feature kind; each branch below then turns on only its own parts. The
     * subtitle is made visible here and most branches hide it again. Click listeners are set anew
     * on each call and replace the earlier ones, so taps always act on the latest result.
     */
    public void update(SpatialQueryResult result) {
        locationInfoView.setVisibility(View.GONE);
        wptInfoView.setVisibility(View.GONE);
        poiInfoView.setVisibility(View.GONE);
        routeActions.setVisibility(View.GONE);
        wptActions.setVisibility(View.GONE);
        poiActions.setVisibility(View.GONE);
        queryResultSubTitle.setVisibility(View.VISIBLE);
        shareLocationBtn.setVisibility(View.GONE);
        trackActions.setVisibility(View.GONE);

        // Route: title and mountain-area subtitle come from the route database, and the icon is a
        // border shape tinted with the route's display colour.
        if ( result instanceof NearestRouteResult) {
            final NearestRouteResult r = (NearestRouteResult)result ;
            RouteDatabase db = RouteDatabase.getInstance(getContext()) ;
            final RouteInfo info = db.getRouteInfo(r.id);
            // An unknown route id returns here, before the distance step at the end of this
            // method.
            if (info == null) return;

            // Route names may contain HTML markup; FROM_HTML_MODE_LEGACY is the API 24+ form and
            // the one-argument call is used on older devices.
            if (Build.VERSION.SDK_INT >= 24)
                queryResultTitle.setText(Html.fromHtml(info.name, Html.FROM_HTML_MODE_LEGACY));
            else
                queryResultTitle.setText(Html.fromHtml(info.name)) ;

            // The subtitle text is set only when the route's mountain record exists.
            if ( db.getMountainInfo(info.mntId) != null )
                queryResultSubTitle.setText(db.getMountainInfo(info.mntId).name);
            queryResultIcon.setImageResource(R.drawable.border);
            // The tint colour is looked up by route id, so the icon matches the colour the route
            // is drawn with.
            queryResultIcon.setColorFilter(mgr.getColor(info.id));

            routeActions.setVisibility(View.VISIBLE);

            ( (LinearLayout) routeActions.findViewById(R.id.route_info_btn) ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after update() still
                    // receives the click.
                    if ( listener != null )
                        listener.onShowRouteDetails(r.id);

                }
            });

            ( (LinearLayout)  routeActions.findViewById(R.id.route_follow_btn) ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onFollowRoute(r.id, info.name, r.query);

                }
            });

        } else if ( result instanceof RouteWaypointResult) {
            // Route waypoint: the waypoint's name is the title, and the area name goes into the
            // info view instead of the subtitle.
            final RouteWaypointResult q = (RouteWaypointResult)result;
            // As in the route branch, the area name is only read when mountain info exists.
            RouteDatabase db = RouteDatabase.getInstance(getContext()) ;
            MountainInfo mnt = db.getMountainInfo(q.mntId) ;
            // With no mountain record the area is an empty string, so the info view gets a
            // non-null value.
            String area = mnt != null ? mnt.name : "" ;
            queryResultTitle.setText(q.wpt.name);
            queryResultSubTitle.setVisibility(View.GONE);

            wptInfoView.fillFromRouteWaypoint(q.wpt, area);

            // Every route waypoint gets the same marker style from the route display manager; no
            // style is stored per waypoint.
            MarkerStyle style = mgr.makeMarkerStyle() ;

            IconDrawable icon = new IconDrawable(getContext(), style.icon) ;
            queryResultIcon.setImageDrawable(icon);

            wptActions.setVisibility(View.VISIBLE);

            ((LinearLayout) wptActions.findViewById(R.id.wpt_info_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the details section. update() hid it, so details stay closed until
                    // the user taps this button.
                    if ( wptInfoView.getVisibility() == VISIBLE )
                        wptInfoView.setVisibility(GONE);
                    else
                        wptInfoView.setVisibility(VISIBLE);

                }
            });

            // wptActions is shared with the track-waypoint branch, which turns edit and the
            // extra-actions button on; so this branch sets share visible and, just after it, hides
            // edit and actions, since route waypoints offer only info and share.
            LinearLayout share = (LinearLayout) wptActions.findViewById(R.id.wpt_share_btn);

            share.setVisibility(VISIBLE);

            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onSharePOI( new GeoPoint(q.wpt.lat, q.wpt.lon), q.wpt.name, q.wpt.desc);
                }
            });

            ((LinearLayout) wptActions.findViewById(R.id.wpt_edit_btn)).setVisibility(View.GONE);
            ((LinearLayout) wptActions.findViewById(R.id.wpt_actions_btn)).setVisibility(View.GONE);

        }
        else if ( result instanceof CurrentLocationResult ) {
            // Current location: fixed title and black-tinted GPS icon; the location panel replaces
            // the info and action rows.
            CurrentLocationResult r = (CurrentLocationResult)result;
            queryResultTitle.setText(R.string.current_location);
            queryResultSubTitle.setVisibility(GONE);

            queryResultIcon.setImageResource(R.drawable.ic_gps_fixed_24px);
            queryResultIcon.setColorFilter( Color.BLACK);

            locationInfoView.setVisibility(VISIBLE);
            // Fills with the data carried by the result; later fixes and satellite counts arrive
            // through updateLocationData and updateSatelliteData without another update().
            locationInfoView.fill(r.locationData);

            shareLocationBtn.setVisibility(VISIBLE);

            shareLocationBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onShareCurrentLocation();
                }
            });

        } else if ( result instanceof NearestTrackResult) {
            // Track: the name is read from the track-log database and kept final so the follow
            // callback can pass it on.
            final NearestTrackResult q = (NearestTrackResult)result ;
            TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());
            final String name = db.getTrackName(q.id);
            queryResultTitle.setText(name);
            LineStyle ls = db.getTrackLineStyle(q.id) ;
            // The icon is a 32 by 32 bitmap preview drawn from the track's stored line style, so
            // it shows the same colour and pattern as the track on the map.
            queryResultIcon.setImageDrawable(new BitmapDrawable(getResources(), TrackLinePreview.makeIcon(getContext(), 32, 32, ls)));
            queryResultSubTitle.setVisibility(GONE);

            wptInfoView.setVisibility(GONE);

            trackActions.setVisibility(View.VISIBLE);

            // assign listeners for each button
            ( (LinearLayout) trackActions.findViewById(R.id.track_info_btn) ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onShowTrackDetails(q.id);

                }
            });

            ( (LinearLayout)  trackActions.findViewById(R.id.track_hide_btn) ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onHideTrack(q.id);
                }
            });

            ( (LinearLayout)  trackActions.findViewById(R.id.track_follow_btn) ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onFollowTrack(q.id, name, q.query);

                }
            });

            ( (LinearLayout)  trackActions.findViewById(R.id.other_options_btn) ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap, anchored to the tapped button, holding the
                    // extra track actions from the menu resource.
                    final PopupMenu popup = new PopupMenu(getContext(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // With no listener the choice is reported as not handled (false).
                            if ( listener == null ) return false ;
                            int itemId = item.getItemId();
                            if (itemId == R.id.action_line_style) {
                                listener.onEditTrackLineStyle(q.id);
                                return true ;
                            } else if (itemId == R.id.action_marker_style) {
                                listener.onEditTrackMarkerStyle(q.id);
                                return true ;
                            } else if (itemId == R.id.action_export) {
                                listener.onExportTrack(q.id);
                                return true ;
                            }

                            return false;
                        }
                    });
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.extra_track_actions_menu, popup.getMenu());
                    // The popup is shown through MenuPopupHelper so its item icons can be forced
                    // visible; the cast relies on the appcompat PopupMenu's menu being a
                    // MenuBuilder.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });


        } else if ( result instanceof TrackLogWaypointResult || result instanceof TrackWaypointResult) {
            // Both result types carry a WayPoint from the track-log database, so a single branch
            // serves them after extracting wpt.
            WayPoint wpt ;

            if ( result instanceof TrackLogWaypointResult )
                wpt = ((TrackLogWaypointResult)result).wpt;
            else
                wpt = ((TrackWaypointResult)result).wpt;

            TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());
            // Final copy of wpt so the click handlers below can capture it.
            final WayPoint fwpt = wpt ;


            queryResultTitle.setText(wpt.name);

            wptActions.setVisibility(View.VISIBLE);

            // The owning track's name is shown in the info view in place of the subtitle.
            String track = db.getTrackName(wpt.trackId);

            queryResultSubTitle.setVisibility(View.GONE);

            wptInfoView.fillFromTrackWaypoint(wpt, track);

            MarkerStyle style = db.getWaypointMarkerStyle(wpt.id);

            // With no stored marker style the icon is not changed here, so it keeps whatever the
            // header showed before; updateWptIcon is the path that applies the database default.
            if ( style != null ) {
                IconDrawable icon = new IconDrawable(getContext(), style.icon) ;
                queryResultIcon.setImageDrawable(icon);
            }

            ((LinearLayout) wptActions.findViewById(R.id.wpt_info_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ( wptInfoView.getVisibility() == VISIBLE )
                        wptInfoView.setVisibility(GONE);
                    else
                        wptInfoView.setVisibility(VISIBLE);

                }
            });

            // Share, edit and the actions menu are all set visible, undoing the hiding done by the
            // route-waypoint branch on the shared row.
            LinearLayout share = (LinearLayout) wptActions.findViewById(R.id.wpt_share_btn);

            share.setVisibility(VISIBLE);

            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onSharePOI( new GeoPoint(fwpt.lat, fwpt.lon), fwpt.name, fwpt.desc);
                }
            });


            LinearLayout edit = (LinearLayout) wptActions.findViewById(R.id.wpt_edit_btn);

            edit.setVisibility(VISIBLE);

            edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onEditWaypoint(fwpt.id);
                }
            });

            ((LinearLayout) wptActions.findViewById(R.id.wpt_actions_btn)).setVisibility(VISIBLE);
            ((LinearLayout) wptActions.findViewById(R.id.wpt_actions_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Popup for marker style, delete and attaching photos or audio; each choice
                    // forwards fwpt.id and returns true, and unknown ids return false.
                    final PopupMenu popup = new PopupMenu(getContext(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            if ( listener == null ) return false ;

                            int itemId = item.getItemId();
                            if (itemId == R.id.action_marker_style) {
                                listener.onEditWaypointMarkerStyle(fwpt.id);
                                return true ;
                            } else if (itemId == R.id.action_wpt_delete) {
                                listener.onDeleteWayPoint(fwpt.id);
                                return true ;
                            } else if (itemId == R.id.action_add_photo) {
                                listener.onAddPhotoToWaypoint(fwpt.id);
                                return true ;
                            } else if (itemId == R.id.action_take_photo) {
                                listener.onCapturePhotoToWaypoint(fwpt.id);
                                return true ;
                            } else if (itemId == R.id.action_add_audio) {
                                listener.onAddAudioToWaypoint(fwpt.id);
                                return true ;
                            }

                            return false;
                        }
                    });
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.extra_wpt_actions_menu, popup.getMenu());
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });
        }

        else if ( result instanceof UserPOIResult) {

            // User POI: the name is the title; the folder name and details go into the POI info
            // view, which starts hidden until the info button is tapped.
            poiActions.setVisibility(View.VISIBLE);

            final UserPOIResult q = (UserPOIResult) result;
            UserPOIDatabase db = UserPOIDatabase.getInstance(getContext()) ;

            queryResultTitle.setText(q.poi.name);
            queryResultSubTitle.setVisibility(GONE);
            // Style is looked up per POI; as with track waypoints, null leaves the current icon
            // unchanged.
            MarkerStyle style = db.getPOIMarkerStyle(q.poi.id);

            // The POI's folder reference is resolved to a display name here.
            poiInfoView.fillFromPOI(q.poi, db.getFolderName(q.poi.folder));

            if ( style != null ) {
                IconDrawable icon = new IconDrawable(getContext(), style.icon);
                queryResultIcon.setImageDrawable(icon);
            }


            ((LinearLayout) poiActions.findViewById(R.id.poi_info_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the POI details open or closed, as the waypoint info button does.
                    if ( poiInfoView.getVisibility() == VISIBLE )
                        poiInfoView.setVisibility(GONE);
                    else
                        poiInfoView.setVisibility(VISIBLE);

                }
            });

            LinearLayout share = (LinearLayout) poiActions.findViewById(R.id.poi_share_btn);

            share.setVisibility(VISIBLE);

            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share point is rebuilt from the POI's stored coordinates, together with
                    // its name and description.
                    if ( listener != null )
                        listener.onSharePOI( new GeoPoint(q.poi.coords.getLatitude(), q.poi.coords.getLongitude()), q.poi.name, q.poi.desc);
                }
            });

            LinearLayout edit = (LinearLayout) poiActions.findViewById(R.id.poi_edit_btn);

            edit.setVisibility(VISIBLE);

            edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null )
                        listener.onEditPOI(q.poi.id);
                }
            });


            ((LinearLayout) poiActions.findViewById(R.id.poi_actions_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Popup for marker style, delete, capturing or picking a photo and adding
                    // audio for this POI, shown with forced icons like the other menus.
                    final PopupMenu popup = new PopupMenu(getContext(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            if ( listener == null ) return false ;

                            int itemId = item.getItemId();
                            if (itemId == R.id.action_marker_style) {
                                listener.onEditPOIMarkerStyle(q.poi.id);
                                return true ;
                            } else if (itemId == R.id.action_poi_delete) {
                                listener.onDeletePOI(q.poi.id);
                                return true ;
                            } else if (itemId == R.id.action_take_photo) {
                                listener.onCapturePhotoToPOI(q.poi.id);
                                return true ;
                            } else if (itemId == R.id.action_add_photo) {
                                listener.onAddPhotoToPOI(q.poi.id);
                                return true ;
                            } else if (itemId == R.id.action_add_audio) {
                                listener.onAddAudioToPOI(q.poi.id);
                                return true ;
                            }

                            return false;
                        }
                    });
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.extra_poi_actions_menu, popup.getMenu());
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });



        }

        // Runs after every branch except the early route return. A null distance hides the whole
        // distance row; otherwise the value is converted to float and formatted by
        // Format.distance.
        if ( result.distance != null ) {
            queryResultDistanceContainer.setVisibility(View.VISIBLE);
            queryResultDistance.setText(Format.distance(getContext(), result.distance.floatValue()));

        }
        else {
            queryResultDistanceContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the feature layout, caches every child view it later changes, and wires the info
     * views' callbacks.
     */
    public FeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                ( Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added under this LinearLayout and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.feature_view, this, true);

        iconManager = IconManager.getInstance(getContext());
        // Both are singletons obtained once and reused by every update() call.
        mgr = RouteDisplayManager.getInstance(getContext()) ;

        queryResultTitle = (TextView) findViewById(R.id.qr_title) ;
        queryResultSubTitle = (TextView) findViewById(R.id.qr_subtitle) ;
        queryResultDistance = (TextView) findViewById(R.id.qr_distance) ;
        queryResultDistanceContainer = (LinearLayout) findViewById(R.id.qr_distance_container) ;
        queryResultIcon = (ImageView) findViewById(R.id.qr_icon) ;

        // The callback checks listener at call time, so setListener may be called after
        // construction.
        wptInfoView = findViewById(R.id.wpt_info) ;
        // Forwards to the outer listener when one is set.
        wptInfoView.setListener(new WaypointInfoView.Listener() {
            @Override
            public void onWPTPhotoPreview(long id) {
                if ( listener != null )
                    listener.onWPTPhotoPreview(id);
            }
        });

        // The three POI media callbacks are forwarded in the same way, each skipped when no
        // listener is set.
        poiInfoView = findViewById(R.id.poi_info) ;
        // Forwards to the outer listener when one is set.
        poiInfoView.setListener(new POIInfoView.Listener() {
            @Override
            public void onPOIPhotoPreview(long id) {
                if ( listener != null )
                    listener.onPOIPhotoPreview(id);
            }

            @Override
            public void onPOIAudioPlay(long id) {
                if ( listener != null )
                    listener.onPOIAudioPlay(id);
            }

            @Override
            public void onPOIAudioDelete(long id) {
                if ( listener != null )
                    listener.onPOIAudioDelete(id);
            }
        });

        locationInfoView = findViewById(R.id.location_info) ;

        shareLocationBtn = findViewById(R.id.share_location_btn) ;

        trackActions = findViewById(R.id.track_actions);
        routeActions = findViewById(R.id.route_actions) ;
        wptActions = findViewById(R.id.wpt_actions) ;
        poiActions = findViewById(R.id.poi_actions) ;

    }


    /**
     * Wraps the fix in LocationData, keeps it as currentLocation and refreshes the location panel;
     * it does not change which sections are visible.
     */
    public void updateLocationData(Location location) {
        final LocationData data = currentLocation = new LocationData(location);
        locationInfoView.fill(data);
    }

    /**
     * Passes the satellite counts (seen and used in the fix) to the location panel.
     */
    public void updateSatelliteData(long sats, long satsUsedInFix) {
        locationInfoView.fill(sats, satsUsedInFix);
    }

    /**
     * Re-reads the waypoint and its track name from the database and refills only the info view,
     * for use after the waypoint has changed.
     */
    public void updateWaypointInfo(long id) {
        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext()) ;
        WayPoint wpt = db.getWaypoint(id);
        String track = db.getTrackName(wpt.trackId);

        wptInfoView.fillFromTrackWaypoint(wpt, track);
    }

    /**
     * Re-reads the POI and resolves its folder name, then refills only the POI info view; title
     * and icon have their own update methods.
     */
    public void updatePOIInfo(long id) {
        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext());
        POI poi = db.getPOI(id);
        String folder = db.getFolderName(poi.folder);

        poiInfoView.fillFromPOI(poi, folder);
    }


    /**
     * Null is allowed. Buttons, menus and the info-view forwards above then do nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener ;
    }

}
