/*
 * Vertical slider container, 240dp tall, whose first child is an 80dp-tall handle that rests at
 * the bottom and is lifted by the progress while the user drags. A touch that starts in the bottom
 * 80dp band shows the track, maps the finger's y to a progress between 0 and 1, and keeps
 * following moves until up or cancel hides the track again. Progress changes notify
 * OnProgressChangedListener with a fromUser flag, and showing or hiding notifies
 * OnProgressVisibleChangedListener. While the track is hidden the handle sits at the bottom
 * whatever the progress; refresh requests both a new layout and a redraw after each change.
 */
package com.milera.huawo.module.drawingdoodle;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenor.acommon.util.DimenUtil;

public class DrawingDoodleActionView extends ViewGroup {

    private int mDP80;
    private int mDP240;
    private int mColorTop = Color.WHITE;
    private int mColorProgress = Color.BLACK;
    private int mProgressWidth;
    private Paint mProgressPaint;

    /**
     * 当前高度占比数值，[0-1]
     */
    private float mProgress = 0f;

    private OnProgressChangedListener mOnProgressChangedListener;

    {
        mDP80 = DimenUtil.dp2px(80);
        mDP240 = DimenUtil.dp2px(240);
        mProgressWidth = DimenUtil.dp2px(8);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setStyle(Paint.Style.FILL);

        setBackgroundColor(Color.TRANSPARENT);
    }

    public DrawingDoodleActionView(Context context) {
        super(context);
    }

    public DrawingDoodleActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingDoodleActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawingDoodleActionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mOnProgressChangedListener = onProgressChangedListener;
    }

    private OnProgressVisibleChangedListener mOnProgressVisibleChangedListener;

    public void setOnProgressVisibleChangedListener(OnProgressVisibleChangedListener onProgressVisibleChangedListener) {
        mOnProgressVisibleChangedListener = onProgressVisibleChangedListener;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * Stores the value as given with no clamping here; touch input always passes a value in [0,
     * 1], while public callers pass fromUser false.
     */
    private void setProgress(float progress, boolean fromUser) {
        mProgress = progress;
        refresh();
        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChanged(mProgress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child != null) {
            // The child is measured at exactly 80dp tall with the parent's width spec, matching
            // the handle band used in layout and in the touch checks.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mDP80, MeasureSpec.EXACTLY));
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDP240, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressShown) {
            View child = getChildAt(0);
            if (child != null) {
                // The track runs between the centers of the handle's top and bottom rest
                // positions, 40dp from each edge; the part above the handle is drawn white and the
                // part below it black, with round caps drawn as circles of half the track width.
                float offset = getOffset();

                float left = (getWidth() - mProgressWidth) / 2f;
                float right = left + mProgressWidth;
                float top = mDP80 / 2f;
                float bottom = getHeight() - mDP80 / 2f;

                mProgressPaint.setColor(mColorTop);
                // Skips the white bar once the offset reaches full travel, that is at progress 1.
                if (offset < getHeight() - mDP80) {
                    canvas.drawRect(left, top, right, bottom - offset, mProgressPaint);
                }
                canvas.drawCircle(left + mProgressWidth / 2f, top, mProgressWidth / 2f, mProgressPaint);

                mProgressPaint.setColor(mColorProgress);
                if (offset > 0f) {
                    canvas.drawRect(left, bottom - offset, right, bottom, mProgressPaint);
                }
                canvas.drawCircle(left + mProgressWidth / 2f, bottom, mProgressWidth / 2f, mProgressPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only an ACTION_DOWN in the bottom band is intercepted; returning true takes the gesture
        // away from the child, so the moves and the up that follow arrive in onTouchEvent.
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float y = ev.getY();
                int minDownY = getHeight() - mDP80;
                if (y > minDownY) {
                    showProgress();
                    updateProgressWithPoint(y);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        final int h = getHeight();
        final int minDownY = h - mDP80;

        float y = ev.getY();

        // Covers touches that reach this view directly, for example when the child does not
        // consume them: the same band check on down, then moves and release are handled only while
        // the track is shown.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (y > minDownY) {
                    showProgress();
                    updateProgressWithPoint(y);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mProgressShown) {
                    updateProgressWithPoint(y);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mProgressShown) {
                    hideProgress();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private float getOffset() {
        // Pixels the handle is lifted: full travel is height minus 80dp, so with 1px per dp and
        // height 240, progress 0.5 gives 160 * 0.5 = 80.
        return (getHeight() - mDP80) * mProgress;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            // The rest position is the bottom 80dp band; while the track is shown the rect moves
            // up by the truncated offset.
            Rect p = new Rect(0, getHeight() - mDP80, getWidth(), getHeight());
            if (mProgressShown) {
                int offset = (int) getOffset();
                p.offset(0, -offset);
            }
            child.layout(p.left, p.top, p.right, p.bottom);
        }
    }

    private void updateProgressWithPoint(float y) {
        // Maps y so the handle's center follows the finger. Example with 1px per dp and height
        // 240: y at or above 40 gives 1 and y at or below 200 gives 0; y = 120 gives (160 - 80) /
        // 160 = 0.5, an offset of 80, so the handle spans 80 to 160 with its center at 120.
        if (y <= mDP80 / 2f) {
            setProgress(1f, true);
            return;
        }

        if (y >= getHeight() - mDP80 / 2f) {
            setProgress(0f, true);
            return;
        }

        y = y - mDP80 / 2f;
        int progressHeight = getHeight() - mDP80;
        setProgress((progressHeight - y) / (float) progressHeight, true);
    }

    /**
     * Set only by touch, and read by layout, drawing and the move and release handling.
     */
    private boolean mProgressShown;

    public boolean isProgressShown() {
        return mProgressShown;
    }

    private void showProgress() {
        mProgressShown = true;
        refresh();
        if (mOnProgressVisibleChangedListener != null) {
            mOnProgressVisibleChangedListener.onProgressVisibleChanged(mProgressShown);
        }
    }

    private void hideProgress() {
        mProgressShown = false;
        refresh();
        if (mOnProgressVisibleChangedListener != null) {
            mOnProgressVisibleChangedListener.onProgressVisibleChanged(mProgressShown);
        }
    }

    private void refresh() {
        requestLayout();
        invalidate();
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(float newProgress, boolean fromUser);
    }

    public interface OnProgressVisibleChangedListener {
        void onProgressVisibleChanged(boolean visible);
    }
}
