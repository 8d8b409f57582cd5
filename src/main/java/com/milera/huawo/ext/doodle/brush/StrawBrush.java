/*
 * Turns doodle gestures into single-point StrawDrawSteps at the touch position. A tap or a scroll
 * creates a new step at the latest event's coordinates and remembers it. A cancel returns that
 * remembered step instead of a new one, and other gesture kinds give null.
 */
package com.milera.huawo.ext.doodle.brush;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.drawstep.DrawStep;
import com.milera.huawo.ext.doodle.drawstep.StrawDrawStep;

public class StrawBrush extends EmptyBrush {

    /**
     * Null until the first tap or scroll, and never cleared here, so every later cancel returns
     * the same step.
     */
    private StrawDrawStep mLastDrawStep;

    @Nullable
    @Override
    protected DrawStep onCreateDrawStep(@NonNull DoodleView.GestureAction action) {
        StrawDrawStep drawStep = null;
        if (action instanceof DoodleView.CancelGestureAction) {
            // A cancel before any tap or scroll returns null.
            drawStep = mLastDrawStep;
        } else if (action instanceof DoodleView.SinglePointGestureAction) {
            DoodleView.SinglePointGestureAction single = (DoodleView.SinglePointGestureAction) action;
            drawStep = new StrawDrawStep();
            drawStep.toPoint(single.event.getX(), single.event.getY());

            mLastDrawStep = drawStep;
        } else if (action instanceof DoodleView.ScrollGestureAction) {
            DoodleView.ScrollGestureAction scroll = (DoodleView.ScrollGestureAction) action;
            drawStep = new StrawDrawStep();
            // Uses currentEvent, so during a drag each scroll gives a step at the finger's present
            // position.
            drawStep.toPoint(scroll.currentEvent.getX(), scroll.currentEvent.getY());

            mLastDrawStep = drawStep;
        }

        return drawStep;
    }

}
