/*
 * Turns two-finger touch input into incremental rotation angles for a RotationListener. The caller
 * feeds each MotionEvent to onTouch. The detector remembers the previous angle and finger
 * distance, and only starts reporting once a move looks like a twist rather than a pinch.
 */
package com.misanix.hellaspath.ui;

import android.view.MotionEvent;

public class RotationGestureDetector {

    public interface RotationListener {
        void onRotate(float angleDiff);
    }

    private boolean mEnabled = false ;
    protected float mRotation, mScale ;
    private RotationListener mListener;

    public RotationGestureDetector(RotationListener listener) {

        mListener = listener;
    }

    /**
     * Angle in degrees of the line between pointers 0 and 1, computed with atan2, so it lies
     * between -180 and 180.
     */
    private static float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Euclidean distance in pixels between the two pointers.
     */
    private static float scale(MotionEvent event) {

        double delta_x = event.getX(0) - event.getX(1) ;
        double delta_y = event.getY(0) - event.getY(1) ;

        return (float) Math.sqrt( delta_x * delta_x + delta_y * delta_y ) ;
    }

    public boolean onTouch(MotionEvent event) {

        boolean eventHandled = true ;

        // Any event with other than two pointers is reported as not handled.
        if ( event.getPointerCount() != 2 ) return false ;

        switch (event.getActionMasked()){

            case MotionEvent.ACTION_POINTER_DOWN:
                //has to be 2 points
                mRotation = rotation(event);
                mScale = scale(event);
                mEnabled = false;

                break;

            case MotionEvent.ACTION_MOVE:

                float rotation = rotation(event);
                float scale = scale(event);

                // Both deltas are measured against the previous move, since the baselines are
                // overwritten just below.
                float dr = rotation - mRotation ;

                float ds = scale / mScale ;

                mRotation = rotation ;
                mScale = scale ;

                if (mEnabled) { // after the initial diff
                    mListener.onRotate(dr);
                } else {
                    // Rotation locks in only when the finger distance changed by under 5% and the
                    // angle by more than 2.5 degrees. For example, 200 to 204 px (ratio 1.02) with
                    // 10° to 13.5° qualifies. Until then, returning false lets other handlers see
                    // the event.
                    mEnabled = ds < 1.05 && ds > 0.95 && Math.abs(dr) > 2.5 ;
                    eventHandled = false ;
                }



                break;

            case MotionEvent.ACTION_POINTER_UP:
                mEnabled = false;
                break;
            default:
                eventHandled = true ;
        }
        return eventHandled;
    }


    public void setEnabled(boolean enable) { mEnabled = enable ; }

    public boolean isEnabled() {
        return mEnabled;
    }
}
