/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlPoint (osmbonuspack is not served):
 * a KML Point, drawn as an osmdroid Marker.
 */
package org.osmdroid.bonuspack.kml;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

class KmlPoint extends KmlGeometry {

    /**
     * The marker shows the style's icon, else the default style's, else osmdroid's own marker.
     */
    @Override
    Overlay buildOverlay(MapView map, Style style, Style defaultStyle, KmlPlacemark placemark, KmlDocument kmlDocument) {
        Marker marker = new Marker(map);
        marker.setPosition(mCoordinates.get(0));
        Bitmap icon = style.mIcon != null ? style.mIcon : defaultStyle.mIcon;
        if (icon != null) {
            Drawable drawable = new BitmapDrawable(map.getContext().getResources(), icon);
            // KML multiplies the icon by the IconStyle colour; white leaves it as drawn.
            if (style.mIconColor != Color.WHITE)
                drawable.setColorFilter(style.mIconColor, PorterDuff.Mode.MULTIPLY);
            marker.setIcon(drawable);
        }
        marker.setOnMarkerClickListener((m, mapView) -> kmlDocument.onFeatureClick(placemark));
        return marker;
    }
}
