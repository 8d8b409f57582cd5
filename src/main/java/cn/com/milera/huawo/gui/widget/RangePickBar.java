package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider made of plain views: a dot dragged along a bar. Y is the dot's distance from
 * the top of the bar, 0 to getMaxY(), and the picked range is Y / getMaxY(), 0 to 1. While the
 * user picks, the sample view is shown; it stays up until stopPicking.
 */
public class RangePickBar {

    public interface OnRangePickedListener {
        void onRangePicked(float range);
    }

    private View mDot;
    private View mBar;
    private View mSampleView;
    private OnRangePickedListener mListener;
    private float mRange;

    public RangePickBar(Context context, View dot, View bar, View sampleView) {
        mDot = dot;
        mBar = bar;
        mSampleView = sampleView;
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pick(event.getRawY());
                return true;
            }
        };
        mDot.setOnTouchListener(touchListener);
        mBar.setOnTouchListener(touchListener);
        // The dot is placed from the range again whenever the bar or the dot is laid out, so a Y
        // set before the first layout still lands where it should.
        View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeDot();
            }
        };
        mBar.addOnLayoutChangeListener(layoutListener);
        mDot.addOnLayoutChangeListener(layoutListener);
    }

    public void setOnRangePickListener(OnRangePickedListener listener) {
        mListener = listener;
    }

    /**
     * How far the dot can move: the bar's height less the dot's, 0 before the views are laid out.
     */
    public float getMaxY() {
        return Math.max(0, mBar.getHeight() - mDot.getHeight());
    }

    /**
     * Moves the dot without telling the listener. A Y at or past getMaxY() is the full range.
     */
    public void setCurrentY(float y) {
        float maxY = getMaxY();
        mRange = y >= maxY ? 1f : Math.max(0f, y / maxY);
        placeDot();
    }

    /**
     * Ends picking and hides the sample view.
     */
    public void stopPicking() {
        stopPickingWithoutDisappearDot();
        mSampleView.setVisibility(View.GONE);
    }

    /**
     * Ends picking but leaves the sample view up, for when another bar takes over.
     */
    public void stopPickingWithoutDisappearDot() {
        mDot.setSelected(false);
    }

    private void pick(float rawY) {
        int[] barLocation = new int[2];
        mBar.getLocationOnScreen(barLocation);
        setCurrentY(rawY - barLocation[1] - mDot.getHeight() / 2f);
        mDot.setSelected(true);
        mSampleView.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onRangePicked(mRange);
        }
    }

    private void placeDot() {
        // The dot is a sibling of the bar, so it is moved relative to the bar's top.
        mDot.setY(mBar.getY() + mRange * getMaxY());
    }
}
