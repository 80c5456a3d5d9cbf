/*
 * Bottom sheet for a tapped KML feature, showing its name, its overlay's name, an optional
 * distance, and share and navigate buttons that pass the feature's bounding-box centre to
 * MapActivity. The window insets listener pads the actions row above the system bars and calls
 * config. config hides the sheet, keeps the peek height at the bottom of the actions row, and
 * tells the activity when the sheet is hidden. show fills the views and collapses the sheet to
 * that peek height; hide hides it.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewKmlBinding;
import com.misanix.hellaspath.utils.Format;

public class KmlFeatureView extends LinearLayout implements IFeatureView
{

    MapActivity activity ;
    FeatureViewKmlBinding binding;
    BottomSheetBehavior behavior;
    int navigationHeight = 0 ;

    public KmlFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated within a MapActivity, or this cast throws.
        activity = (MapActivity) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewKmlBinding.inflate(inflater, this, true);

        ViewCompat.setOnApplyWindowInsetsListener(this, (view, windowInsets) -> {
            navigationHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            config();
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public void update(KmlFeatureResult q) {

        // A null result leaves the previous contents in place.
        if(q == null)return;


        if ( q.distance != null ) {
            binding.qrDistance.setVisibility(VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), q.distance.floatValue()));
        }
        else
            binding.qrDistance.setVisibility(GONE);


        // Uses a generic title when the feature has no name; the share and navigate buttons still
        // pass the raw name.
        if(TextUtils.isEmpty(q.feature.mName))
            binding.qrTitle.setText(R.string.unknown_feature);
        else
            binding.qrTitle.setText(q.feature.mName);

        // The subtitle is the name of the overlay entry that contains the feature.
        binding.qrSubTitle.setText(q.container.name);

        // These listeners capture q, so each update rebinds them to the latest result.
        binding.poiShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onSharePOI(q.getCoords(), q.feature.mName, null);
            }
        });

        binding.poiNavigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onNavigateTo(q.getCoords(), q.feature.mName);
            }
        });
    }

    private void updateMap(int mainViewHeight, boolean animated) {
        int w = binding.getRoot().getWidth();
        Rect viewport = new Rect(0, 0, w, mainViewHeight);
    }



    public void config() {

        // from(this) needs this view to be a CoordinatorLayout child whose layout params carry a
        // BottomSheetBehavior, and throws IllegalArgumentException otherwise.
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);



        // Runs after every layout pass, so the peek height follows the actions row. If its bottom
        // sits at 300 px, the collapsed sheet shows 300 px, including the navigation padding. A
        // bottom of 0 means it is not laid out yet and is skipped.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int bottom = binding.poiActions.getBottom() ;
                if( bottom > 0 && behavior.getPeekHeight() != bottom)
                    behavior.setPeekHeight(bottom);
            }
        });

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // React to state change
                switch(newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        updateMap(bottomSheet.getTop(), true);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // Clears the activity's current feature only if it still points at this
                        // view, so hiding this sheet after another feature view became current
                        // leaves that one open.
                        if(activity.currentFeature == KmlFeatureView.this)
                            activity.hideCurrentFeatureView();
                        break;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

    }


    @Override
    public void show(SpatialQueryResult info) {
        KmlFeatureResult r = (KmlFeatureResult)info;
        update( r );
        // Fetched again so that show works even if config has not run yet.
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void hide() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


}
