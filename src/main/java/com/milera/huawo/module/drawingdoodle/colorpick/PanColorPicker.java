/*
 * A color picker built from three child views placed side by side: a vertical hue strip, a square
 * saturation and brightness area, and a confirm panel. A touch on the hue strip maps its height to
 * a hue from 360 down to 0 and passes it to the square through setHueValue. The square then
 * repaints its bitmap for that hue, reads the pixel under its indicator again, and tints the
 * confirm panel with it. The confirm button reports the square's current color to the listener.
 * The outer onLayout computes the shared vertical paddings before it lays out any child, and both
 * children read those paddings in their own onLayout.
 */
package com.milera.huawo.module.drawingdoodle.colorpick;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.DimenUtil;

/**
 * 带有色相，饱和度，亮度选择的颜色选择器
 */
public class PanColorPicker extends ViewGroup {

    /**
     * Recomputed on every outer layout so the middle square is centered vertically; the values set
     * in init only hold until the first layout.
     */
    private int mInnerTopPadding;// 居中绘制中心内容 top padding
    private int mInnerBottomPadding;// 居中绘制中心内容 bottom padding

    /**
     * One drawable instance serves as the indicator for both the hue strip and the square, so each
     * draw sets its bounds right before drawing it.
     */
    private Drawable mColorIndicator;// 颜色指示器

    private Hue mHue;
    private Saturation mSaturation;
    private ColorConfirm mColorConfirm;

    /**
     * mDP28 is both the hue strip width and the indicator size, mDP30 is the margin on each side
     * of the square, and mDP10 widens the square beyond half the view width.
     */
    private final int mDP10 = DimenUtil.dp2px(10);
    private final int mDP28 = DimenUtil.dp2px(28);
    private final int mDP30 = DimenUtil.dp2px(30);

    public PanColorPicker(Context context) {
        super(context);
        init();
    }

    public PanColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Views added here draw in this order; their positions come only from the explicit layout
     * calls in onLayout.
     */
    private void init() {
        mInnerTopPadding = mDP10;
        mInnerBottomPadding = mDP10;

        mColorIndicator = ContextCompat.getDrawable(getContext(), R.drawable.zcool_hw_ic_color_indicator);

        mHue = new Hue(getContext());
        mSaturation = new Saturation(getContext());
        mColorConfirm = new ColorConfirm(getContext());

        addView(mHue);
        addView(mSaturation);
        addView(mColorConfirm);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        final int height = getHeight();

        // ┌──────────┬──────────────────────────────────────┬────────────┐
        // │          │ mInnerTopPadding                     │            │
        // ├──────────┼──────────────────────────────────────┼────────────┤
        // │          │                                      │            │
        // │          │                                      │            │
        // │          │                                      │            │
        // │          │                                      │            │
        // │   Hue    │                Saturation            │   Ok       │
        // │          │                                      │            │
        // │          │                                      │            │
        // │          │                                      │            │
        // │          │                                      │            │
        // ├──────────┼──────────────────────────────────────┼────────────┤
        // │          │                                      │            │
        // └──────────┴──────────────────────────────────────┴────────────┘

        int centerSize = width / 2 + mDP10;
        // Example: width 600 and mDP10 of 20 give centerSize 320, and height 400 gives padding
        // (400 - 320) / 2 = 40. A view shorter than centerSize clamps the padding to 0, and the
        // square then becomes taller than it is wide.
        mInnerTopPadding = (height - centerSize) / 2;
        if (mInnerTopPadding < 0) {
            mInnerTopPadding = 0;
        }
        mInnerBottomPadding = mInnerTopPadding;

        // Hue is laid out before Saturation, so on the first pass Hue pushes a hue value while the
        // square has no bitmap yet. Saturation only stores that value and uses it when it builds
        // its bitmap during its own layout.
        mHue.layout(0, 0, mDP28, height);
        // The square view spans both side margins plus centerSize, so once the margins are removed
        // its drawable width equals centerSize.
        mSaturation.layout(mDP28, 0, mDP28 + mDP30 + centerSize + mDP30, height);
        // The confirm panel takes whatever width is left and shares the square's top and bottom
        // edges.
        mColorConfirm.layout(mDP28 + mDP30 + centerSize + mDP30, mInnerTopPadding, width, height - mInnerBottomPadding);
    }

    private CircleColorPicker.OnColorSelectedListener mOnColorSelectedListener;

    /**
     * Replaces any earlier listener; while it is null, pressing confirm only logs.
     */
    public void setOnColorSelectedListener(CircleColorPicker.OnColorSelectedListener onColorSelectedListener) {
        mOnColorSelectedListener = onColorSelectedListener;
    }

    public interface OnColorSelectedListener {
        /**
         * 选中了某个颜色
         */
        void onColorSelected(int color);
    }

    /**
     * Confirm panel. Its own background is the live preview color, and the button covers only its
     * bottom mDP50.
     */
    private class ColorConfirm extends ViewGroup {
        private static final String TAG = "ColorConfirm";

        private int mDP50 = DimenUtil.dp2px(50);

        private TextView mConfirmBtn;

        public ColorConfirm(Context context) {
            super(context);

            mConfirmBtn = new TextView(context);
            mConfirmBtn.setText("确定");
            mConfirmBtn.setTextColor(0xffffffff);
            mConfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mConfirmBtn.setTypeface(Typeface.DEFAULT_BOLD);
            mConfirmBtn.setGravity(Gravity.CENTER);
            mConfirmBtn.setBackgroundColor(0xfffc8622);

            mConfirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorConfirmed();
                }
            });

            addView(mConfirmBtn);

            // 拦截点击，避免传递到下层
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The incoming bounds are in parent coordinates, so they are rebased to local
            // coordinates: the button gets the full width and the lowest mDP50 pixels. A panel
            // shorter than mDP50 gives the button a negative top.
            int width = r - l;
            int height = b - t;

            l = 0;
            t = height - mDP50;
            r = width;
            b = height;

            // The button is measured with exact sizes so its text centers within the box it is
            // laid out into.
            mConfirmBtn.measure(
                    MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mDP50, MeasureSpec.EXACTLY)
            );
            mConfirmBtn.layout(l, t, r, b);
        }

        /**
         * Reports the color the square last sampled, not a value read again at click time.
         */
        private void onColorConfirmed() {
            CommonLog.d(TAG + " onColorConfirmed");
            if (mSaturation != null) {
                if (mOnColorSelectedListener != null) {
                    mOnColorSelectedListener.onColorSelected(mSaturation.getSelectColor());
                }
            }
        }
    }

    /**
     * Square that shows saturation across its width and brightness down its height for the current
     * hue. It also samples its own bitmap to get the selected color.
     */
    private class Saturation extends View {
        private static final String TAG = "Saturation";

        private Paint mCenterRectBitmapInitPaint;

        private Rect mCenterRect;
        private Rect mIndicatorRect;
        /**
         * Set only by updateSelectColor. It keeps its default of 0 until the first layout samples
         * the bitmap.
         */
        private int mSelectColor;

        /**
         * Raw touch position in view coordinates, kept unclamped. It is clamped into the square
         * only when the indicator is placed and when the pixel is read.
         */
        private float mIndicatorX;
        private float mIndicatorY;

        private Bitmap mCenterRectBitmap;
        private LinearGradient mBrightShader;
        /**
         * mHueValue is the hue requested last, and mCenterRectBitmapHueValue is the hue the bitmap
         * was painted with. Comparing the two lets a repaint be skipped.
         */
        private int mHueValue;

        private int mCenterRectBitmapHueValue;

        public Saturation(Context context) {
            super(context);

            init();
        }

        private void init() {
            mCenterRect = new Rect();
            mIndicatorRect = new Rect();

            mCenterRectBitmapInitPaint = new Paint();
            mCenterRectBitmapInitPaint.setDither(true);
            mCenterRectBitmapInitPaint.setAntiAlias(true);
            mCenterRectBitmapInitPaint.setStyle(Paint.Style.FILL);
            mCenterRectBitmapInitPaint.setAlpha(255);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // When the height minus the centerSize is odd, integer division makes the two sizes
            // differ by one pixel. That mismatch, or a view shorter than centerSize, only prints a
            // stack trace and layout goes on.
            int centerWidth = getWidth() - mDP30 - mDP30;
            int centerHeight = getHeight() - mInnerTopPadding - mInnerBottomPadding;
            if (centerWidth != centerHeight) {
                new RuntimeException("center size not equal width:" + centerWidth + ", height:" + centerHeight).printStackTrace();
            }

            mCenterRect.set(
                    mDP30,
                    mInnerTopPadding,
                    getWidth() - mDP30,
                    getHeight() - mInnerBottomPadding
            );

            final int centerRectWidth = mCenterRect.width();
            final int centerRectHeight = mCenterRect.height();

            // The bitmap is reused while the square keeps its size, so a relayout at the same size
            // costs at most one repaint.
            if (mCenterRectBitmap == null || mCenterRectBitmap.getWidth() != centerRectWidth || mCenterRectBitmap.getHeight() != centerRectHeight) {
                mCenterRectBitmap = createCenterRectBitmap(centerRectWidth, centerRectHeight);
                // The brightness gradient depends only on the area's height, so it is
                // rebuilt only together with the bitmap.
                mBrightShader = new LinearGradient(0, 0, 0
                        , centerRectHeight, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);

                // A new bitmap is blank even when the hue equals the cached one (both start at 0),
                // so the repaint is forced.
                repaintCenterRectBitmapWithColor(mCenterRectBitmap, mHueValue, true);
            } else {
                repaintCenterRectBitmapWithColor(mCenterRectBitmap, mHueValue, false);
            }

            updateIndicatorRect();
            updateSelectColor();
        }

        private Bitmap createCenterRectBitmap(int width, int height) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        private void repaintCenterRectBitmapWithColor(Bitmap bitmap, int hueValue, boolean force) {
            // 根据色相值重绘饱和度、亮度区域：左上角白色，右上角为原色，底部为黑色
            if (force || mCenterRectBitmapHueValue != hueValue) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();

                Canvas canvas = new Canvas(bitmap);

                // Full saturation and value, so the right edge shows the pure hue; hue 0 gives
                // opaque red.
                int color = Color.HSVToColor(new float[]{hueValue, 1.0f, 1f});
                LinearGradient saturationShaderRight = new LinearGradient(0, 0, width
                        , 0, 0xffffffff, color, Shader.TileMode.CLAMP);
                // MULTIPLY scales each channel of the horizontal white-to-hue gradient by the
                // vertical white-to-black gray. For red at half width and half height,
                // (255,128,128) times a gray of about 128 gives roughly (128,64,64).
                mCenterRectBitmapInitPaint.setShader(new ComposeShader(mBrightShader, saturationShaderRight, PorterDuff.Mode.MULTIPLY));

                canvas.drawRect(0, 0, width, height, mCenterRectBitmapInitPaint);
                mCenterRectBitmapHueValue = hueValue;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Before the first layout there is no bitmap; these guards print a stack trace and
            // skip drawing instead of throwing.
            if (mCenterRectBitmap == null) {
                new RuntimeException("center rect bitmap is null").printStackTrace();
                return;
            }

            if (mCenterRect.height() <= 0) {
                new RuntimeException("center rect height error").printStackTrace();
                return;
            }

            // 绘制中心选色区域 bitmap
            canvas.drawBitmap(mCenterRectBitmap, mCenterRect.left, mCenterRect.top, null);

            // 绘制颜色选择区域的颜色指示器
            if (mIndicatorRect.width() > 0 && mIndicatorRect.height() > 0) {
                mColorIndicator.setBounds(mIndicatorRect);
                mColorIndicator.draw(canvas);
            } else {
                new RuntimeException("indicator rect error").printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    touchSelect(event);
                    break;
            }
            return true;
        }

        private void touchSelect(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Points outside the view bounds are ignored, so the indicator stays at the last
            // inside position while a drag leaves the view.
            if (x < 0 || x > getWidth()) {
                return;
            }

            if (y < 0 || y > getHeight()) {
                return;
            }

            setTouchPoint(x, y);
        }

        private void setTouchPoint(float x, float y) {
            // A touch before the first layout is dropped, because there is neither an area to map
            // it into nor a bitmap to sample.
            if (mCenterRectBitmap == null) {
                return;
            }

            if (mCenterRect.height() <= 0) {
                return;
            }

            mIndicatorX = x;
            mIndicatorY = y;

            updateIndicatorRect();
            updateSelectColor();

            invalidate();
        }

        private void updateIndicatorRect() {
            updateIndicatorRect(mCenterRect, mIndicatorX, mIndicatorY);
        }

        /**
         * Clamps the center into the square, edges included, so the indicator can hang half its
         * size past the square. Example: an area from left 60 to right 380 and x 10 gives centerX
         * 60 and indicator bounds from 60 - mDP28/2 to 60 + mDP28/2.
         */
        private void updateIndicatorRect(Rect area, float x, float y) {
            int centerX = (int) x;
            int centerY = (int) y;

            if (centerX < area.left) {
                centerX = area.left;
            }

            if (centerX > area.right) {
                centerX = area.right;
            }

            if (centerY < area.top) {
                centerY = area.top;
            }

            if (centerY > area.bottom) {
                centerY = area.bottom;
            }

            int halfWidth = mDP28 / 2;
            mIndicatorRect.set(
                    centerX - halfWidth,
                    centerY - halfWidth,
                    centerX + halfWidth,
                    centerY + halfWidth
            );
        }

        private void updateSelectColor() {
            // Sampling again after each hue change keeps the preview tied to the indicator's
            // place, so the color changes while the indicator stays still.
            mSelectColor = findColor(mCenterRectBitmap, mCenterRect, mIndicatorX, mIndicatorY);
            CommonLog.d(TAG + " select color " + Integer.toHexString(mSelectColor));

            if (mColorConfirm != null) {
                // This tints the confirm panel's background, which shows above the button.
                mColorConfirm.setBackgroundColor(mSelectColor);
            }
        }

        /**
         * Converts view coordinates to bitmap coordinates and clamps them to [0, size - 1]; the
         * clamp covers the right and bottom edges, where area.right maps to width. Example: left
         * 60 and x 50 give areaX -10, which becomes 0.
         */
        private int findColor(@NonNull Bitmap colorBitmap, @NonNull Rect areaRect, float x, float y) {
            float areaX = x - areaRect.left;
            if (areaX < 0) {
                areaX = 0;
            }
            if (areaX >= colorBitmap.getWidth()) {
                areaX = colorBitmap.getWidth() - 1;
            }
            float areaY = y - areaRect.top;
            if (areaY < 0) {
                areaY = 0;
            }
            if (areaY >= colorBitmap.getHeight()) {
                areaY = colorBitmap.getHeight() - 1;
            }
            return colorBitmap.getPixel((int) areaX, (int) areaY);
        }

        /**
         * 获得选中的颜色值
         */
        public int getSelectColor() {
            return mSelectColor;
        }

        /**
         * The hue is stored first so a call before layout is not lost. The repaint and resampling
         * run only once a bitmap and a non-empty area exist.
         */
        public void setHueValue(int hueValue) {
            mHueValue = hueValue;
            if (mCenterRectBitmap == null) {
                return;
            }

            if (mCenterRect.width() <= 0 || mCenterRect.height() <= 0) {
                return;
            }

            repaintCenterRectBitmapWithColor(mCenterRectBitmap, mHueValue, false);
            updateIndicatorRect();
            updateSelectColor();
            // The redraw is posted for the next animation frame rather than requested right away.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Vertical hue strip. Its selected hue drives the square through setHueValue whenever the
     * strip is laid out or touched.
     */
    private class Hue extends View {
        private static final String TAG = "Hue";

        private Paint mCenterRectBitmapInitPaint;

        private Rect mCenterRect;
        private Rect mIndicatorRect;

        private float mScrollPoint;
        private Bitmap mCenterRectBitmap;
        private int[] mHueColors;// 缓存色相 360 到 0 的 361 个颜色值

        /**
         * Hue derived from the indicator position in the range 0 to 360; it is pushed to the
         * square rather than drawn from.
         */
        private int mSelectHueValue;

        public Hue(Context context) {
            super(context);

            init();
        }

        private void init() {
            mCenterRect = new Rect();
            mIndicatorRect = new Rect();

            mCenterRectBitmapInitPaint = new Paint();
            mCenterRectBitmapInitPaint.setDither(true);
            mCenterRectBitmapInitPaint.setAntiAlias(true);
            mCenterRectBitmapInitPaint.setStyle(Paint.Style.FILL);
            mCenterRectBitmapInitPaint.setAlpha(255);

            // 缓存色轮色相
            int size = 360 + 1;
            int[] hueColors = new int[size];
            // i walks down from 360 while j walks up from 0, so index 0 holds hue 360 and index
            // 360 holds hue 0. Both ends are red, and the gradient starts and ends on the same
            // color.
            for (int i = hueColors.length - 1, j = 0; i >= 0; i--, j++) {
                hueColors[j] = Color.HSVToColor(new float[]{i, 1.0f, 1f});
            }
            mHueColors = hueColors;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            mCenterRect.set(
                    0,
                    mInnerTopPadding,
                    getWidth(),
                    getHeight() - mInnerBottomPadding
            );

            final int centerRectWidth = mCenterRect.width();
            final int centerRectHeight = mCenterRect.height();

            // Unlike the square, the strip has nothing to repaint for a new hue, so the bitmap is
            // rebuilt only when its size changes.
            if (mCenterRectBitmap == null || mCenterRectBitmap.getWidth() != centerRectWidth || mCenterRectBitmap.getHeight() != centerRectHeight) {
                mCenterRectBitmap = createCenterRectBitmap(centerRectWidth, centerRectHeight);
            }

            updateIndicatorRect();
            updateSelectHueValue();
        }

        private Bitmap createCenterRectBitmap(int width, int height) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // 纵向线性渐变，自上而下色相从 360 递减到 0
            LinearGradient shader = new LinearGradient(0f, 0f, 0f, height, mHueColors, null, Shader.TileMode.CLAMP);
            mCenterRectBitmapInitPaint.setShader(shader);

            canvas.drawRect(0, 0, width, height, mCenterRectBitmapInitPaint);
            // The paint is cleared so the shader is not kept in it after the bitmap is painted.
            mCenterRectBitmapInitPaint.setShader(null);

            return bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            if (mCenterRectBitmap == null) {
                new RuntimeException("center rect bitmap is null").printStackTrace();
                return;
            }

            if (mCenterRect.height() <= 0) {
                new RuntimeException("center rect height error").printStackTrace();
                return;
            }

            // 绘制中心选色区域 bitmap
            canvas.drawBitmap(mCenterRectBitmap, mCenterRect.left, mCenterRect.top, null);

            // 绘制颜色选择区域的颜色指示器
            if (mIndicatorRect.width() > 0 && mIndicatorRect.height() > 0) {
                // Uses the same shared indicator drawable as the square; it is re-bounded here
                // because the square may have moved it last.
                mColorIndicator.setBounds(mIndicatorRect);
                mColorIndicator.draw(canvas);
            } else {
                new RuntimeException("indicator rect error").printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    touchSelect(event);
                    break;
            }
            return true;
        }

        private void touchSelect(MotionEvent event) {
            // Only the vertical position matters, so x is not checked and a drag that slides
            // sideways keeps tracking.
            float y = event.getY();

            if (y < 0 || y > getHeight()) {
                return;
            }

            setScrollPoint(y);
        }

        /**
         * Stores the raw y even above or below the colored band. The indicator is clamped, but
         * findHueValue returns 0 for such points.
         */
        public void setScrollPoint(float scrollPoint) {
            if (mCenterRectBitmap == null) {
                return;
            }

            if (mCenterRect.height() <= 0) {
                return;
            }

            mScrollPoint = scrollPoint;

            updateIndicatorRect();
            updateSelectHueValue();

            invalidate();
        }

        private void updateIndicatorRect() {
            updateIndicatorRect(mCenterRect, mScrollPoint);
        }

        private void updateIndicatorRect(Rect area, float y) {
            // The indicator is always centered horizontally; with the strip mDP28 wide, it spans
            // the full strip width.
            int centerX = getWidth() / 2;
            int centerY = (int) y;
            if (centerY < area.top) {
                centerY = area.top;
            }
            if (centerY > area.bottom) {
                centerY = area.bottom;
            }
            int halfWidth = mDP28 / 2;
            mIndicatorRect.set(
                    centerX - halfWidth,
                    centerY - halfWidth,
                    centerX + halfWidth,
                    centerY + halfWidth
            );
        }

        private void updateSelectHueValue() {
            // Pushes the hue to the square on every layout and touch, even when the value has not
            // changed; the square then skips the repaint through its cached hue.
            mSelectHueValue = findHueValue(mCenterRectBitmap, mCenterRect, mScrollPoint);
            CommonLog.d(TAG + " select hue value " + Integer.toHexString(mSelectHueValue));

            if (mSaturation != null) {
                mSaturation.setHueValue(mSelectHueValue);
            }
        }

        private int findHueValue(@NonNull Bitmap colorBitmap, @NonNull Rect areaRect, float scrollPoint) {
            // Before any touch mScrollPoint is 0, so a nonzero top padding makes areaY negative
            // and the first hue is 0.
            float areaY = scrollPoint - areaRect.top;
            // 超出色相区域时取 0
            if (areaY < 0 || areaY >= colorBitmap.getHeight()) {
                return 0;
            }

            // Maps the band top to 360 and lower points down toward 0. Example: height 320 and
            // areaY 80 give 360 - 1.125 × 80 = 270, and areaY 0 gives 360; the cast truncates any
            // fraction.
            int value = (int) (360f - 360f / colorBitmap.getHeight() * areaY);
            return value;
        }

        /**
         * 获得选中的色相值
         */
        public int getSelectHueValue() {
            return mSelectHueValue;
        }
    }

}
