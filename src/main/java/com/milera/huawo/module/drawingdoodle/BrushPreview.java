package com.milera.huawo.module.drawingdoodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.milera.huawo.ext.doodle.brush.Brush;
import com.milera.huawo.ext.doodle.brush.PencilBrush;

/**
 * 画笔预览: a dot as big as a touch of the brush shows on the canvas, in its colour and alpha. A
 * brush that draws nothing (the straw) shows nothing.
 */
public class BrushPreview extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    public BrushPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param textureMatrix maps the doodle canvas onto the screen, so the dot has the size seen there
     */
    public void showBrush(Brush brush, Matrix textureMatrix) {
        if (brush instanceof PencilBrush) {
            PencilBrush pencilBrush = (PencilBrush) brush;
            mPaint.setColor(pencilBrush.color);
            mPaint.setAlpha(pencilBrush.alpha);
            mRadius = textureMatrix.mapRadius(pencilBrush.size / 2f);
        } else {
            mRadius = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius <= 0) {
            return;
        }
        float radius = Math.min(mRadius, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }

}
