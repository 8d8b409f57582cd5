/*
 * A brush that never starts a step: createDrawStep returns null for every gesture action, so
 * nothing is drawn or recorded.
 */
package com.milera.huawo.ext.doodle.brush;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.drawstep.DrawStep;

/**
 * 不绘制任何内容的画笔
 */
public class EmptyBrush extends Brush {

    @Nullable
    @Override
    protected DrawStep onCreateDrawStep(@NonNull DoodleView.GestureAction action) {
        return null;
    }

}
