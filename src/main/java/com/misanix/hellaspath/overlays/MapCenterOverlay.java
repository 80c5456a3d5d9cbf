/*
 * Draws a center-marker icon on an osmdroid map at a stored geographic point, centered on that
 * point's pixel position.
 */
package com.misanix.hellaspath.overlays;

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
    GeoPoint mapCenter ;

    private Paint bitmapPaint = null ;


    /**
     * The center is read only once here, so the icon stays at that point while the map moves,
     * until setMapCenter is called.
     */
    public MapCenterOverlay(MapView mapView) {

        // load the center icon
        centerIcon = ResourcesCompat.getDrawable(mapView.getResources(), R.drawable.ic_map_center, null);
        // get the map center
        mapCenter = (GeoPoint) mapView.getMapCenter();

    }

    @Override
    public void draw(Canvas c, Projection pj) {

        if ( isEnabled()) {
            Point coords = pj.toPixels(mapCenter, null);

            int iconWidth = centerIcon.getIntrinsicWidth();
            int iconHeight = centerIcon.getIntrinsicHeight();

            // Half-width and half-height offsets center the icon on the point; with odd sizes,
            // integer division loses one pixel.
            centerIcon.setBounds(coords.x - iconWidth / 2,
                    coords.y - iconHeight / 2 ,
                    coords.x + iconWidth / 2 ,
                    coords.y + iconHeight / 2 );
            centerIcon.draw(c);
        }
    }

    public void setMapCenter(GeoPoint mapCenter){
        this.mapCenter = mapCenter;
    }


}
