package com.milera.huawo.ext.doodle.brush;

/**
 * Eraser whose color and alpha stay fixed at construction. Only size can be changed by cloning.
 */
public class EraserBrush extends PencilBrush {

    public EraserBrush(int color, float size, int alpha) {
        super(color, size, alpha);
    }

    // the eraser keeps its own color
    @Override
    public Brush cloneWithColor(int color) {
        return new EraserBrush(this.color, this.size, this.alpha);
    }

    @Override
    public Brush cloneWithSize(float size) {
        // Size is the one property an eraser clone takes from the caller.
        return new EraserBrush(this.color, size, this.alpha);
    }

    // the eraser keeps its own alpha
    @Override
    public Brush cloneWithAlpha(int alpha) {
        return new EraserBrush(this.color, this.size, this.alpha);
    }

}
