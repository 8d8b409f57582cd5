package com.milera.huawo.ext.doodle.drawstep;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.brush.PencilBrush;

import java.util.ArrayList;

/**
 * 一笔: the points of one stroke of a pencil, x and y in turn, in canvas pixels. A step without a
 * brush (EmptyDrawStep) draws nothing and is not recorded.
 */
public class DrawStep {

    private final PencilBrush mBrush;
    private final ArrayList<Float> mPoints;

    DrawStep() {
        this(null, new ArrayList<Float>());
    }

    public DrawStep(@Nullable PencilBrush brush, @NonNull ArrayList<Float> points) {
        mBrush = brush;
        mPoints = points;
    }

    /**
     * @return true while this step takes the action; false ends the step
     */
    protected boolean onGestureAction(@NonNull DoodleView.GestureAction gestureAction) {
        if (mBrush == null || !(gestureAction instanceof DoodleView.ScrollGestureAction)) {
            return false;
        }

        // the points batched into one move event come first
        MotionEvent event = ((DoodleView.ScrollGestureAction) gestureAction).currentEvent;
        for (int i = 0; i < event.getHistorySize(); i++) {
            addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        addPoint(event.getX(), event.getY());
        return true;
    }

    public final boolean dispatchGestureAction(@NonNull DoodleView.GestureAction gestureAction) {
        return onGestureAction(gestureAction);
    }

    private void addPoint(float x, float y) {
        int size = mPoints.size();
        if (size >= 2 && mPoints.get(size - 2) == x && mPoints.get(size - 1) == y) {
            return;
        }
        mPoints.add(x);
        mPoints.add(y);
    }

    /**
     * The length of this step in a replay, counted as the replay data counts it: one per line
     * between two points, and one for a single point.
     */
    public int getSegmentCount() {
        int count = mPoints.size() / 2;
        if (count <= 0) {
            return 0;
        }
        return Math.max(count - 1, 1);
    }

    /**
     * Draws the first segments of this step; paint is a stroke paint that this sets to the brush.
     */
    public void draw(@NonNull Canvas canvas, @NonNull Paint paint, int segments) {
        int count = mPoints.size() / 2;
        if (mBrush == null || count <= 0 || segments <= 0) {
            return;
        }

        paint.setColor(mBrush.color);
        paint.setAlpha(mBrush.alpha);
        paint.setStrokeWidth(mBrush.size);

        Path path = new Path();
        path.moveTo(mPoints.get(0), mPoints.get(1));
        if (count == 1) {
            // a single point is a line of length 0, its round caps make the dot
            path.lineTo(mPoints.get(0), mPoints.get(1));
        }
        int last = Math.min(count - 1, segments);
        for (int i = 1; i <= last; i++) {
            path.lineTo(mPoints.get(i * 2), mPoints.get(i * 2 + 1));
        }
        canvas.drawPath(path, paint);
    }

    @Nullable
    public DoodleData.DrawStepData toDrawStepData() {
        if (mBrush == null || mPoints.size() < 2) {
            return null;
        }
        DoodleData.DrawStepData drawStepData = new DoodleData.DrawStepData();
        drawStepData.type = mPoints.size() == 2 ? DoodleData.DrawStepData.TYPE_POINT : DoodleData.DrawStepData.TYPE_LINE;
        drawStepData.points = new ArrayList<>(mPoints);
        drawStepData.brushData = mBrush.toBrushData();
        return drawStepData;
    }

}
