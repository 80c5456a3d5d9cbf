/*
 * Draws one marker icon at a stored geographic point on an osmdroid map. The icon is scaled by
 * iconScale and placed with either its bottom centre or its centre on that point. Before drawing,
 * the canvas is turned by the negative of the map orientation around the point.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class SearchResultOverlay extends Overlay {

    private Drawable centerIcon;
    boolean anchorBottom = true;
    /**
     * Starts as the map centre at construction; setCenter replaces it.
     */
    GeoPoint mapCenter;
    float iconScale = 1.0f;
    int bottomPadding;

    public SearchResultOverlay(MapView mapView) {
       super();
        centerIcon = ResourcesCompat.getDrawable(mapView.getResources(), R.drawable.ic_marker_check, null);
        mapCenter = (GeoPoint) mapView.getMapCenter();
    }

    public void setAnchorBottom(boolean anchorBottom) {
        this.anchorBottom = anchorBottom;
    }

    public void setCenter(GeoPoint center) { mapCenter = center; }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (!isEnabled()) return;

        Point currentCenter = projection.toPixels(mapCenter, null);

        // Example: a 48×48 icon at scale 1.5 is drawn as 72×72.
        int w = Math.round(iconScale * centerIcon.getIntrinsicWidth() ) ;
        int h = Math.round(iconScale * centerIcon.getIntrinsicHeight());

        int top, left, right, bottom;

        // With w = h = 72 and the point at (100, 200), bottom anchoring gives bounds 64, 128, 136,
        // 200, and centre anchoring gives 64, 164, 136, 236. With an odd width such as 49, integer
        // halving yields bounds 48 wide.
        if ( anchorBottom ) {
            left = currentCenter.x - (w / 2);
            top = currentCenter.y - h;
            right = currentCenter.x + w / 2;
            bottom = currentCenter.y;
        } else {
            left = currentCenter.x - (w / 2);
            top = currentCenter.y - h / 2;
            right = currentCenter.x + w / 2;
            bottom = currentCenter.y + h / 2;
        }

        // Saving and restoring keeps the rotation from carrying over to whatever is drawn on this
        // canvas afterwards.
        canvas.save();


        float rotationDegrees = -projection.getOrientation();

        canvas.rotate(rotationDegrees,  currentCenter.x, currentCenter.y);

        centerIcon.setBounds(left, top, right, bottom);

        centerIcon.draw(canvas);

        canvas.restore(); // Restore saved canvas

    }

    /**
     * The new icon and scale take effect on the next draw.
     */
    public void setIconDrawable(Drawable icon, float scale) {
        centerIcon = icon;
        iconScale = scale;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

}
