/*
 * Implements a two-page colour palette panel. onFinishInflate connects a ViewPager, fed by
 * DataAdapter, to a TabLayout. Each page is a ColorPageView that lays out ten ColorView circles in
 * a five-by-two grid. Tapping a circle passes its stored colour to OnColorSelectedListener and
 * then hides the panel, while tapping the panel outside the circles only hides it. show and hide
 * switch visibility and report each change through OnColorPickVisibleChangedListener.
 */
package com.milera.huawo.module.drawingdoodle;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.util.ViewUtil;

public class ColorPickView extends FrameLayout {

    /**
     * Both listeners may stay null; every call site checks before invoking them.
     */
    private OnColorPickVisibleChangedListener mOnColorPickVisibleChangedListener;
    private OnColorSelectedListener mOnColorSelectedListener;

    private DataAdapter mDataAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Each page array must hold at least ten entries, because ColorPageView reads indices 0 to 9.
     * Every value has a zero alpha byte, and ColorView forces alpha to 255 when drawing. So
     * 0x00ffd200 paints as 0xffffd200, and Color.TRANSPARENT paints as opaque black.
     */
    private final int[] mColorsPage1 = new int[]{
            Color.TRANSPARENT,
            0x00ffffff,
            0x00999999,
            0x00ffd200,
            0x00fffb1a,
            0x00b66f47,
            0x00ffc8a8,
            0x00f0d881,
            0x00d92f2f,
            0x00ffe0e0,
    };

    private final int[] mColorsPage2 = new int[]{
            0x00ff4c62,
            0x00e645b5,
            0x00ba4dff,
            0x00175fe6,
            0x0018e0f2,
            0x003d933d,
            0x007cff81,
            0x0029ccb6,
            0x004e51a0,
            0x00b365a3,
    };

    /**
     * Height in pixels of one grid row; a page is two rows tall.
     */
    private final int mDP50 = DimenUtil.dp2px(50);

    public ColorPickView(Context context) {
        super(context);
        init();
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // A tap that no clickable child takes closes the panel, so the area around the circles
        // acts as a dismiss zone.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setOnColorPickVisibleChangedListener(OnColorPickVisibleChangedListener onColorPickVisibleChangedListener) {
        this.mOnColorPickVisibleChangedListener = onColorPickVisibleChangedListener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.mOnColorSelectedListener = onColorSelectedListener;
    }

    // 显示
    public void show() {
        // The listener is told on every call, even when the panel was already visible.
        setVisibility(VISIBLE);
        if (mOnColorPickVisibleChangedListener != null) {
            mOnColorPickVisibleChangedListener.onColorPickVisibleChanged(true);
        }
    }

    // 隐藏
    public void hide() {
        setVisibility(GONE);
        if (mOnColorPickVisibleChangedListener != null) {
            mOnColorPickVisibleChangedListener.onColorPickVisibleChanged(false);
        }
    }

    // 是否可见
    public boolean isShowing() {
        return this.getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        // The pager and tab layout come from inflated children, so this view must be inflated from
        // a layout holding both ids; until then these fields are null.
        super.onFinishInflate();

        mViewPager = (ViewPager) ViewUtil.findViewByID(this, R.id.color_view_pager);
        mDataAdapter = new DataAdapter();
        mViewPager.setAdapter(mDataAdapter);

        mTabLayout = (TabLayout) ViewUtil.findViewByID(this, R.id.color_tab_layout);
        // Runs after the adapter is set, so tabs are built for the adapter's two pages.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    // 颜色选定
    private void notifyColorSelect(int color) {
        // Selection is reported before hide, so the selection listener runs while the panel is
        // still visible and the visibility listener fires afterwards.
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(color);
        }
        hide();
    }

    private class DataAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 0 gets the second palette, and a new page is built each time
            // the pager asks for one.
            int[] colors = position == 0 ? mColorsPage1 : mColorsPage2;
            ColorPageView colorPageView = new ColorPageView(getContext(), colors);
            container.addView(colorPageView);
            return colorPageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class ColorPageView extends ViewGroup {

        public ColorPageView(Context context, int[] colors) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
            // Fixed at ten to match the ten cells in onLayout; a shorter colours array throws
            // ArrayIndexOutOfBoundsException here.
            final int count = 10;
            for (int i = 0; i < count; i++) {
                ColorPickView.ColorView colorView = new ColorPickView.ColorView(context, colors[i]);
                addView(colorView);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = this.getWidth();
            // The division truncates, so a width of 1083 px gives cells 216 px wide and leaves 3
            // px empty at the right edge.
            int singleWidth = (int) (width * 1.0f / 5);
            int singleHeight = mDP50;

            for (int i = 0; i < 5; i++) {
                getChildAt(i).layout(singleWidth * i, 0, singleWidth * (i + 1), singleHeight);
            }

            // Children 5 to 9 form the second row, placed one row height down.
            for (int i = 0; i < 5; i++) {
                int j = i + 5;
                getChildAt(j).layout(singleWidth * i, singleHeight, singleWidth * (i + 1), singleHeight * 2);
            }
        }

    }

    private class ColorView extends View {

        private Paint mPaint;
        private int mColor;
        private int mDP1 = DimenUtil.dp2px(1);

        public ColorView(Context context, int color) {
            super(context);
            mPaint = new Paint();
            mPaint.setDither(true);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(mDP1);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(color);
            // Applied after setColor, so the palette's zero alpha byte is replaced by full
            // opacity.
            mPaint.setAlpha(255);

            mColor = color;

            setBackgroundColor(Color.TRANSPARENT);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives mColor as stored, including its zero alpha byte.
                    notifyColorSelect(mColor);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int width = this.getWidth();
            int height = this.getHeight();
            float halfWidth = width * 1.0f / 2;
            float halfHeight = height * 1.0f / 2;
            // Colour, alpha and style are reset on each draw because the border pass below leaves
            // the paint grey and in stroke mode.
            mPaint.setColor(mColor);
            mPaint.setAlpha(255);
            mPaint.setStyle(Paint.Style.FILL);
            // Example: a 216 by 150 px cell gives half sizes 108 and 75, so the radius is 75 times
            // 0.8, which is 60 px.
            float radius = Math.min(halfWidth, halfHeight) * 0.8f;
            canvas.drawCircle(halfWidth, halfHeight, radius, mPaint);

            // 画一个灰色边框
            mPaint.setColor(0xff515151);
            // Uses the 1 dp stroke width set in the constructor and outlines the same circle as
            // the fill.
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(halfWidth, halfHeight, radius, mPaint);
        }

    }

    /**
     * Receives true from show and false from hide, including hides caused by a selection or a tap
     * outside the circles.
     */
    public interface OnColorPickVisibleChangedListener {
        void onColorPickVisibleChanged(boolean visible);
    }

    /**
     * Called with the tapped circle's raw palette value just before the panel hides.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
