package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing pad. Finger strokes go into a white bitmap, which a render thread copies onto the
 * surface, scaled by the scale factor. The bitmap is the view's size divided by that factor, so at
 * a pivot of 0,0 it fills the view. A bitmap given to drawBitmap lies under the strokes; undo takes
 * back the strokes one by one, down to that bitmap. The thread runs between resume() and pause().
 */
public class SurfaceCanvasView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnDrawListener {
        /**
         * Called when a stroke is finished or undone.
         */
        void onCanvasUpdated();
    }

    private static class Stroke {
        Path path = new Path();
        Paint paint;

        Stroke(Paint paint) {
            this.paint = new Paint(paint);
        }
    }

    private final Object mLock = new Object();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mOpacity = 255;
    private float mScaleFactor = 1f;
    private Matrix mMatrix = new Matrix();
    private Matrix mInverse = new Matrix();

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Bitmap mGround;
    private List<Stroke> mStrokes = new ArrayList<>();
    private Stroke mCurrentStroke;
    private float mLastX;
    private float mLastY;

    private List<OnTouchListener> mTouchListeners = new ArrayList<>();
    private OnDrawListener mOnDrawListener;

    private boolean mSurfaceReady;
    private boolean mDirty;
    private Thread mRenderThread;

    public SurfaceCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
    }

    /**
     * The colour of the next strokes; the opacity set apart is kept.
     */
    public void setPaintStrokeColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(mOpacity);
    }

    /**
     * The opacity of the next strokes, 0 to 255.
     */
    public void setOpacity(int opacity) {
        mOpacity = opacity;
        mPaint.setAlpha(opacity);
    }

    /**
     * Shows the bitmap scaled by factor around the pivot. A stroke width of w then shows
     * w * factor pixels wide.
     */
    public void setScaleFactor(float factor, int pivotX, int pivotY) {
        synchronized (mLock) {
            mScaleFactor = factor;
            mMatrix.setScale(factor, factor, pivotX, pivotY);
            mMatrix.invert(mInverse);
            mDirty = true;
            mLock.notifyAll();
        }
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void addOnTouchListener(OnTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    /**
     * Lays the bitmap, stretched to the canvas, under the strokes. It counts as drawn.
     */
    public void drawBitmap(Bitmap bitmap) {
        synchronized (mLock) {
            mGround = bitmap;
            redraw();
        }
    }

    /**
     * A copy of the drawing, white where nothing is drawn; null before the view has a size.
     */
    public Bitmap getBitmap() {
        synchronized (mLock) {
            return mBitmap == null ? null : mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    public boolean isSomethingDrawn() {
        synchronized (mLock) {
            return mGround != null || !mStrokes.isEmpty();
        }
    }

    /**
     * Takes back the last finished stroke, if there is one.
     */
    public void undo() {
        synchronized (mLock) {
            if (mStrokes.isEmpty()) {
                return;
            }
            mStrokes.remove(mStrokes.size() - 1);
            redraw();
        }
        if (mOnDrawListener != null) {
            mOnDrawListener.onCanvasUpdated();
        }
    }

    /**
     * Starts the render thread; the activity calls it from onResume.
     */
    public void resume() {
        synchronized (mLock) {
            if (mRenderThread != null) {
                return;
            }
            mDirty = true;
            mRenderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            }, "SurfaceCanvasView");
        }
        mRenderThread.start();
    }

    /**
     * Stops the render thread and waits for it; the activity calls it from onPause.
     */
    public void pause() {
        Thread thread;
        synchronized (mLock) {
            thread = mRenderThread;
            mRenderThread = null;
            mLock.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        for (OnTouchListener listener : mTouchListeners) {
            consumed |= listener.onTouch(this, event);
        }
        if (consumed) {
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        boolean finished = false;
        synchronized (mLock) {
            if (mCanvas == null) {
                return false;
            }
            mInverse.mapPoints(point);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurrentStroke = new Stroke(mPaint);
                    mCurrentStroke.path.moveTo(point[0], point[1]);
                    // A tap alone leaves a dot.
                    mCurrentStroke.path.lineTo(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurrentStroke == null) {
                        return true;
                    }
                    // Through the midpoints, so the line bends smoothly at each touch point.
                    mCurrentStroke.path.quadTo(mLastX, mLastY, (point[0] + mLastX) / 2, (point[1] + mLastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mCurrentStroke == null) {
                        return true;
                    }
                    mCurrentStroke.path.lineTo(point[0], point[1]);
                    mStrokes.add(mCurrentStroke);
                    mCanvas.drawPath(mCurrentStroke.path, mCurrentStroke.paint);
                    mCurrentStroke = null;
                    finished = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mCurrentStroke = null;
                    break;
                default:
                    return true;
            }
            mLastX = point[0];
            mLastY = point[1];
            mDirty = true;
            mLock.notifyAll();
        }
        if (finished && mOnDrawListener != null) {
            mOnDrawListener.onCanvasUpdated();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (mLock) {
            if (mBitmap != null || w == 0 || h == 0) {
                return;
            }
            mBitmap = Bitmap.createBitmap((int) Math.ceil(w / mScaleFactor), (int) Math.ceil(h / mScaleFactor), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            redraw();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mSurfaceReady = true;
            mDirty = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (mLock) {
            mDirty = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The render thread draws only while holding the lock, so it is off the surface once
        // this returns.
        synchronized (mLock) {
            mSurfaceReady = false;
        }
    }

    /**
     * Paints the bitmap again from the ground and the finished strokes. Called with the lock held.
     */
    private void redraw() {
        if (mCanvas == null) {
            return;
        }
        mCanvas.drawColor(Color.WHITE);
        if (mGround != null) {
            mCanvas.drawBitmap(mGround, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
        }
        for (Stroke stroke : mStrokes) {
            mCanvas.drawPath(stroke.path, stroke.paint);
        }
        mDirty = true;
        mLock.notifyAll();
    }

    /**
     * The render thread: waits until something changed, then copies the bitmap and the stroke in
     * progress onto the surface.
     */
    private void render() {
        Thread self = Thread.currentThread();
        synchronized (mLock) {
            while (mRenderThread == self) {
                if (!mDirty || !mSurfaceReady || mBitmap == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                mDirty = false;
                Canvas canvas = getHolder().lockCanvas();
                if (canvas == null) {
                    continue;
                }
                try {
                    canvas.drawColor(Color.WHITE);
                    canvas.concat(mMatrix);
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                    if (mCurrentStroke != null) {
                        canvas.drawPath(mCurrentStroke.path, mCurrentStroke.paint);
                    }
                } finally {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
