/*
 * Turns rotation gestures into map rotation: onTouchEvent feeds every event to a
 * RotationGestureDetector, which reports angle changes to onRotate. Changes are summed in
 * currentAngle and applied to the DroidMapView at most once per 25 ms, so changes that arrive in
 * between are kept rather than lost.
 */
package com.misanix.hellaspath.overlays;

import android.view.MotionEvent;

import com.misanix.hellaspath.ui.DroidMapView;
import com.misanix.hellaspath.ui.RotationGestureDetector;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class RotationOverlay extends Overlay implements RotationGestureDetector.RotationListener {
	private final RotationGestureDetector rotationDetector;

	private DroidMapView mapView;

	long timeLastSet = 0;
	final long deltaTime = 25;
	float currentAngle = 0;

	public RotationOverlay(DroidMapView mapView) {
		this.mapView = mapView;
		rotationDetector = new RotationGestureDetector(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		rotationDetector.onTouch(e);
		return super.onTouchEvent(e, mapView);
	}

	@Override
	public void onRotate(float grad) {
		currentAngle += grad;
		long now = System.currentTimeMillis();
		if (now - deltaTime > timeLastSet) {
			timeLastSet = System.currentTimeMillis();
			mapView.setMapOrientation(mapView.getMapOrientation() + currentAngle);
			currentAngle = 0;
			// The listener gets the new total orientation, after the summed change has been added
			// and the sum reset.
			mapView.onRotationChanged(mapView.getMapOrientation());
		}
	}

	@Override
	public void onDetach(MapView mapView) {
		this.mapView = null;

	}

}
