package com.milera.huawo.ext.doodle.brush;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.drawstep.DrawStep;

import java.util.ArrayList;

/**
 * 铅笔. A touch down starts a stroke at that point; the stroke then follows the finger.
 */
public class PencilBrush extends Brush {

    /**
     * the colour's own alpha is not used, the alpha is kept in alpha
     */
    public final int color;
    /**
     * stroke width in canvas pixels
     */
    public final float size;
    /**
     * 0..255
     */
    public final int alpha;

    public PencilBrush(int color, float size, int alpha) {
        this.color = color;
        this.size = size;
        this.alpha = alpha;
    }

    public Brush cloneWithColor(int color) {
        return new PencilBrush(color, this.size, this.alpha);
    }

    public Brush cloneWithSize(float size) {
        return new PencilBrush(this.color, size, this.alpha);
    }

    public Brush cloneWithAlpha(int alpha) {
        return new PencilBrush(this.color, this.size, alpha);
    }

    @Nullable
    @Override
    protected DrawStep onCreateDrawStep(@NonNull DoodleView.GestureAction action) {
        if (!(action instanceof DoodleView.SinglePointGestureAction)) {
            return null;
        }
        DoodleView.SinglePointGestureAction single = (DoodleView.SinglePointGestureAction) action;
        ArrayList<Float> points = new ArrayList<>();
        points.add(single.event.getX());
        points.add(single.event.getY());
        return new DrawStep(this, points);
    }

    public DoodleData.BrushData toBrushData() {
        DoodleData.BrushData brushData = new DoodleData.BrushData();
        // the eraser is a pencil in the board's colour
        brushData.type = this instanceof EraserBrush ? DoodleData.BrushData.TYPE_ERASER : DoodleData.BrushData.TYPE_PENCIL;
        brushData.color = color;
        brushData.size = size;
        brushData.alpha = alpha;
        return brushData;
    }

    /**
     * @return null for a brush type that draws nothing
     */
    @Nullable
    public static PencilBrush fromBrushData(@Nullable DoodleData.BrushData brushData) {
        if (brushData == null) {
            return null;
        }
        int color = 0xff000000 | brushData.color;
        if (brushData.type == DoodleData.BrushData.TYPE_PENCIL) {
            return new PencilBrush(color, brushData.size, brushData.alpha);
        }
        if (brushData.type == DoodleData.BrushData.TYPE_ERASER) {
            return new EraserBrush(color, brushData.size, brushData.alpha);
        }
        return null;
    }

}
