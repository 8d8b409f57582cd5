/*
 * Checks CommonPresenter's runAfterInit. Work queued before initialisation waits until
 * onInitBackground finishes. After that, background work runs on the init thread and UI work is
 * posted to the main looper, each in the order it was queued. Once init is done, work runs
 * directly on the calling thread. The test holds init back on a latch so that all the work is
 * queued first, then releases it. Events are recorded as text so that their order, thread and the
 * state seen by init can be compared as one list.
 */
package com.ixtenor.acommon.ext.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonPresenterTest {

    /**
     * Synchronized because the init thread and the main thread both append to it.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keeps onInitBackground waiting until the test has queued its work.
     */
    private final CountDownLatch mInitGate = new CountDownLatch(1);

    private class Presenter extends CommonPresenter<CommonView> {
        private String mLoaded;

        Presenter() {
            super(new CommonView() {
            });
        }

        @Override
        protected void onInitBackground() {
            super.onInitBackground();
            try {
                // Waits at most 5 s; when the time runs out, init goes on without the gate having
                // been released.
                mInitGate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Set before the init event is recorded, so a task that shows "loaded" ran after init
            // finished.
            mLoaded = "loaded";
            mEvents.add("init on ui " + onUi());
        }

        Runnable record(String name) {
            return () -> mEvents.add(name + " on ui " + onUi() + " " + mLoaded);
        }
    }

    private static boolean onUi() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void workWaitsForBackgroundInitThenRunsInOrderOnTheThreadAskedFor() throws Exception {
        Presenter presenter = new Presenter();
        CountDownLatch drained = new CountDownLatch(1);
        presenter.runAfterInit(true, presenter.record("a"));
        presenter.runAfterInit(false, presenter.record("b"));
        presenter.runAfterInit(true, presenter.record("c"));
        // Counting down here means every background task queued before it, b included, has already
        // run.
        presenter.runAfterInit(false, drained::countDown);
        assertTrue(mEvents.isEmpty());

        mInitGate.countDown();
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        // a and c are only posted to the main looper, which has not run yet, while b ran on the
        // init thread.
        assertEquals(Arrays.asList("init on ui false", "b on ui false loaded"), mEvents);

        // Running the main looper delivers the UI tasks a and c in the order they were queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init on ui false", "b on ui false loaded",
                "a on ui true loaded", "c on ui true loaded"), mEvents);

        // the init thread marks init done just after the last queued work: wait until work runs on the caller
        Thread caller = Thread.currentThread();
        boolean[] ranHere = new boolean[1];
        // Each poll queues one more background task; it runs on the init thread until init is
        // marked done, and after that it runs inline on the caller, which sets the flag.
        Screens.waitUntil("init done", () -> {
            presenter.runAfterInit(false, () -> ranHere[0] |= Thread.currentThread() == caller);
            return ranHere[0];
        });
        // once initialised, UI work asked for on the UI thread runs at once
        presenter.runAfterInit(true, presenter.record("d"));
        // Index 4 with no looper run in between shows that d ran synchronously, after the four
        // earlier events.
        assertEquals("d on ui true loaded", mEvents.get(4));

        assertNotNull(presenter.getView());
        // Closing detaches the view, so getView returns null afterwards.
        presenter.close();
        assertNull(presenter.getView());
    }

}
