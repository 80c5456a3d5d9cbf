/*
 * Shows a saved point of interest in a bottom sheet over the map: name, distance, marker icon,
 * coordinates, altitude, folder, HTML description, photo thumbnails and an audio clip, read from
 * the POI database. update() stores the POI, wires the action buttons and a popup menu that
 * forward to the host activity, and highlights the POI on the map overlay and selection. It then
 * calls fillFromPOI() for the details. The sheet configures itself on the first insets dispatch,
 * collapses on show() and re-places the POI in the visible map area on each collapse or expansion.
 * hide() clears the overlay and selection.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewUserPoiBinding;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.CoordinatesDialog;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class UserPOIFeatureView extends LinearLayout implements IFeatureView {

    FeatureViewUserPoiBinding binding ;
    /**
     * Host activity, cast from the inflating context; it receives every button and menu action.
     */
    MapActivity activity ;

    int navigationHeight = 0 ;
    BottomSheetBehavior behavior ;

    /**
     * POI currently shown; set by update() and read by the photo, audio and map helpers, so those
     * must not run before the first update().
     */
    POI poi = null ;

    /**
     * Ensures config() runs only on the first insets dispatch.
     */
    private boolean configured = false ;

    /**
     * Thumbnail edge in dp; converted to pixels with the display density wherever it is used.
     */
    private static final int thumbnailSize = 120; // dp


    public UserPOIFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (MapActivity) context ;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewUserPoiBinding.inflate(inflater, this, true);

        // The bottom system-bar inset becomes padding on the action row and scroll content; the
        // insets are consumed so children do not pad again.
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



    /**
     * Null or empty descriptions hide the whole description block; otherwise the text is rendered
     * from HTML.
     */
    void updateDescription(String description) {
        if ( description == null || description.isEmpty() ) {
            binding.poiDetailsDescriptionLayout.setVisibility(GONE);
        }
        else {
            binding.poiDetailsDescriptionLayout.setVisibility(VISIBLE);
            binding.poiDetailsDescription.setText(Html.fromHtml(description));
        }
    }

    /*
     ==============================================================================
     PHOTOS
     ==============================================================================
     */

    /**
     * Populate the photo strip with thumbnails of the given photo attachments.
     * At most maxVisible thumbnails are shown; if there are more photos,
     * the last visible cell shows a "+N" overlay.
     *
     */
    private void populateThumbnails(final List<Attachment> photos, int maxVisible) {

        // Clearing first makes repeated calls replace the strip instead of appending to it.
        binding.poiDetailsPhotosRow.removeAllViews();
        final int total = photos.size();

        // Image size in pixels (same width as cell)
        int sizePx = (int) (thumbnailSize * getResources().getDisplayMetrics().density);

        // Only min(total, maxVisible) cells are built, so with 3 photos and room for 5 there are 3
        // cells and no overlay.
        for (int i = 0; i < Math.min(total, maxVisible); i++) {
            // A per-iteration copy is needed because the click lambda can only capture effectively
            // final locals.
            final int index = i;

            // Inflate a FrameLayout holding an ImageView + optional overlay
            View cell = LayoutInflater.from(getContext())
                    .inflate(R.layout.photo_preview_item, binding.poiDetailsPhotosRow, false);

            AppCompatImageView imageView = cell.findViewById(R.id.photo_thumbnail);
            TextView overlay = cell.findViewById(R.id.photo_count_overlay);

            // Load the image
            RequestBuilder<Drawable> req = Glide.with(this)
                    .load(photos.get(index).path)
                    .centerCrop()
                    .override(sizePx, sizePx);

            // Glide loads the file asynchronously, center-cropped and decoded at the cell size in
            // pixels.
            req.into(imageView);

            // Overlay: show "+N" on the last cell if there are more photos
            if (i == maxVisible - 1 && total > maxVisible) {
                overlay.setVisibility(VISIBLE);
                // The last cell counts itself plus the hidden photos: 7 photos with maxVisible 4
                // show 3 plain cells and a fourth labelled +4.
                overlay.setText("+" + (total - (maxVisible - 1)));
            } else {
                overlay.setVisibility(GONE);
            }

            // Click: open the photo preview
            cell.setOnClickListener(v ->
                    activity.onPOIPhotoPreview(poi.id, index));

            // Add to the strip
            binding.poiDetailsPhotosRow.addView(cell);
        }
    }


    /**
     * Reads the POI's photos from the database and defers building the strip until the photo block
     * has a measured width, since the number of cells that fit depends on it.
     */
    public void updatePhotos() {

        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext() ) ;
        final List<Attachment> photos = db.getPhotos(poi.id) ;


        if ( !photos.isEmpty() ) {
            binding.poiDetailsPhotosLayout.setVisibility(VISIBLE);

            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Available width is the photo block's width minus the row's horizontal
                    // padding; it stays 0 until the block has been laid out, so the listener keeps
                    // waiting.
                    int containerWidth = binding.poiDetailsPhotosLayout.getWidth()
                            - binding.poiDetailsPhotosRow.getPaddingLeft()
                            - binding.poiDetailsPhotosRow.getPaddingRight();

                    // Once a width is known the listener removes itself, so the strip is built
                    // once per updatePhotos() call and not on every layout pass.
                    if (containerWidth > 0) {
                        // Remove listener to avoid repeated calls
                        binding.poiDetailsPhotosRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        float density = getResources().getDisplayMetrics().density;
                        int cellWidthPx = (int) (thumbnailSize * density);
                        int cellMarginPx = (int) (8 * density);

                        // Each cell takes the thumbnail width plus an 8 dp margin; at density
                        // 2.625 that is 315 + 21 = 336 px, so a 1000 px row fits 2, and Math.max
                        // keeps at least 1 cell.
                        int maxVisible = Math.max(1, containerWidth / (cellWidthPx + cellMarginPx));

                        populateThumbnails(photos, maxVisible) ;

                    }
                }
            };

            // requestLayout forces a layout pass so the listener fires even when nothing else
            // changes.
            binding.poiDetailsPhotosRow.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            binding.poiDetailsPhotosRow.requestLayout();

        }
        else
            binding.poiDetailsPhotosLayout.setVisibility(GONE);
    }

    /*
     ==============================================================================
     AUDIO
     ==============================================================================
     */

    public void updateAudio() {


        // A single audio attachment is looked up; when there is none the audio block is hidden.
        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext() ) ;
        Attachment r = db.getAudio(poi.id) ;

        if ( r != null ) {
            binding.poiDetailsAudioLayout.setVisibility(VISIBLE);
            binding.poiDetailsAudioPlay.init(r.path);
            // Deleting removes the audio record from the database and hides the player block
            // without querying again.
            binding.poiDetailsAudioDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    db.deleteAudio(poi.id);
                    binding.poiDetailsAudioLayout.setVisibility(GONE) ;
                }
            });
        }
        else
            binding.poiDetailsAudioLayout.setVisibility(GONE);

    }


    /**
     * Fills the detail fields from the given POI, which shadows the field of the same name;
     * update() passes the field itself, so both refer to the same object.
     */
    public void fillFromPOI(POI poi ) {

        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext() ) ;


        String coordsStr = CoordDisplay.formatCoords(poi.coords.getLatitude(), poi.coords.getLongitude(), ", ") ;
        binding.poiDetailsLocationValue.setText(coordsStr);

        // Opens a dialog with the POI's latitude and longitude.
        binding.coordinatesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CoordinatesDialog.newInstance(poi.coords.getLatitude(), poi.coords.getLongitude()).show(activity.getSupportFragmentManager(), "coordinates");
            }
        });

        updateDescription(poi.desc);

        // Altitude falls back in order: stored elevation, then the terrain sample at the
        // coordinates, then "--" when neither is available.
        if ( poi.ele != null )
            binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), (float) poi.ele.doubleValue()));
        else {
            Double alt = AltitudeProvider.getInstance().sample(poi.coords.getLatitude(), poi.coords.getLongitude());
            if ( alt != null )
                binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), alt.floatValue()));
            else
                binding.poiDetailsAltitudeValue.setText("--") ;
        }
        // The folder id is resolved to its display name through the database.
        String folderName = db.getFolderName(poi.folder) ;
        binding.poiDetailsFolderValue.setText(folderName);

        // Photos and audio read poi.id from the field, not from the parameter.
        updatePhotos() ;
        updateAudio() ;
    }


    public void update( UserPOIResult q ) {
        if ( q == null ) return;

        poi = q.poi ;


        if ( q.distance != null ) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), q.distance.floatValue()) );
        }
        else binding.qrDistance.setVisibility(View.GONE);

        String title = q.poi.name ;
        binding.qrTitle.setText(title);

        // The subtitle is always hidden for saved POIs.
        binding.qrSubtitle.setVisibility(GONE);

        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext() ) ;

        // The marker style may be null; then the header icon keeps its previous image, and the map
        // overlay and selection are not changed.
        MarkerStyle style = db.getPOIMarkerStyle(q.poi.id);

        updatePOIIcon(style);


        MainMapView mapView = activity.mapView ;

        if ( style != null ) {

            // The overlay takes the style's own anchor setting, and the POI id becomes the
            // selection in the user POI data source, which hide() clears.
            IconDrawable icon = new IconDrawable(getContext(), style.icon);

            mapView.searchResultOverlay.setEnabled(true);
            mapView.searchResultOverlay.setIconDrawable(icon, 1.5f) ;
            mapView.searchResultOverlay.setAnchorBottom(style.icon.anchorBottom);
            mapView.searchResultOverlay.setCenter(poi.coords);
            mapView.userPoiDataSource.setSelection(poi.id);


            mapView.invalidate();
        }

        // Share passes the POI name and description as the shared text.
        binding.poiShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // share via any app
                activity.onSharePOI(q.poi.coords, q.poi.name, q.poi.desc) ;
            }
        });


        binding.poiNavigateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The altitude is written into the POI's own GeoPoint before navigating, taken
                // from its elevation or, if absent, from the terrain sample when one exists.
                GeoPoint p = q.poi.coords;
                // if no elevation is provided by the poi, sample terrain
                if ( q.poi.ele == null ) {
                   Double alt = AltitudeProvider.getInstance().sample(p.getLatitude(), p.getLongitude()) ;
                   if ( alt != null ) p.setAltitude(alt);
                }
                else p.setAltitude(q.poi.ele) ;

                activity.onNavigateTo(q.poi.coords, q.poi.name);
            }
        });


        binding.poiEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onEditPOI(q.poi.id);
            }
        });


        // The extra actions menu is inflated into a PopupMenu but shown through MenuPopupHelper,
        // which can force the item icons to be drawn.
        binding.poiActionsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu=new PopupMenu(getContext(), view);

                menu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick( MenuItem menuItem) {
                        // Each recognised item forwards the POI id to the matching activity
                        // handler and consumes the click; any other id returns false.
                        int id = menuItem.getItemId() ;
                       if ( id == R.id.action_marker_style ) {
                           activity.onEditPOIMarkerStyle(q.poi.id) ;

                           return true ;
                       }  else if ( id == R.id.action_poi_delete ){
                            activity.onDeletePOI(q.poi.id) ;

                            return true ;} else if ( id == R.id.action_take_photo ){
                            activity.onCapturePhotoToPOI(q.poi.id) ;

                            return true ;
                        } else if ( id == R.id.action_add_photo ){
                            activity.onAddPhotoToPOI(q.poi.id) ;

                            return true ;
                        } else if ( id == R.id.action_add_audio ){
                            activity.onAddAudioToPOI(q.poi.id) ;

                            return true ;
                        }

                        return false ;
                    }
                });

                // MenuPopupHelper takes a MenuBuilder, so the popup's menu is cast to one.
                MenuBuilder mnb = (MenuBuilder) menu.getMenu();
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.extra_poi_actions_menu,menu.getMenu());

                MenuPopupHelper mPopup = new MenuPopupHelper(getContext(), mnb, view);

                mPopup.setForceShowIcon(true);
                mPopup.show();
            }
        });
        // Detail fields are filled last, after poi has been assigned, since the photo and audio
        // steps read it.
        fillFromPOI(poi);
    }

    /**
     * Brings the POI into the screen area between the top and the given sheet top, across the
     * sheet width.
     */
    private void updateMap(int peekHeight, boolean animate) {
        int width = binding.getRoot().getWidth() ;

        Rect screenRect = new Rect(0, 0, width, peekHeight);
        activity.mapView.placePointInRect(screenRect, poi.coords, animate);
    }

    public void config() {
        behavior = BottomSheetBehavior.from(this) ;
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Peek height is the bottom of the action row, so the collapsed sheet shows header
                // and actions; 0 before layout is skipped, and the behavior is updated only when
                // the value changes.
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
                // The sheet's top edge marks the lower edge of the visible map, so the POI is
                // re-placed above it with animation.
                if ( newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED )
                    updateMap(bottomSheet.getTop(), true) ;
                else {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Notifies the activity only when this view is still its current feature,
                        // so a hide here does not close a different feature view.
                        if(activity.currentFeature == UserPOIFeatureView.this )
                            activity.hideCurrentFeatureView() ;

                    }
                }

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }

        }) ;
    }

    /**
     * Renders the drawable into a new square ARGB_8888 bitmap of size pixels after setting its
     * bounds to fill it; the drawable keeps those bounds afterwards.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int size) {

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    public void show(SpatialQueryResult pr) {
        // update() runs before collapsing, so poi is set when the state change calls updateMap().
        update((UserPOIResult) pr) ;
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void hide() {

        // Turns off the marker overlay and clears the data source selection before hiding the
        // sheet.
        MainMapView mapView = activity.mapView ;

        mapView.searchResultOverlay.setEnabled(false);
        mapView.userPoiDataSource.setSelection(null);
        mapView.invalidate();

        behavior.setState(BottomSheetBehavior.STATE_HIDDEN) ;
    }

    /**
     * Refreshes only the header title and description, leaving the other fields as they are.
     */
    public void updatePOITitle(String title, String desc) {
        binding.qrTitle.setText(title);
        updateDescription(desc);
    }

    /**
     * A null style leaves the current header icon unchanged.
     */
    public void updatePOIIcon(MarkerStyle style) {
        if ( style != null ) {
            IconDrawable icon = new IconDrawable(getContext(), style.icon) ;
            binding.qrIcon.setImageDrawable(icon) ;
        }
    }
}
