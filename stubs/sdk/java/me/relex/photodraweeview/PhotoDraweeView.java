// Stand-in for the PhotoDraweeView library's PhotoDraweeView (me.relex.photodraweeview): Fresco's
// SimpleDraweeView that zooms (pinch) and pans (drag) its image once the image size is known, and
// reports single taps. Replaces the PhotoDraweeView library, which is not served.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private boolean mEnableDraweeMatrix = true;
    private OnViewTapListener mOnViewTapListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mEnableDraweeMatrix && mScale > 1f) {
                    mMatrix.postTranslate(-dx, -dy);
                    clampTranslation();
                    invalidate();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mEnableDraweeMatrix) {
                    return false;
                }
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                clampTranslation();
                invalidate();
                return true;
            }
        });
    }

    /**
     * While disabled (e.g. before the image size is known) the image is shown unzoomed.
     */
    public void setEnableDraweeMatrix(boolean enable) {
        mEnableDraweeMatrix = enable;
        invalidate();
    }

    /**
     * A new image of the given size: zoom starts again from the fitted image.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mMatrix.reset();
        mScale = 1f;
        invalidate();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // a zoomed image keeps the drag; otherwise a pager around it may take it
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mEnableDraweeMatrix) {
            int saveCount = canvas.save();
            canvas.concat(mMatrix);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    // keeps the zoomed image over the whole view
    private void clampTranslation() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        float minX = getWidth() * (1f - mScale);
        float minY = getHeight() * (1f - mScale);
        values[Matrix.MTRANS_X] = Math.min(0f, Math.max(minX, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.min(0f, Math.max(minY, values[Matrix.MTRANS_Y]));
        mMatrix.setValues(values);
    }
}
