package com.ixtenor.acommon.lang;

import android.os.SystemClock;

import java.util.WeakHashMap;

/**
 * Click gate: mark accepts an event only if the same tag was not accepted within the interval.
 * A refused mark leaves the last accepted time as it was.
 */
public class SimpleEventTag {

    private final long mIntervalMs;
    private final WeakHashMap<EventTag, Long> mLastMarks = new WeakHashMap<>();

    public SimpleEventTag() {
        this(500L);
    }

    public SimpleEventTag(long intervalMs) {
        mIntervalMs = intervalMs;
    }

    public boolean mark(EventTag tag) {
        return mark(tag, mIntervalMs);
    }

    public synchronized boolean mark(EventTag tag, long intervalMs) {
        long now = SystemClock.uptimeMillis();
        Long last = mLastMarks.get(tag);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        mLastMarks.put(tag, now);
        return true;
    }

}
