package com.ixtenor.acommon.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleEventTagTest {

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void dropsRepeatsOfOneEventWithinTheInterval() {
        SimpleEventTag gate = new SimpleEventTag(500L);
        EventTag click = EventTag.newTag();
        EventTag other = EventTag.newTag();

        assertTrue(gate.mark(click));
        assertFalse(gate.mark(click));
        // each event has its own gate
        assertTrue(gate.mark(other));

        advance(499);
        assertFalse(gate.mark(click));
        // a refused mark does not push the gate further: 500 ms after the accepted one it opens
        advance(1);
        assertTrue(gate.mark(click));

        // a shorter interval given to mark wins over the gate's own
        advance(50);
        assertTrue(gate.mark(click, 50L));
        assertFalse(gate.mark(click));
    }

}
