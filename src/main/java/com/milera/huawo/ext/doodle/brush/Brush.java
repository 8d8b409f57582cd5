package com.milera.huawo.ext.doodle.brush;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.drawstep.DrawStep;

/**
 * 画笔. DoodleView asks the current brush for a new step whenever the step in progress takes no
 * more gesture actions.
 */
public abstract class Brush {

    /**
     * @return the step that starts with this action, or null when the action starts none
     */
    @Nullable
    protected abstract DrawStep onCreateDrawStep(@NonNull DoodleView.GestureAction action);

    @Nullable
    public final DrawStep createDrawStep(@NonNull DoodleView.GestureAction action) {
        return onCreateDrawStep(action);
    }

}
