/*
 * Shows a details panel for whichever map feature a spatial query returned: a route, a route
 * waypoint, the current location, a recorded track, a track waypoint, a user POI or a map POI.
 * Each panel has a title, subtitle, icon, optional distance and a row of actions. update() first
 * hides every sub-panel and action row, then branches on the result's runtime type. The matching
 * branch fills the shared header from a database or style singleton, shows one action row and
 * rebinds its buttons. Every action goes to the one Listener given to setListener, including those
 * picked from the popup menus behind the overflow buttons. The other update* methods refresh parts
 * of the panel in place without rebuilding it.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.LocationData;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.routing.BRouterEngine;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.POIStyleMap;
import com.misanix.hellaspath.ui.TrackLinePreview;
import com.misanix.hellaspath.utils.Format;

import org.eclipse.paho.client.mqttv3.util.Strings;
import org.osmdroid.util.GeoPoint;

/**
 * The header views are shared by all result kinds, while the action rows and info views are
 * toggled per kind, so each update() must reset what the previous result left behind.
 */
public class FeatureView extends LinearLayout  {

    /**
     * Last position passed to updateLocationData, wrapped as LocationData.
     */
    private LocationData currentLocation = null ;
    private SpatialQueryResult result = null ;
    /**
     * Source of route colours and route waypoint markers, fetched once in the constructor.
     */
    private RouteDisplayManager mgr;
    private TextView queryResultTitle;
    private TextView queryResultSubTitle ;
    private TextView queryResultDistance ;
    private LinearLayout queryResultDistanceContainer;
    private ImageView queryResultIcon  ;
    private WaypointInfoView wptInfoView ;
    private POIInfoView poiInfoView ;
    private MapPOIInfoView mapPOIInfoView ;
    private LocationInfoView locationInfoView ;
    private ImageButton shareLocationBtn ;
    /**
     * wptActions is reused by route waypoints, track waypoints and map POIs, so each branch that
     * shows it sets the visibility of each of its buttons itself.
     */
    private LinearLayout trackActions, routeActions, wptActions, poiActions ;
    /**
     * Receives every user action; it is null until setListener is called, and most click handlers
     * check it before forwarding.
     */
    private Listener listener = null ;

    /**
     * Refreshes the header title and the waypoint description, for example after a rename, without
     * going through update().
     */
    public void updateWptTitle(String name, String desc) {
        queryResultTitle.setText(name);
        wptInfoView.updateDesc(desc);
    }

    /**
     * Same as updateWptTitle, but writes the description into the user POI info view.
     */
    public void updatePOITitle(String name, String desc) {
        queryResultTitle.setText(name);
        poiInfoView.updateDesc(desc);
    }

    /**
     * Replaces the header icon with the given POI marker, and a null style falls back to
     * UserPOIDatabase's default marker style. Unlike update(), it does not touch any colour filter
     * on the icon.
     */
    public void updatePOIIcon(MarkerStyle style) {

        IconDrawable drawable ;

        if ( style == null ) {
            drawable = new IconDrawable(getContext(), UserPOIDatabase.getDefaultMarkerStyle().icon);
        } else
            drawable = new IconDrawable(getContext(), style.icon);

        queryResultIcon.setImageDrawable(drawable);
    }

    /**
     * Waypoint counterpart of updatePOIIcon; a null style falls back to TrackLogDatabase's default
     * marker style.
     */
    public void updateWptIcon(MarkerStyle style) {


        IconDrawable drawable ;

        if ( style == null ) {
            drawable = new IconDrawable(getContext(), TrackLogDatabase.getDefaultMarkerStyle().icon);
        } else
            drawable = new IconDrawable(getContext(), style.icon);

        queryResultIcon.setImageDrawable(drawable);
    }

    /**
     * Rebuilds the panel for one query result. Branches are tried in order with instanceof and the
     * first match wins, so a result matching none of them shows only the reset state plus the
     * distance. The result must not be null, because result.distance is read after the branches.
     */
    public void update(SpatialQueryResult result) {

        // Hides every info view and action row and makes the subtitle visible again, so nothing
        // from the previous result carries over; each branch then turns on only what it needs.
        locationInfoView.setVisibility(GONE);
        wptInfoView.setVisibility(GONE);
        poiInfoView.setVisibility(GONE);
        mapPOIInfoView.setVisibility(GONE);
        // The route, current location and map POI branches tint the icon, so clearing the filter
        // here keeps later marker icons from inheriting that tint.
        queryResultIcon.clearColorFilter();
        routeActions.setVisibility(GONE);
        wptActions.setVisibility(GONE);
        poiActions.setVisibility(GONE);
        queryResultSubTitle.setVisibility(VISIBLE);
        shareLocationBtn.setVisibility(GONE);
        trackActions.setVisibility(GONE);

        if ( result instanceof NearestRouteResult ) {
            final NearestRouteResult r = (NearestRouteResult)result ;

            // Route branch: the name, mountain and colour are looked up by the result's route id
            // in RouteDatabase and the display manager.
            RouteDatabase know = RouteDatabase.getInstance(getContext());
            final RouteInfo info = know.getRouteInfo(r.id) ;
            // An unknown route id ends update() here, after the reset but before the title, icon
            // or distance row are set, so those keep their previous contents.
            if (info == null) return ;

            // Route names are parsed as HTML. FROM_HTML_MODE_LEGACY only exists from API 24 (N),
            // so older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                queryResultTitle.setText(Html.fromHtml(info.name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                queryResultTitle.setText(Html.fromHtml(info.name));
            }

            // The subtitle gets the mountain name only when the route's mntId resolves; otherwise
            // its text stays as it was, and the reset above keeps it visible.
            if ( know.getMountainInfo(info.mntId) != null ) {
                queryResultSubTitle.setText(know.getMountainInfo(info.mntId).name);
            }

            // The border drawable is tinted with the colour the display manager assigned to this
            // route id.
            queryResultIcon.setImageResource(R.drawable.border);
            queryResultIcon.setColorFilter(mgr.getColor(info.id));

            routeActions.setVisibility(VISIBLE);

            // setOnClickListener replaces the previous handler on every update(), so each closure
            // captures the current result's id and query point.
            LinearLayout btn = routeActions.findViewById(R.id.route_info_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onShowRouteDetails(r.id); ;
                }
            });

            // Following passes the route id, its name and the query point stored in the result.
            btn = routeActions.findViewById(R.id.route_follow_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onFollowRoute(r.id, info.name, r.query);
                }
            });

        } else if ( result instanceof RouteWaypointResult ) {

            // Route waypoint branch: the subtitle is hidden, and the mountain name (null when not
            // found) goes into the waypoint info view instead.
            final RouteWaypointResult wptResult = (RouteWaypointResult)result ;

            RouteDatabase db = RouteDatabase.getInstance(getContext());
            MountainInfo mnt = db.getMountainInfo(wptResult.mntId) ;
            String mntName = mnt != null ? mnt.name : null ;

            queryResultTitle.setText(wptResult.wpt.name);
            queryResultSubTitle.setVisibility(GONE);

            wptInfoView.fillFromRouteWaypoint(wptResult.wpt, mntName) ;

            // Route waypoints all use the one marker style built by the display manager, not a
            // style stored per waypoint.
            MarkerStyle style = mgr.makeMarkerStyle() ;
            IconDrawable drawable = new IconDrawable(getContext(), style.icon);
            queryResultIcon.setImageDrawable(drawable);

            wptActions.setVisibility(VISIBLE);

            // The info button toggles the waypoint details between visible and gone, starting from
            // the gone state the reset left.
            LinearLayout btn = wptActions.findViewById(R.id.wpt_info_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( wptInfoView.getVisibility() == VISIBLE )
                        wptInfoView.setVisibility(GONE);
                    else
                        wptInfoView.setVisibility(VISIBLE);
                }
            });

            // Only sharing applies to route waypoints. Edit, navigate and the overflow menu are
            // hidden explicitly because wptActions keeps whatever visibility an earlier track
            // waypoint or map POI gave them.
            btn = wptActions.findViewById(R.id.wpt_share_btn) ;
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onSharePOI(new GeoPoint(wptResult.wpt.lat, wptResult.wpt.lon), wptResult.wpt.name, wptResult.wpt.desc);
                }
            });

            btn = wptActions.findViewById(R.id.wpt_edit_btn) ;
            btn.setVisibility(GONE);
            btn = wptActions.findViewById(R.id.navigate_btn) ;
            btn.setVisibility(GONE);
            btn = wptActions.findViewById(R.id.wpt_actions_btn) ;
            btn.setVisibility(GONE);



        } else if ( result instanceof CurrentLocationResult ) {
            // Current location branch: a fixed title and a GPS icon tinted black, with details
            // from the LocationData carried by the result; later fixes arrive through
            // updateLocationData and updateSatelliteData.
            CurrentLocationResult result1 = (CurrentLocationResult)result ;

            queryResultTitle.setText(R.string.current_location);
            queryResultSubTitle.setVisibility(GONE);
            queryResultIcon.setImageResource(R.drawable.ic_gps_fixed_24px);
            queryResultIcon.setColorFilter(Color.BLACK);

            locationInfoView.setVisibility(VISIBLE);
            locationInfoView.fill(result1.locationData);

            // The share button sits outside the action rows and is shown only for this kind of
            // result.
            shareLocationBtn.setVisibility(VISIBLE);
            shareLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onShareCurrentLocation();
                }
            });

        } else if ( result instanceof NearestTrackResult) {
            // Track branch: the name and line style are read from TrackLogDatabase by track id,
            // and the icon is a 32 by 32 bitmap preview of that line style.
            final NearestTrackResult trackResult = (NearestTrackResult)result ;

            TrackLogDatabase know = TrackLogDatabase.getInstance(getContext());
            final String name = know.getTrackName(trackResult.id);
            queryResultTitle.setText(name);

            LineStyle style = know.getTrackLineStyle(trackResult.id);
            queryResultIcon.setImageDrawable(new BitmapDrawable(getResources(), TrackLinePreview.makeIcon(getContext(), 32, 32, style)));
            queryResultSubTitle.setVisibility(GONE);
            wptInfoView.setVisibility(GONE);

            // The track row offers details, hide, follow and an overflow menu, and each handler
            // passes on the track id.
            trackActions.setVisibility(VISIBLE);

            LinearLayout btn = trackActions.findViewById(R.id.track_info_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                if ( listener != null ) listener.onShowTrackDetails(trackResult.id);
                }
            });

            btn = trackActions.findViewById(R.id.track_hide_btn);
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )  listener.onHideTrack(trackResult.id);
                }
            });

            // Following passes the track name and the query point stored in the result.
            btn = trackActions.findViewById(R.id.track_follow_btn);
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )  listener.onFollowTrack(trackResult.id, name, trackResult.query);
                }
            });

            // Opens showSecondLevelMenu anchored on the tapped button; the null check on listener
            // happens inside that menu's item handler.
            btn = trackActions.findViewById(R.id.other_options_btn);
            btn.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    showSecondLevelMenu(view, trackResult.id);
                }
            });

        } else if ( (result instanceof TrackLogWaypointResult) || ( result instanceof TrackWaypointResult )) {

            // Both waypoint result types carry a WayPoint, so one branch serves both, and the
            // conditional reads the field from whichever type matched.
            final WayPoint wpt = result instanceof  TrackLogWaypointResult ? ((TrackLogWaypointResult) result).wpt : ((TrackWaypointResult)result).wpt ;

            TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());
            queryResultTitle.setText(wpt.name);

            wptActions.setVisibility(VISIBLE);

            // The owning track's name goes into the info view rather than the hidden subtitle.
            String trackName = db.getTrackName(wpt.trackId) ;
            queryResultSubTitle.setVisibility(GONE);

            wptInfoView.fillFromTrackWaypoint(wpt, trackName);

            // The marker style is read per waypoint id; when it is null, the icon keeps whatever
            // the previous result set.
            MarkerStyle style = db.getWaypointMarkerStyle(wpt.id);
            if( style != null ) {
                IconDrawable drawable = new IconDrawable(getContext(), style.icon);
                queryResultIcon.setImageDrawable(drawable);
            }

            LinearLayout btn = wptActions.findViewById(R.id.wpt_info_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( wptInfoView.getVisibility() == VISIBLE )
                        wptInfoView.setVisibility(GONE);
                    else
                        wptInfoView.setVisibility(VISIBLE);
                }
            });

            // Track waypoints get the full wptActions row: share, edit, navigate when available,
            // and the overflow menu. Each button is shown explicitly because other branches hide
            // some of them.
            btn = wptActions.findViewById(R.id.wpt_share_btn) ;
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onSharePOI(new GeoPoint(wpt.lat, wpt.lon), wpt.name, wpt.desc);
                }
            });

            btn = wptActions.findViewById(R.id.wpt_edit_btn) ;
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onEditWaypoint(wpt.id);
                }
            });

            btn = wptActions.findViewById(R.id.navigate_btn) ;

            // Navigation is offered only when BRouterEngine reports itself installed; otherwise
            // the button is hidden rather than disabled.
            if ( BRouterEngine.isInstalled() ) {
                btn.setVisibility(VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ( listener != null )
                            listener.onNavigateTo(new GeoPoint(wpt.lat, wpt.lon));
                    }
                });
            } else btn.setVisibility(GONE);

            // Opens showThirdLevelMenu with marker style, delete, photo and audio actions for this
            // waypoint.
            btn = wptActions.findViewById(R.id.wpt_actions_btn) ;
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showThirdLevelMenu(view, wpt);
                }
            });


        } else if ( (result instanceof UserPOIResult )) {

            // User POI branch: poiActions is a separate row, so only its share, edit and navigate
            // buttons are set here, and the overflow button keeps its layout visibility.
            poiActions.setVisibility(VISIBLE);

            final UserPOIResult poiResult = (UserPOIResult)result ;

            UserPOIDatabase db = UserPOIDatabase.getInstance(getContext());
            queryResultTitle.setText(poiResult.poi.name);
            queryResultSubTitle.setVisibility(GONE);

            // The marker style and folder name both come from UserPOIDatabase, and the folder name
            // is shown inside the POI info view.
            MarkerStyle markerStyle = db.getPOIMarkerStyle(poiResult.poi.id);
            poiInfoView.fillFromPOI(poiResult.poi, db.getFolderName(poiResult.poi.folder));

            // A null marker style leaves the icon unchanged from the previous result.
            if ( markerStyle != null ) {
                IconDrawable drawable = new IconDrawable(getContext(), markerStyle.icon);
                queryResultIcon.setImageDrawable(drawable);
            }


            LinearLayout btn = poiActions.findViewById(R.id.poi_info_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( poiInfoView.getVisibility() == VISIBLE )
                        poiInfoView.setVisibility(GONE);
                    else
                        poiInfoView.setVisibility(VISIBLE);
                }
            });

            // Sharing passes the POI's stored coordinates, name and description.
            btn = poiActions.findViewById(R.id.poi_share_btn) ;
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onSharePOI(new GeoPoint(poiResult.poi.coords.getLatitude(), poiResult.poi.coords.getLongitude()), poiResult.poi.name, poiResult.poi.desc);
                }
            });

            btn = poiActions.findViewById(R.id.poi_edit_btn) ;
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onEditPOI(poiResult.poi.id);
                }
            });

            btn = poiActions.findViewById(R.id.poi_navigate_btn) ;

            if ( BRouterEngine.isInstalled() ) {
                btn.setVisibility(VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ( listener != null )
                            listener.onNavigateTo(poiResult.poi.coords);
                    }
                });
            } else btn.setVisibility(GONE);

            // Opens showUserPOIMenu for this POI.
            btn = poiActions.findViewById(R.id.poi_actions_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUserPOIMenu(view, poiResult.poi);
                }
            });



        } else if ( result instanceof MapPOIResult ) {
            // Map POI branch: this POI comes from the map data rather than a user database, so
            // edit and overflow actions are not offered.
            MapPOIResult mapPOIResult = (MapPOIResult)result ;
            mapPOIInfoView.fillFromPOI(mapPOIResult.poi) ;

            POIStyleMap map = POIStyleMap.getInstance(getContext()) ;


            // Looks up an icon style by the POI's tag; with no match, the generic map icon tinted
            // black is kept.
            POIStyleMap.Style style = map.getIconFromTag(mapPOIResult.poi.tag) ;


            int resId = R.drawable.ic_map_24px;
            int color = Color.BLACK ;

            // A matching style supplies the icon resource id through IconManager and uses its
            // front colour as the tint.
            if ( style != null ) {
                IconManager iconManager = IconManager.getInstance(getContext());
                resId = iconManager.getResourceId(style.icon.id).id ;
                color = style.icon.colorFront.clr ;
            }

            // A named POI shows its name as the title and the tag name as the subtitle. An unnamed
            // one shows the tag name as the title and hides the subtitle, so a spring with no name
            // gets the title Spring and no subtitle.
            if ( !Strings.isEmpty(mapPOIResult.poi.getName()) ) {
                queryResultTitle.setText(mapPOIResult.poi.getName());
                queryResultSubTitle.setText(mapPOIResult.poi.tagName);
                queryResultSubTitle.setVisibility(VISIBLE);
            }
            else {
                queryResultTitle.setText(mapPOIResult.poi.tagName);
                queryResultSubTitle.setVisibility(GONE);
            }
            queryResultIcon.setImageResource(resId);
            queryResultIcon.setColorFilter(color);

            wptActions.setVisibility(VISIBLE);

            // In this branch the shared info button toggles mapPOIInfoView, not wptInfoView.
            LinearLayout btn = wptActions.findViewById(R.id.wpt_info_btn) ;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( mapPOIInfoView.getVisibility() == VISIBLE )
                        mapPOIInfoView.setVisibility(GONE);
                    else
                        mapPOIInfoView.setVisibility(VISIBLE);
                }
            });

            btn = wptActions.findViewById(R.id.wpt_share_btn) ;
            btn.setVisibility(VISIBLE);
            // The tag name is passed as the description argument when sharing.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null )
                        listener.onSharePOI(mapPOIResult.poi.coords, mapPOIResult.poi.name, mapPOIResult.poi.tagName);
                }
            });

            btn = wptActions.findViewById(R.id.navigate_btn) ;

            if ( BRouterEngine.isInstalled() ) {
                btn.setVisibility(VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ( listener != null )
                            listener.onNavigateTo(mapPOIResult.poi.coords);
                    }
                });
            } else btn.setVisibility(GONE);

            // Edit and overflow are hidden explicitly, since an earlier track waypoint may have
            // left them visible.
            btn = wptActions.findViewById(R.id.wpt_edit_btn) ;
            btn.setVisibility(GONE);
            btn = wptActions.findViewById(R.id.wpt_actions_btn) ;
            btn.setVisibility(GONE);
        }

        // A null distance hides the whole distance row; otherwise the boxed value is converted to
        // float and formatted by Format.distance.
        if ( result.distance != null ) {
            queryResultDistanceContainer.setVisibility(VISIBLE);
            queryResultDistance.setText(Format.distance(getContext(), result.distance.floatValue()));
        } else
            queryResultDistanceContainer.setVisibility(GONE);

    }

    // shows the popup with extra track actions, icons forced visible
    private void showSecondLevelMenu(View view, final long trackId) {
        // Builds a popup of extra track actions anchored on the tapped button.
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener, or an item id not listed below, the click is reported as
                // unhandled by returning false.
                if ( listener == null ) return false;
                int itemId = item.getItemId();
                if ( itemId == R.id.action_line_style ) {
                    listener.onEditTrackLineStyle(trackId);
                    return true;
                }
                if ( itemId == R.id.action_marker_style ) {
                    listener.onEditTrackMarkerStyle(trackId);
                    return true;
                }
                if ( itemId == R.id.action_export ) {
                    listener.onExportTrack(trackId);
                    return true;
                }
                return false;
            }
        });
        // The item handler is set on the PopupMenu, and the helper shows that same menu, so clicks
        // still reach the handler.
        menu.getMenuInflater().inflate(R.menu.extra_track_actions_menu, menu.getMenu());
        // MenuPopupHelper is used instead of menu.show() so that setForceShowIcon can display the
        // item icons. It takes the menu cast to MenuBuilder, the appcompat implementation behind
        // PopupMenu.
        MenuPopupHelper helper = new MenuPopupHelper(getContext(), (MenuBuilder) menu.getMenu(), view);
        helper.setForceShowIcon(true);
        helper.show();
    }

    // shows the popup with extra waypoint actions, icons forced visible
    private void showThirdLevelMenu(View view, final WayPoint wpt) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same contract as the track menu: returns false when there is no listener or the
                // id is not one of these five actions.
                if ( listener == null ) return false;
                int itemId = item.getItemId();
                // The action_marker_style id appears in all three menus, and which callback runs
                // depends only on which popup was opened.
                if ( itemId == R.id.action_marker_style ) {
                    listener.onEditWaypointMarkerStyle(wpt.id);
                    return true;
                }
                if ( itemId == R.id.action_wpt_delete ) {
                    listener.onDeleteWayPoint(wpt.id);
                    return true;
                }
                if ( itemId == R.id.action_add_photo ) {
                    listener.onAddPhotoToWaypoint(wpt.id);
                    return true;
                }
                if ( itemId == R.id.action_take_photo ) {
                    listener.onCapturePhotoToWaypoint(wpt.id);
                    return true;
                }
                if ( itemId == R.id.action_add_audio ) {
                    listener.onAddAudioToWaypoint(wpt.id);
                    return true;
                }
                return false;
            }
        });
        menu.getMenuInflater().inflate(R.menu.extra_wpt_actions_menu, menu.getMenu());
        MenuPopupHelper helper = new MenuPopupHelper(getContext(), (MenuBuilder) menu.getMenu(), view);
        helper.setForceShowIcon(true);
        helper.show();
    }

    // shows the popup with extra user POI actions, icons forced visible
    private void showUserPOIMenu(View view, final POI poi) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same rules as the other two popups, and every callback receives the POI's id.
                if ( listener == null ) return false;
                int itemId = item.getItemId();
                if ( itemId == R.id.action_marker_style ) {
                    listener.onEditPOIMarkerStyle(poi.id);
                    return true;
                }
                if ( itemId == R.id.action_poi_delete ) {
                    listener.onDeletePOI(poi.id);
                    return true;
                }
                if ( itemId == R.id.action_take_photo ) {
                    listener.onCapturePhotoToPOI(poi.id);
                    return true;
                }
                if ( itemId == R.id.action_add_photo ) {
                    listener.onAddPhotoToPOI(poi.id);
                    return true;
                }
                if ( itemId == R.id.action_add_audio ) {
                    listener.onAddAudioToPOI(poi.id);
                    return true;
                }
                return false;
            }
        });
        menu.getMenuInflater().inflate(R.menu.extra_poi_actions_menu, menu.getMenu());
        MenuPopupHelper helper = new MenuPopupHelper(getContext(), (MenuBuilder) menu.getMenu(), view);
        helper.setForceShowIcon(true);
        helper.show();
    }

    /**
     * Inflates feature_view into this layout and caches its child views. Every id looked up here
     * must exist in that layout, because update() uses these fields without null checks.
     */
    public FeatureView(Context context, AttributeSet attrs) {

        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feature_view, this, true);

        // Shared display manager, used for route colours and route waypoint markers.
        mgr = RouteDisplayManager.getInstance(getContext());

        queryResultTitle = findViewById(R.id.qr_title) ;
        queryResultSubTitle = findViewById(R.id.qr_subtitle) ;
        queryResultDistance = findViewById(R.id.qr_distance) ;
        queryResultDistanceContainer = findViewById(R.id.qr_distance_container) ;
        queryResultIcon = findViewById(R.id.qr_icon) ;

        wptInfoView = findViewById(R.id.wpt_info);
        // Photo previews are forwarded without a null check, so setListener must be called before
        // the user can tap them.
        wptInfoView.setListener(new WaypointInfoView.Listener() {
            @Override
            public void onWPTPhotoPreview(long id) {
                listener.onWPTPhotoPreview(id);
            }
        });

        poiInfoView = findViewById(R.id.poi_info);
        // Forwards POI photo preview and audio play and delete in the same way, also without a
        // null check.
        poiInfoView.setListener(new POIInfoView.Listener() {
            @Override
            public void onPOIPhotoPreview(long id) {
                listener.onPOIPhotoPreview(id);
            }

            @Override
            public void onPOIAudioPlay(long id) {
                 listener.onPOIAudioPlay(id);
            }

            @Override
            public void onPOIAudioDelete(long id) {
                 listener.onPOIAudioDelete(id);
            }
        });


        mapPOIInfoView = findViewById(R.id.map_poi_info);
        locationInfoView = findViewById(R.id.location_info);
        shareLocationBtn = findViewById(R.id.share_location_btn) ;
        trackActions = findViewById(R.id.track_actions) ;
        routeActions = findViewById((R.id.route_actions)) ;
        wptActions = findViewById(R.id.wpt_actions) ;
        poiActions = findViewById(R.id.poi_actions) ;



    }

    /**
     * Wraps a new fix as LocationData, keeps it in currentLocation and refills the location info
     * view.
     */
    public void updateLocationData(Location location) {

        currentLocation = new LocationData(location) ;
        locationInfoView.fill(currentLocation);

    }

    /**
     * Passes the counts of visible and used satellites to the location info view.
     */
    public void updateSatelliteData(long numSat, long numSatUsed) {
        locationInfoView.fill(numSat, numSatUsed);
    }

    /**
     * Reloads the waypoint by id and refills the info view, for example after an edit. The id must
     * name an existing waypoint, since the returned object's fields are read directly.
     */
    public void updateWaypointInfo(long id) {
        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());
        WayPoint wpt = db.getWaypoint(id);
        String name = db.getTrackName(wpt.trackId) ;
        wptInfoView.fillFromTrackWaypoint(wpt, name);
    }

    /**
     * POI counterpart of updateWaypointInfo: it reloads the POI and its folder name by id and
     * refills the POI info view.
     */
    public void updatePOIInfo(long id) {
        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext());
        POI poi = db.getPOI(id);
        String name = db.getFolderName(poi.folder) ;
        poiInfoView.fillFromPOI(poi, name);
    }

    /**
     * Callbacks for every action the panel offers. The id is a route, track, waypoint or POI id
     * depending on the method, and each GeoPoint is either the result's query point or a feature's
     * coordinates.
     */
    public interface Listener {
        void onShowRouteDetails(long id) ;
        /**
         * query is the query point stored in the route result, passed on unchanged.
         */
        void onFollowRoute(long id, String name, GeoPoint query) ;
        void onShowTrackDetails(long id) ;
        void onHideTrack(long id) ;
        void onFollowTrack(long id, String name, GeoPoint query);
        void onEditTrackLineStyle(long id) ;
        void onEditTrackMarkerStyle(long id) ;
        void onExportTrack(long id) ;
        void onEditWaypointMarkerStyle(long id);
        void onDeleteWayPoint(long id);
        void onAddPhotoToWaypoint(long id);
        void onCapturePhotoToWaypoint(long id);
        void onAddAudioToWaypoint(long id);
        void onEditWaypoint(long id);
        void onEditPOIMarkerStyle(long id);
        void onDeletePOI(long id);
        void onAddPhotoToPOI(long id);
        void onCapturePhotoToPOI(long id);
        void onAddAudioToPOI(long id);
        void onEditPOI(long id);
        void onWPTPhotoPreview(long id);
        void onPOIPhotoPreview(long id);
        void onPOIAudioPlay(long id);
        void onPOIAudioDelete(long id);
        void onShareCurrentLocation();
        void onNavigateTo(GeoPoint navTarget);
        void onSharePOI(GeoPoint location, String name, String desc);
    }

    /**
     * Sets or replaces the single receiver; with null, most buttons and all popup items do
     * nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener ;
    }


}
