package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round dot of one colour, as large as the view allows, with an optional ring around it. The
 * ring shows only while its radius and arc width are above 0.
 */
public class ColorDotView extends View {

    private Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFaceColor = Color.BLACK;
    private int mFaceAlpha = 255;
    private int mRingRadius;

    public ColorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.GRAY);
    }

    public void setRingRadius(int radius) {
        mRingRadius = radius;
        invalidate();
    }

    public void setRingArcWidth(float width) {
        mRingPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * The colour of the ring.
     */
    public void setCircleColor(int color) {
        mRingPaint.setColor(color);
        invalidate();
    }

    public void setFaceColor(int color) {
        mFaceColor = color;
        invalidate();
    }

    public int getFaceColor() {
        return mFaceColor;
    }

    /**
     * The opacity of the dot, 0 to 255; the ring stays opaque. Unlike View.setAlpha(float) it
     * leaves the rest of the view alone.
     */
    public void setAlpha(int alpha) {
        mFaceAlpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mFacePaint.setColor(mFaceColor);
        mFacePaint.setAlpha(mFaceAlpha);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), mFacePaint);
        float arcWidth = mRingPaint.getStrokeWidth();
        if (mRingRadius > 0 && arcWidth > 0) {
            // The ring is drawn inside its radius, so a radius of half the view fits the view.
            canvas.drawCircle(cx, cy, mRingRadius - arcWidth / 2, mRingPaint);
        }
    }
}
