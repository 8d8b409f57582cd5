package com.milera.huawo.ext.doodle;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.milera.huawo.ext.doodle.brush.PencilBrush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoodleViewTest {

    @Test
    public void strokesWithOneUndoneAreSavedAsADraftThatLoadsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DoodleView view = newDoodleView(activity);
        view.setCanvasBackgroundColor(0xff112233);

        view.setBrush(new PencilBrush(0xffff0000, 10, 200));
        touch(view, 10, 10, 50, 60, 90, 80);
        view.setBrush(new PencilBrush(0xff00ff00, 4, 255));
        touch(view, 150, 150);
        touch(view, 200, 20, 220, 300);
        view.undo();

        DoodleData data = save(view);
        assertEquals(300, data.width);
        assertEquals(400, data.height);
        assertEquals(0xff112233, data.backgroundColor);
        assertEquals(2, data.drawStepDatas.size());
        DoodleData.DrawStepData line = data.drawStepDatas.get(0);
        assertEquals(DoodleData.DrawStepData.TYPE_LINE, line.type);
        assertEquals(Arrays.asList(10f, 10f, 50f, 60f, 90f, 80f), line.points);
        assertEquals(DoodleData.BrushData.TYPE_PENCIL, line.brushData.type);
        assertEquals(0xffff0000, line.brushData.color);
        assertEquals(10f, line.brushData.size, 0f);
        assertEquals(200, line.brushData.alpha);
        DoodleData.DrawStepData point = data.drawStepDatas.get(1);
        assertEquals(DoodleData.DrawStepData.TYPE_POINT, point.type);
        assertEquals(Arrays.asList(150f, 150f), point.points);

        // the draft is kept as Gson JSON
        String json = new Gson().toJson(data);
        DoodleView restored = newDoodleView(activity);
        restored.load(new Gson().fromJson(json, DoodleData.class));
        assertEquals(json, new Gson().toJson(save(restored)));

        restored.undo();
        restored.undo();
        assertFalse(hasDrawContent(restored, false));
        assertTrue(hasDrawContent(restored, true));
    }

    private static DoodleView newDoodleView(Activity activity) {
        DoodleView view = new DoodleView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        return view;
    }

    /**
     * Down on the first point, moves through the others, up.
     */
    private static void touch(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        dispatch(view, time, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            dispatch(view, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        dispatch(view, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void dispatch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static DoodleData save(DoodleView view) throws InterruptedException {
        final AtomicReference<DoodleData> result = new AtomicReference<>();
        view.save(new DoodleView.SaveDataActionCallback() {
            @Override
            public void onDataSaved(DoodleData data) {
                result.set(data);
            }
        });
        waitFor(result);
        return result.get();
    }

    private static boolean hasDrawContent(DoodleView view, boolean includeRedo) throws InterruptedException {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        view.hasDrawContent(includeRedo, new DoodleView.ActionCallback() {
            @Override
            public void onActionResult(boolean hasDrawContent) {
                result.set(hasDrawContent);
            }
        });
        waitFor(result);
        return result.get();
    }

    /**
     * A load runs in the background and ends on the main looper.
     */
    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(result.get());
    }
}
