/*
 * Draws the ic_marker_check drawable at a stored geographic point, placing the icon's bottom
 * centre on that point's pixel position.
 */
package com.misanix.hellaspath.overlays;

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

		/**
		 * Starts as the map centre at construction; setCenter replaces it for the next draw.
		 */
		GeoPoint mapCenter ;
		private Drawable centerIcon ;

		public SearchResultOverlay(MapView mapView) {

			centerIcon = ResourcesCompat.getDrawable(mapView.getResources(), R.drawable.ic_marker_check, null);
			mapCenter = (GeoPoint) mapView.getMapCenter();
		}

		@Override
		public void draw(final Canvas c, final Projection pj) {

			if (!isEnabled()) {
				return;
			}

			// draw marker icon anchored at the map center

			final Point rotatedPoint = new Point(); // mutable point for final position
			pj.toPixels(mapCenter, rotatedPoint);

			float   iw = centerIcon.getIntrinsicWidth();
			float   ih = centerIcon.getIntrinsicHeight();

			// Bounds are left, top, right, bottom from the intrinsic size: a 48 by 48 icon at
			// pixel (100, 200) gets (76, 152, 124, 200), so it sits above the point.
			centerIcon.setBounds(rotatedPoint.x - (int)(iw/2), rotatedPoint.y - (int)ih, rotatedPoint.x + (int)(iw/2), rotatedPoint.y);
			centerIcon.draw(c);

		}

		public void setCenter(GeoPoint center) {
			mapCenter = center;
		}


	}
