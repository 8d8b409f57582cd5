/*
 * Round color swatch that always measures 80dp tall and draws a filled circle of radius 30dp in
 * the current color, with a white 10dp ring drawn on top of it at the center. setColor stores the
 * color and redraws.
 */
package com.milera.huawo.module.drawingdoodle;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixtenor.acommon.util.DimenUtil;

public class DrawingDoodleActionColorView extends View {

    private int mDP80;
    private int mDP30;
    private int mDP10;

    {
        // Dimensions are converted to pixels once per instance; instance initializers run before
        // each constructor body.
        mDP80 = DimenUtil.dp2px(80);
        mDP30 = DimenUtil.dp2px(30);
        mDP10 = DimenUtil.dp2px(10);
    }

    private Paint mPaint;

    {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(DimenUtil.dp2px(2));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public DrawingDoodleActionColorView(Context context) {
        super(context);
    }

    public DrawingDoodleActionColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingDoodleActionColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawingDoodleActionColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 80dp whatever the parent asks for; width still follows the
        // parent's spec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDP80, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // 圆心：分别表示圆心坐标和半径
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        // Alpha is forced to 255 after setColor, so the swatch is always opaque: the default color
        // 0 draws as opaque black.
        mPaint.setAlpha(255);
        canvas.drawCircle(centerX, centerY, mDP30, mPaint);

        // The inner ring uses the 2dp stroke width set in the initializer.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, mDP10, mPaint);
    }


    /**
     * 当前的颜色设置
     */
    private int mColor;

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }
}
