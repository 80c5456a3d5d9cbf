/*
 * Passes each touch event on the map to a rotation gesture detector and applies the reported
 * rotation angles to the map's orientation. Angle deltas are summed and applied at most once per
 * 25 ms. After each application the view is told the new orientation.
 */
package com.misanix.hellaspath.map.overlays;

import android.view.MotionEvent;

import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.ui.RotationGestureDetector;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class RotationOverlay extends Overlay implements RotationGestureDetector.RotationListener  {

    private final RotationGestureDetector rotationDetector;
    private DroidMapView mapView;

    /**
     * Starting at zero lets the first rotation apply at once.
     */
    long timeLastSet = 0;
    final long deltaTime = 25;   // 40 fps

    float currentAngle = 0;

    public RotationOverlay(DroidMapView mapView) {
        super();

        this.mapView = mapView;

        rotationDetector = new RotationGestureDetector(this);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView){
        rotationDetector.onTouch(event);

        return super.onTouchEvent(event, mapView);
    }

    @Override
    public void onRotate(float angle) {
        currentAngle += angle;

        // Deltas that arrive within 25 ms of the last update stay summed in currentAngle until a
        // later call passes this check, then all of them are applied together.
        if ( System.currentTimeMillis() - deltaTime > timeLastSet ) {
            timeLastSet = System.currentTimeMillis();

            mapView.setMapOrientation(mapView.getMapOrientation()+currentAngle);
            currentAngle = 0;
            mapView.onRotationChanged(mapView.getMapOrientation());
        }
    }


    @Override
    public void onDetach(MapView mapView) {
        // Drops the map view reference when the overlay is detached.
        this.mapView = null;
    }
}
