/*
 * Records the position of the latest single-point or scroll gesture so callers can read it back
 * through getX and getY; any other gesture is left unhandled.
 */
package com.milera.huawo.ext.doodle.drawstep;

import android.support.annotation.NonNull;

import com.milera.huawo.ext.doodle.DoodleView;

public class StrawDrawStep extends EmptyDrawStep {

    private float mX;
    private float mY;

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * Returns true only for single-point and scroll gestures and moves the point to their event's
     * coordinates; any other gesture returns false and leaves the stored point unchanged.
     */
    @Override
    protected boolean onGestureAction(@NonNull DoodleView.GestureAction gestureAction) {
        if (gestureAction instanceof DoodleView.SinglePointGestureAction) {
            DoodleView.SinglePointGestureAction singlePointGestureAction
                    = (DoodleView.SinglePointGestureAction) gestureAction;
            toPoint(singlePointGestureAction.event.getX(), singlePointGestureAction.event.getY());
            return true;
        } else if (gestureAction instanceof DoodleView.ScrollGestureAction) {
            DoodleView.ScrollGestureAction scrollGestureAction
                    = (DoodleView.ScrollGestureAction) gestureAction;
            // For a scroll, only the current event's position is kept, not where the scroll
            // started.
            toPoint(scrollGestureAction.currentEvent.getX(), scrollGestureAction.currentEvent.getY());
            return true;
        }

        return false;
    }

    /**
     * Also callable directly to set the point without a gesture.
     */
    public void toPoint(float x, float y) {
        mX = x;
        mY = y;
    }
}
