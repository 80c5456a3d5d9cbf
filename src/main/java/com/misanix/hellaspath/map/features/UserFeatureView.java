/*
 * Shows a tracked user's last reported position in a bottom sheet on the map activity, and mirrors
 * it as an icon on the map's search-result overlay. The sheet configures itself the first time
 * window insets arrive and starts hidden. show() fills the card through update() and collapses the
 * sheet. Every later collapse or expansion re-places the user's point inside the map area left
 * above the sheet. Dragging the sheet to hidden asks the activity to hide the current feature
 * view, while hide() disables the overlay and hides the sheet. The button handlers read the user
 * field, so they act on the latest update.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewUserBinding;
import com.misanix.hellaspath.live.SendMessageDialog;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.ui.LetterDrawable;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.Calendar;

public class UserFeatureView extends LinearLayout implements IFeatureView {

    FeatureViewUserBinding binding ;
    /**
     * Host activity, taken by casting the inflating context; inflating this view in any other
     * context throws ClassCastException.
     */
    MapActivity activity ;

    /**
     * Bottom system-bar inset in pixels, applied as bottom padding so the action row and scroll
     * content clear the navigation bar.
     */
    int navigationHeight = 0 ;
    BottomSheetBehavior behavior ;
    /**
     * Guards config() so it runs once, on the first insets dispatch, even if insets are dispatched
     * again later.
     */
    boolean configured = false ;

    /**
     * Last shown user; null until the first update(), and updateMap() reads its coordinates.
     */
    UserLocationMsg user = null ;


    public UserFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (MapActivity) context ;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewUserBinding.inflate(inflater, this, true);

        // Returning CONSUMED stops the insets from reaching child views, so only this view's
        // padding handles the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            Insets b = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            navigationHeight = b.bottom ;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            binding.scrollView.setPadding(0, 0, 0, navigationHeight);

            if ( !configured ) {
                configured = true ;
                config();
            }
            return WindowInsetsCompat.CONSUMED ;
        });
    }

    void querySendMessage(long userId) {
        DialogFragment dialog = SendMessageDialog.newInstance(userId);
        dialog.show(activity.getSupportFragmentManager(), null);
    }


    /**
     * Each call builds a new drawable, so the card icon and the map overlay get separate
     * instances; a user with no topic is drawn as a circle, and the name's hash code is passed to
     * the tile.
     */
    LetterDrawable makeDrawable(UserLocationMsg user ){
        LetterDrawable letterTile =new LetterDrawable();
        letterTile.setLetter(user.name);
        letterTile.setHash(user.name.hashCode());
        letterTile.setCircle(user.topic == null);
        letterTile.setScale(0.8f);

        return letterTile ;
    }

    public void update( UserQueryResult q ) {
        if ( q == null ) return;

        user = q.data ;

        if ( q.distance != null ) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), q.distance.floatValue()));
        }
        else binding.qrDistance.setVisibility(View.GONE);

        binding.qrTitle.setText(user.name);

        Drawable iconDrawable = makeDrawable(user);
        binding.qrIcon.setImageDrawable(iconDrawable);



        MainMapView mapView = activity.mapView ;

        // A second drawable is built here rather than reusing iconDrawable, since a Drawable
        // carries its own bounds and the overlay gets it with a factor of 1.5.
        mapView.searchResultOverlay.setIconDrawable(makeDrawable(user), 1.5f) ;
        mapView.searchResultOverlay.setCenter(q.getCoords());
        mapView.searchResultOverlay.setEnabled(true);

        // The overlay icon is not anchored at its bottom edge for users.
        mapView.searchResultOverlay.setAnchorBottom(false);
        mapView.invalidate();


        String coordsStr = CoordDisplay.formatCoords(user.coords.getLatitude(), user.coords.getLongitude(), ", ") ;
        binding.poiDetailsLocationValue.setText(coordsStr);
        binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), (float) user.alt));

        Context infoCtx = getContext() ;

        String dateStr = Format.date(infoCtx, user.ts) ;

        // Relative span against the current clock with minimum resolution 0, shown under the
        // absolute date; a timestamp five minutes old gives text such as "5 minutes ago".
        CharSequence dateReln = DateUtils.getRelativeTimeSpanString(user.ts, Calendar.getInstance().getTimeInMillis(), 0);

        dateStr += "\n";
        dateStr += dateReln ;

        binding.poiDetailsLastUpdate.setText(dateStr);


        binding.poiShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // share via any app
                String timeStr = Format.date(getContext(), user.ts) ;
                activity.onSharePOI(user.coords, user.name,
                        String.format(getResources().getString(R.string.share_user_position), user.name, timeStr)) ;
            }
        });


        binding.poiNavigateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onNavigateTo(user.coords, user.name);
            }
        });

        // Stop-following is offered only for users that have a topic; the message button below
        // appears only for users with a group.
        if ( user.topic != null ) {
            binding.poiStopBtn.setVisibility(View.VISIBLE);
            binding.poiStopBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onStopFollowing(user.topic);
                }
            });
        }
        else
            binding.poiStopBtn.setVisibility(View.GONE);

        if ( user.group != null ) {
            binding.poiMsgBtn.setVisibility(View.VISIBLE);
            binding.poiMsgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    querySendMessage(user.id);
                }
            });
        }
        else binding.poiMsgBtn.setVisibility(View.GONE);
    }

    /**
     * Builds a rectangle from the top of the screen down to the given sheet top, across the
     * sheet's width, and asks the map to bring the user's coordinates into it.
     */
    private void updateMap(int peekHeight, boolean animate) {
        int width = binding.getRoot().getWidth() ;

        Rect screenRect = new Rect(0, 0, width, peekHeight);
        activity.mapView.placePointInRect(screenRect, user.coords, animate);
    }

    public void config() {
        behavior = BottomSheetBehavior.from(this) ;
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The peek height is the bottom of the action row inside the sheet, so the
                // collapsed sheet shows the header and actions; 0 before layout is skipped, and
                // the value is set only when it changes so each layout pass does not reset it.
                int peekHeight = binding.poiActions.getBottom() ;
                if(peekHeight > 0){
                    if ( behavior.getPeekHeight() != peekHeight ) {
                        behavior.setPeekHeight(peekHeight);
                    }
                }
            }
        });


        behavior.addBottomSheetCallback( new BottomSheetBehavior.BottomSheetCallback() {


            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // bottomSheet.getTop() is where the sheet starts, so the point is placed in the
                // map area still visible above it.
                if ( newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED )
                    updateMap(bottomSheet.getTop(), true) ;
                else {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Only a sheet that is still visible reports the hide to the activity.
                        if( getVisibility() == VISIBLE )
                            activity.hideCurrentFeatureView() ;

                    }
                }

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }

        }) ;

    }

    @Override
    public void show(SpatialQueryResult pr) {
        update((UserQueryResult) pr) ;
        // update() runs first, so user is set by the time collapsing fires onStateChanged and
        // updateMap() re-places the point.
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void hide() {

        // Clears the map marker and redraws the map, then hides the sheet.
        MainMapView mapView = activity.mapView ;

        mapView.searchResultOverlay.setEnabled(false);
        mapView.invalidate();

        behavior.setState(BottomSheetBehavior.STATE_HIDDEN) ;
    }
}
