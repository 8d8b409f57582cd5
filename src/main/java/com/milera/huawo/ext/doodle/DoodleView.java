/*
 * A drawing view that keeps an ordered list of draw steps and bakes finished steps into a
 * transparent bitmap the size of the canvas. onDraw paints the background colour, that bitmap and
 * any unbaked steps, all through a matrix that fits the canvas into the view. Touches are mapped
 * back to canvas pixels and handed as gesture actions to the step in progress, or to the brush to
 * start a new one. load builds steps and a baked bitmap on a worker thread, then applies the
 * latest result on the UI thread. A version counter drops stale loads, and reads of the drawing
 * are queued until loading ends. undo moves steps onto a redo list that any new step clears.
 * showSegments limits drawing to a prefix of segments for a replay.
 */
package com.milera.huawo.ext.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.milera.huawo.ext.doodle.brush.Brush;
import com.milera.huawo.ext.doodle.brush.PencilBrush;
import com.milera.huawo.ext.doodle.drawstep.DrawStep;
import com.milera.huawo.ext.doodle.drawstep.EmptyDrawStep;
import com.milera.huawo.ext.doodle.drawstep.StrawDrawStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 画板. The drawing lives on a canvas (texture) of its own pixel size, shown centred and scaled to
 * fit the view; touches are mapped onto it and handed to the brush as gesture actions. Finished
 * steps are kept drawn in a transparent bitmap, the background colour is drawn under it.
 *
 * A child that implements LoadingView is shown while data loads; calls that read the drawing wait
 * until the loading has finished.
 */
public class DoodleView extends FrameLayout {

    private static final String TAG = "DoodleView";

    /**
     * Carries no data itself. DrawStep.dispatchGestureAction and Brush.createDrawStep choose by
     * subclass.
     */
    public static class GestureAction {
    }

    /**
     * The finger is up, or the gesture was cancelled.
     */
    public static class CancelGestureAction extends GestureAction {
    }

    /**
     * The finger is down; event is in canvas pixels.
     */
    public static class SinglePointGestureAction extends GestureAction {
        /**
         * A copy made in onTouchEvent and recycled right after dispatch returns, so receivers must
         * not keep it beyond the call.
         */
        public final MotionEvent event;

        public SinglePointGestureAction(MotionEvent event) {
            this.event = event;
        }
    }

    /**
     * The finger moves; currentEvent is in canvas pixels.
     */
    public static class ScrollGestureAction extends GestureAction {
        public final MotionEvent currentEvent;

        public ScrollGestureAction(MotionEvent currentEvent) {
            this.currentEvent = currentEvent;
        }
    }

    /**
     * The first direct child implementing this is found in onFinishInflate. Without one,
     * showLoading and hideLoading do nothing.
     */
    public interface LoadingView {
        void showLoading();

        boolean isLoading();

        void hideLoading();
    }

    /**
     * onStrawChanged fires on every gesture action while the current step is a StrawDrawStep.
     * onStrawFinished fires when the finger is lifted or the gesture is cancelled.
     */
    public interface StrawChangedListener {
        void onStrawFinished();

        /**
         * @param color the ARGB colour shown at the straw's point
         */
        void onStrawChanged(int color);
    }

    /**
     * Runs on the UI thread, at once or after the pending load has finished.
     */
    public interface ActionCallback {
        void onActionResult(boolean hasDrawContent);
    }

    public interface SaveDataActionCallback {
        void onDataSaved(@Nullable DoodleData data);
    }

    public interface SaveAsBitmapCallback {
        void onSavedAsBitmap(Bitmap withBackground, Bitmap withTransparentBackground);
    }

    /**
     * Steps in drawing order. The last one may be the step still in progress.
     */
    private final ArrayList<DrawStep> mDrawSteps = new ArrayList<>();
    // 撤销的步骤, 最后撤销的在最后
    private final ArrayList<DrawStep> mRedoSteps = new ArrayList<>();
    /**
     * The step receiving gesture actions, or null between gestures. It can be an EmptyDrawStep,
     * which is never added to mDrawSteps.
     */
    private DrawStep mCurrentDrawStep;
    private Brush mBrush;

    /**
     * Drawn under the bitmap and never into it, so the stroke bitmap stays transparent wherever
     * nothing is drawn.
     */
    private int mBackgroundColor = Color.WHITE;

    // the finished steps [0, mBakedSteps) drawn on a transparent canvas
    private Bitmap mStrokeBitmap;
    /**
     * Always 0 to mDrawSteps.size(). It is 0 while there is no bitmap.
     */
    private int mBakedSteps;
    // segments of the steps after mBakedSteps that onDraw shows
    private int mSegmentsLeft = Integer.MAX_VALUE;

    /**
     * Maps canvas pixels to view pixels. The inverse maps touches back onto the canvas.
     */
    private final Matrix mTextureMatrix = new Matrix();
    private final Matrix mInverseTextureMatrix = new Matrix();

    /**
     * Used on the UI thread by onDraw and baking. The worker in load draws with a fresh paint
     * instead.
     */
    private final Paint mStepPaint = newStepPaint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private LoadingView mLoadingView;
    /**
     * Each load call bumps this, and a result is applied only if no newer call came after it.
     */
    private int mLoadVersion;
    /**
     * True from load until its result is applied. Meanwhile touches pass through, reads are
     * queued, and onSizeChanged makes no empty bitmap.
     */
    private boolean mLoading;
    /**
     * Run in order, then cleared, when a load's result is applied.
     */
    private final List<Runnable> mActionsAfterLoading = new ArrayList<>();

    private StrawChangedListener mStrawChangedListener;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A FrameLayout skips onDraw by default. This turns it on.
        setWillNotDraw(false);
    }

    /**
     * Round caps and joins with stroke style. It is shared by every step drawn with it.
     */
    private static Paint newStepPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are checked, and the first match wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LoadingView) {
                mLoadingView = (LoadingView) child;
                break;
            }
        }
    }

    public void setStrawChangedListener(StrawChangedListener strawChangedListener) {
        mStrawChangedListener = strawChangedListener;
    }

    public void setCanvasBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public int getCanvasBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * A step in progress goes on with the brush it started with.
     */
    public void setBrush(Brush brush) {
        // Read only when a new step is created, so the current step is unaffected.
        mBrush = brush;
    }

    /**
     * @return a copy of the matrix from canvas pixels to view pixels
     */
    public Matrix getTextureMatrix() {
        // A copy, so callers cannot change the matrix the view draws with.
        return new Matrix(mTextureMatrix);
    }

    public void showLoading() {
        // A loading view already showing is left as is.
        if (mLoadingView != null && !mLoadingView.isLoading()) {
            mLoadingView.showLoading();
        }
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.hideLoading();
        }
    }

    /**
     * Replaces the drawing, in the background. null gives an empty canvas of the view's size and
     * keeps the background colour; data brings its own size and background colour.
     */
    public void load(@Nullable final DoodleData data) {
        // Captured so the posted result can tell whether a newer load superseded it.
        final int version = ++mLoadVersion;
        // Data supplies the size only when both its width and height are positive. For example,
        // data of 800 by 0 uses the view's size, which is 0 before layout.
        final int width = data != null && data.width > 0 && data.height > 0 ? data.width : getWidth();
        final int height = data != null && data.width > 0 && data.height > 0 ? data.height : getHeight();
        mLoading = true;
        showLoading();

        // Building steps and drawing the bitmap run off the UI thread. View fields are written
        // only in the posted block.
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DrawStep> drawSteps = new ArrayList<>();
                Bitmap bitmap = null;
                try {
                    if (data != null && data.drawStepDatas != null) {
                        // Steps that toDrawStep rejects are dropped, so the loaded list can be
                        // shorter than the data.
                        for (DoodleData.DrawStepData drawStepData : data.drawStepDatas) {
                            DrawStep drawStep = toDrawStep(drawStepData);
                            if (drawStep != null) {
                                drawSteps.add(drawStep);
                            }
                        }
                    }
                    // With no size yet, the bitmap stays null. setStrokeBitmap then makes one if
                    // the view has a size by the time the result is applied.
                    if (width > 0 && height > 0) {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        drawSteps(new Canvas(bitmap), newStepPaint(), drawSteps, Integer.MAX_VALUE);
                    }
                } catch (Throwable e) {
                    CommonLog.e(TAG + " load fail " + e);
                    drawSteps.clear();
                }

                final Bitmap f_bitmap = bitmap;
                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        // A superseded result is discarded whole. Its queued actions stay for the
                        // newer load.
                        if (version != mLoadVersion) {
                            return;
                        }
                        // The loaded steps replace the drawing. The redo list and the step in
                        // progress belong to the old drawing, so they are dropped.
                        mDrawSteps.clear();
                        mDrawSteps.addAll(drawSteps);
                        mRedoSteps.clear();
                        mCurrentDrawStep = null;
                        // Null data keeps the current background colour.
                        if (data != null) {
                            mBackgroundColor = data.backgroundColor;
                        }
                        // The bitmap already holds every loaded step, so setStrokeBitmap marks
                        // them all baked.
                        setStrokeBitmap(f_bitmap);
                        // Cleared before the queued actions run, so any action that calls
                        // runAfterLoading runs at once.
                        mLoading = false;
                        hideLoading();
                        onLoadFinished();

                        // Copying and clearing first lets an action queue more work, or start
                        // another load, without changing the list being iterated.
                        List<Runnable> actions = new ArrayList<>(mActionsAfterLoading);
                        mActionsAfterLoading.clear();
                        for (Runnable action : actions) {
                            action.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread once data given to load is shown.
     */
    protected void onLoadFinished() {
    }

    @Nullable
    private static DrawStep toDrawStep(@Nullable DoodleData.DrawStepData drawStepData) {
        // A step needs at least one x, y pair, which is two floats.
        if (drawStepData == null || drawStepData.points == null || drawStepData.points.size() < 2) {
            return null;
        }
        // A step is dropped when fromBrushData gives no brush.
        PencilBrush brush = PencilBrush.fromBrushData(drawStepData.brushData);
        if (brush == null) {
            return null;
        }
        // A copy, so the data's list is not changed. An odd count loses its trailing x: for
        // example, 5 floats become 4, which is two points.
        ArrayList<Float> points = new ArrayList<>(drawStepData.points);
        if (points.size() % 2 != 0) {
            points.remove(points.size() - 1);
        }
        return new DrawStep(brush, points);
    }

    /**
     * Draws the first segments of the steps.
     */
    private static void drawSteps(Canvas canvas, Paint paint, List<DrawStep> drawSteps, int segments) {
        // Each step gets the remaining segment budget, then its full count is subtracted. With
        // counts 3 and 4 and a budget of 5, the first step draws whole, the second gets 2, and the
        // loop stops.
        for (DrawStep drawStep : drawSteps) {
            if (segments <= 0) {
                break;
            }
            drawStep.draw(canvas, paint, segments);
            segments -= drawStep.getSegmentCount();
        }
    }

    /**
     * @param bitmap the canvas with all steps drawn; null makes an empty one of the view's size
     *               once the view has one
     */
    private void setStrokeBitmap(@Nullable Bitmap bitmap) {
        // The current steps are drawn into a new bitmap of the view's size. With no view size, the
        // bitmap stays null, and drawing and touches stay off until onSizeChanged.
        if (bitmap == null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawSteps(new Canvas(bitmap), mStepPaint, mDrawSteps, Integer.MAX_VALUE);
        }
        mStrokeBitmap = bitmap;
        // A non-null bitmap is taken to hold every step in mDrawSteps.
        mBakedSteps = bitmap != null ? mDrawSteps.size() : 0;
        // Any replay limit ends, and the whole drawing shows.
        mSegmentsLeft = Integer.MAX_VALUE;
        updateTextureMatrix();
        invalidate();
    }

    /**
     * Makes the canvas bitmap hold the steps [0, steps).
     */
    private void bakeSteps(int steps) {
        if (mStrokeBitmap == null) {
            return;
        }
        // Strokes cannot be removed from a bitmap, so fewer steps means wiping and redrawing from
        // the start. For example, baked 5 with a target of 3 erases, then draws steps 0 to 2.
        if (mBakedSteps > steps) {
            mStrokeBitmap.eraseColor(Color.TRANSPARENT);
            mBakedSteps = 0;
        }
        // Only steps past the baked ones are drawn, so growing costs just the new steps.
        if (mBakedSteps < steps) {
            drawSteps(new Canvas(mStrokeBitmap), mStepPaint, mDrawSteps.subList(mBakedSteps, steps), Integer.MAX_VALUE);
            mBakedSteps = steps;
        }
    }

    /**
     * Shows only the first segments of the drawing (a replay); a negative count shows all.
     */
    protected void showSegments(int segments) {
        if (segments < 0) {
            bakeSteps(mDrawSteps.size());
            mSegmentsLeft = Integer.MAX_VALUE;
        } else {
            // Counts the whole steps whose segments fit. With counts 3, 4 and 2 and segments 5,
            // step 0 fits (sum 3) but step 1 would make 7. So 1 step is baked, and onDraw draws 2
            // segments of step 1.
            int steps = 0;
            int sum = 0;
            while (steps < mDrawSteps.size() && sum + mDrawSteps.get(steps).getSegmentCount() <= segments) {
                sum += mDrawSteps.get(steps).getSegmentCount();
                steps++;
            }
            bakeSteps(steps);
            mSegmentsLeft = segments - sum;
        }
        invalidate();
    }

    /**
     * @return the replay length of the drawing
     */
    protected int getSegmentCount() {
        int count = 0;
        for (DrawStep drawStep : mDrawSteps) {
            count += drawStep.getSegmentCount();
        }
        return count;
    }

    /**
     * CENTER keeps the aspect ratio and centres the canvas. For example, a 1000 by 500 bitmap in a
     * 500 by 500 view gets scale 0.5 and sits 125 px down. Without a bitmap or a size, the matrix
     * is identity.
     */
    private void updateTextureMatrix() {
        mTextureMatrix.reset();
        if (mStrokeBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mTextureMatrix.setRectToRect(new RectF(0, 0, mStrokeBitmap.getWidth(), mStrokeBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mTextureMatrix.invert(mInverseTextureMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size creates an empty canvas. During a load the result brings its own bitmap,
        // and later sizes only refit the matrix, so the canvas keeps its pixel size.
        if (mStrokeBitmap == null && !mLoading) {
            setStrokeBitmap(null);
        } else {
            updateTextureMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStrokeBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(mTextureMatrix);
        // The clip keeps the background colour off the letterbox area outside the canvas.
        canvas.clipRect(0, 0, mStrokeBitmap.getWidth(), mStrokeBitmap.getHeight());
        canvas.drawColor(mBackgroundColor);
        canvas.drawBitmap(mStrokeBitmap, 0, 0, mBitmapPaint);
        // the step in progress, or the part of the replay not in the bitmap yet
        drawSteps(canvas, mStepPaint, mDrawSteps.subList(mBakedSteps, mDrawSteps.size()), mSegmentsLeft);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a brush or a canvas, or while loading, touches go to the default handling.
        if (mBrush == null || mStrokeBitmap == null || mLoading) {
            return super.onTouchEvent(event);
        }

        // The framework's event is left in view coordinates. The copy is moved into canvas pixels.
        MotionEvent canvasEvent = MotionEvent.obtain(event);
        canvasEvent.transform(mInverseTextureMatrix);
        // Other actions, such as extra pointers, dispatch nothing but are still consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dispatchGestureAction(new SinglePointGestureAction(canvasEvent));
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchGestureAction(new ScrollGestureAction(canvasEvent));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dispatchGestureAction(new CancelGestureAction());
                break;
        }
        canvasEvent.recycle();
        return true;
    }

    private void dispatchGestureAction(GestureAction action) {
        DrawStep previous = mCurrentDrawStep;
        DrawStep drawStep = previous;
        // The step in progress gets the action first. If there is none, or it declines, that step
        // is finished and the brush may start a new one from the same action.
        if (drawStep == null || !drawStep.dispatchGestureAction(action)) {
            finishCurrentDrawStep();
            drawStep = mBrush != null ? mBrush.createDrawStep(action) : null;
            // An EmptyDrawStep becomes current but is never recorded. A recorded step makes the
            // redo list stale, so it is cleared.
            if (drawStep != null && !(drawStep instanceof EmptyDrawStep)) {
                mDrawSteps.add(drawStep);
                mRedoSteps.clear();
            }
            mCurrentDrawStep = drawStep;
        }

        // The straw reports the colour under its point on every action it handles.
        if (drawStep instanceof StrawDrawStep) {
            StrawDrawStep strawDrawStep = (StrawDrawStep) drawStep;
            if (mStrawChangedListener != null) {
                mStrawChangedListener.onStrawChanged(getCanvasColor(strawDrawStep.getX(), strawDrawStep.getY()));
            }
        }

        if (action instanceof CancelGestureAction) {
            finishCurrentDrawStep();
            // The straw listener is told the straw finished if either the step that ended or the
            // new one was a straw.
            if ((previous instanceof StrawDrawStep || drawStep instanceof StrawDrawStep) && mStrawChangedListener != null) {
                mStrawChangedListener.onStrawFinished();
            }
        }
        invalidate();
    }

    private void finishCurrentDrawStep() {
        // Finishing bakes the step, moving it from per-frame drawing into the bitmap.
        if (mCurrentDrawStep != null) {
            mCurrentDrawStep = null;
            bakeSteps(mDrawSteps.size());
        }
    }

    /**
     * @return the colour of the background with the drawing over it at this canvas point
     */
    private int getCanvasColor(float x, float y) {
        // The point is truncated and clamped into the bitmap. For example, -0.5 becomes 0, and
        // 1000.7 on a width of 1000 becomes 999.
        int px = Math.max(0, Math.min(mStrokeBitmap.getWidth() - 1, (int) x));
        int py = Math.max(0, Math.min(mStrokeBitmap.getHeight() - 1, (int) y));
        int top = mStrokeBitmap.getPixel(px, py);
        int bottom = mBackgroundColor;

        // source over
        float topAlpha = Color.alpha(top) / 255f;
        float bottomAlpha = Color.alpha(bottom) / 255f * (1 - topAlpha);
        float alpha = topAlpha + bottomAlpha;
        // Both fully transparent. The check avoids dividing by zero.
        if (alpha <= 0) {
            return Color.TRANSPARENT;
        }
        return Color.argb(Math.round(alpha * 255),
                Math.round((Color.red(top) * topAlpha + Color.red(bottom) * bottomAlpha) / alpha),
                Math.round((Color.green(top) * topAlpha + Color.green(bottom) * bottomAlpha) / alpha),
                Math.round((Color.blue(top) * topAlpha + Color.blue(bottom) * bottomAlpha) / alpha));
    }

    /**
     * Takes back the last step.
     */
    public void undo() {
        if (mDrawSteps.isEmpty()) {
            return;
        }
        DrawStep drawStep = mDrawSteps.remove(mDrawSteps.size() - 1);
        // Undoing the step in progress detaches it, so the next action starts a new step.
        if (drawStep == mCurrentDrawStep) {
            mCurrentDrawStep = null;
        }
        mRedoSteps.add(drawStep);
        // Re-bakes only if the removed step was in the bitmap. With 4 of 4 baked, undo erases and
        // redraws 3. With 3 baked and a fourth in progress, nothing is redrawn.
        bakeSteps(Math.min(mBakedSteps, mDrawSteps.size()));
        invalidate();
    }

    /**
     * Must be called on the UI thread. Queued actions run in call order once the load result is
     * applied.
     */
    private void runAfterLoading(Runnable action) {
        if (mLoading) {
            mActionsAfterLoading.add(action);
        } else {
            action.run();
        }
    }

    /**
     * @param includeRedo whether steps taken back by undo count too
     */
    public void hasDrawContent(final boolean includeRedo, @NonNull final ActionCallback callback) {
        runAfterLoading(new Runnable() {
            @Override
            public void run() {
                callback.onActionResult(!mDrawSteps.isEmpty() || (includeRedo && !mRedoSteps.isEmpty()));
            }
        });
    }

    /**
     * The data is null while the canvas has no size yet.
     */
    public void save(@NonNull final SaveDataActionCallback callback) {
        runAfterLoading(new Runnable() {
            @Override
            public void run() {
                if (mStrokeBitmap == null) {
                    callback.onDataSaved(null);
                    return;
                }
                DoodleData data = new DoodleData();
                data.width = mStrokeBitmap.getWidth();
                data.height = mStrokeBitmap.getHeight();
                data.backgroundColor = mBackgroundColor;
                data.drawStepDatas = new ArrayList<>();
                // Steps that give no data are left out of the saved draft.
                for (DrawStep drawStep : mDrawSteps) {
                    DoodleData.DrawStepData drawStepData = drawStep.toDrawStepData();
                    if (drawStepData != null) {
                        data.drawStepDatas.add(drawStepData);
                    }
                }
                callback.onDataSaved(data);
            }
        });
    }

    /**
     * Gives new bitmaps of the canvas size: the drawing on its background colour, and the drawing
     * alone. Both are null while the canvas has no size yet.
     *
     * @param includeRedo whether steps taken back by undo are drawn too
     */
    public void saveAsBitmap(final boolean includeRedo, @NonNull final SaveAsBitmapCallback callback) {
        runAfterLoading(new Runnable() {
            @Override
            public void run() {
                if (mStrokeBitmap == null) {
                    callback.onSavedAsBitmap(null, null);
                    return;
                }
                // A copy, so the live bitmap is untouched. Unbaked steps are drawn with the same
                // budget as onDraw, so the image matches what is shown, replay limit included.
                Bitmap transparent = mStrokeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas transparentCanvas = new Canvas(transparent);
                drawSteps(transparentCanvas, mStepPaint, mDrawSteps.subList(mBakedSteps, mDrawSteps.size()), mSegmentsLeft);
                if (includeRedo) {
                    ArrayList<DrawStep> redoSteps = new ArrayList<>(mRedoSteps);
                    // The redo list holds the last-undone step last, that is, the earliest-drawn
                    // last. Reversing restores drawing order: after drawing A, B, C and undoing
                    // twice, [C, B] becomes [B, C].
                    Collections.reverse(redoSteps);
                    drawSteps(transparentCanvas, mStepPaint, redoSteps, Integer.MAX_VALUE);
                }
                // The background is filled first, then the transparent drawing goes on top.
                Bitmap withBackground = Bitmap.createBitmap(transparent.getWidth(), transparent.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(withBackground);
                canvas.drawColor(mBackgroundColor);
                canvas.drawBitmap(transparent, 0, 0, null);
                callback.onSavedAsBitmap(withBackground, transparent);
            }
        });
    }
}
