/*
 * Draws one icon at its intrinsic size, centred on a stored geographic point; the point starts as
 * the map centre at construction and is replaced through setMapCenter, and nothing is drawn while
 * the overlay is disabled.
 */
package com.misanix.hellaspath.map.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class MapCenterOverlay extends Overlay {

    private Drawable centerIcon;
    GeoPoint mapCenter;
    private Paint bitmapPaint;


    public MapCenterOverlay(MapView view)
    {
        centerIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_map_center, null);

        // Only the centre at construction time is kept; the icon does not follow later panning
        // unless setMapCenter is called.
        mapCenter = (GeoPoint) view.getMapCenter();
    }

    public void setMapCenter(GeoPoint loc) {
        this.mapCenter = loc;
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if ( !isEnabled() ) return;

        Point pt = projection.toPixels(mapCenter, null);

        int wd = centerIcon.getIntrinsicWidth(), ht = centerIcon.getIntrinsicHeight();

        // Half the intrinsic size on each side puts the icon's middle on the point.
        centerIcon.setBounds(pt.x - wd/2, pt.y - ht/2, pt.x + wd/2, pt.y + ht/2);

        centerIcon.draw(canvas);
    }


}
