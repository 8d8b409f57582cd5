/*
 * Color picker laid out as three rows of eight round swatches. Row one holds up to eight recently
 * used colors and fills unused slots with a light gray placeholder. Rows two and three hold a
 * fixed 16-color palette. Recent colors are stored without their alpha byte, newest first, and at
 * most ten are kept. Any add call rewrites row one. Tapping a swatch passes its current color to
 * the single registered listener.
 */
package com.milera.huawo.module.drawingdoodle.colorpick;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenor.acommon.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择器
 */
public class CircleColorPicker extends ViewGroup {

    /**
     * 1. 最近使用的颜色
     * 2. 颜色盘
     * 3. 推荐的默认颜色
     */

    private List<Integer> mRecentColors = new ArrayList<>(10);
    /**
     * Placeholder for empty recent slots, also used as the outline color of every swatch.
     */
    private final int mDefaultColor = 0xffe2e2e2;
    /**
     * Sixteen palette entries without an alpha byte; onDraw forces full opacity when painting
     * them.
     */
    private final int[] mCircleColors = new int[]{
            0x000000,
            0xffffff,
            0x999999,
            0xffd200,
            0xfffb1a,
            0xb66f47,
            0xffc8a8,
            0xd92f2f,
            0xffe0e0,
            0xff4c62,
            0xe645b5,
            0xba4dff,
            0x175fe6,
            0x18e0f2,
            0x3d933d,
            0x4e51a0
    };

    public CircleColorPicker(Context context) {
        super(context);
        init();
    }

    public CircleColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CircleColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Child order is fixed and onLayout depends on it. Indices 0 to 7 are the recent slots, and 8
     * to 23 are the palette.
     */
    private void init() {
        Context context = getContext();
        for (int i = 0; i < 8; i++) {
            addView(new ColorView(context, mDefaultColor));
        }
        for (int i = 0; i < 16; i++) {
            addView(new ColorView(context, mCircleColors[i]));
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        mOnColorSelectedListener = onColorSelectedListener;
    }

    private OnColorSelectedListener mOnColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mRowSpaceHeight = DimenUtil.dp2px(10);
    private final int mRowSplitLineHeight = DimenUtil.dp2px(10);

    /**
     * Example: with a width of 800, a height of 360 and dp2px(10) = 30, itemWidth is 100 and
     * itemHeight is (360 - 180 - 30) / 3 = 50. Row one then spans 30 to 80, row two 170 to 220,
     * and row three 280 to 330, leaving 30 at the bottom. The split-line band between rows one and
     * two is left empty. Widths are truncated, so a width of 801 leaves one pixel unused at the
     * right.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int itemWidth;
        int itemHeight;
        int left;
        int top;
        int right;
        int bottom;

        itemWidth = (int) (viewWidth / 8.0f);
        itemHeight = (int) ((viewHeight - (mRowSpaceHeight * (2 * 3)) - mRowSplitLineHeight) / 3.0f);
        // 第一行
        left = 0;
        top = mRowSpaceHeight;
        bottom = top + itemHeight;
        for (int i = 0; i < 8; i++) {
            right = left + itemWidth;
            getChildAt(i).layout(left, top, right, bottom);
            left += itemWidth;
        }

        // 第二行
        left = 0;
        top = mRowSpaceHeight + bottom + mRowSplitLineHeight + mRowSpaceHeight;
        bottom = top + itemHeight;
        for (int i = 8; i < 16; i++) {
            right = left + itemWidth;
            getChildAt(i).layout(left, top, right, bottom);
            left += itemWidth;
        }

        // 第三行
        left = 0;
        top = mRowSpaceHeight + bottom + mRowSpaceHeight;
        bottom = top + itemHeight;
        for (int i = 16; i < 24; i++) {
            right = left + itemWidth;
            getChildAt(i).layout(left, top, right, bottom);
            left += itemWidth;
        }
    }

    /**
     * 增加一个最近使用的颜色
     */
    public void addRecentColor(Integer color) {
        if (color == null) {
            return;
        }

        // Removing the alpha byte makes a color equal to its stored form, so a repeat is found and
        // moved to the front instead of being added twice. Because color is an Integer, remove
        // matches by value, not by index.
        color = color & 0xffffff;
        mRecentColors.remove(color);
        mRecentColors.add(0, color);

        updateRecentColors();
    }

    public void addRecentColors(List<Integer> colors) {
        if (colors == null || colors.size() <= 0) {
            return;
        }

        Integer color;
        // Walking the list backwards while inserting at index 0 keeps the input order. For [A, B,
        // C], the list ends as A, B, C followed by the older entries. Null entries are skipped.
        for (int i = colors.size() - 1; i >= 0; i--) {
            color = colors.get(i);
            if (color == null) {
                continue;
            }
            color = color & 0xffffff;
            mRecentColors.remove(color);
            mRecentColors.add(0, color);
        }

        updateRecentColors();
    }

    /**
     * Up to ten colors are kept, but only the first eight are shown. Slots with no color get
     * mDefaultColor.
     */
    private void updateRecentColors() {
        trimRecentColors();

        int recentColorsSize = mRecentColors.size();
        int color;
        for (int i = 0; i < 8; i++) {
            if (i < recentColorsSize) {
                color = mRecentColors.get(i);
            } else {
                color = mDefaultColor;
            }
            ((ColorView) getChildAt(i)).setColor(color);
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public ArrayList<Integer> getRecentColors() {
        return new ArrayList<>(mRecentColors);
    }

    /**
     * Keeps the ten newest entries, which sit at the front of the list.
     */
    private void trimRecentColors() {
        int size = mRecentColors.size();
        if (size > 10) {
            List<Integer> trimList = new ArrayList<>(10 * 2);
            for (int i = 0; i < 10; i++) {
                trimList.add(mRecentColors.get(i));
            }
            mRecentColors = trimList;
        }
    }

    private class ColorView extends View {

        private Paint mPaint = new Paint();
        private int mColor;

        public ColorView(Context context, int color) {
            super(context);

            mPaint.setDither(true);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(1.0f);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(color);
            mPaint.setAlpha(255);

            mColor = color;

            setBackgroundColor(Color.TRANSPARENT);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyColorSelect(mColor);
                }
            });
        }

        /**
         * Only the stored color changes here; onDraw copies it into the paint on the next frame.
         */
        public void setColor(int color) {
            mColor = color;
            ViewCompat.postInvalidateOnAnimation(this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int w = getWidth();
            int h = getHeight();
            float xCenter = w / 2.0f;
            float yCenter = h / 2.0f;

            mPaint.setColor(mColor);
            mPaint.setAlpha(255);
            mPaint.setStyle(Paint.Style.FILL);
            // The fill is 86 percent of half the shorter side, and the same circle is then stroked
            // in mDefaultColor as an outline.
            float radius = Math.min(xCenter, yCenter) * 0.86f;
            canvas.drawCircle(xCenter, yCenter, radius, mPaint);

            mPaint.setColor(mDefaultColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(xCenter, yCenter, radius, mPaint);
        }
    }

    /**
     * Clicks are dropped when no listener is set. An unfilled recent slot reports mDefaultColor,
     * which keeps its alpha byte, unlike the other colors.
     */
    private void notifyColorSelect(int color) {
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(color);
        }
    }

}
