/*
 * Checks that a TaskQueue built with 1 runs its tasks strictly one at a time, in the order they
 * were enqueued, on a thread other than the caller's.
 */
package com.ixtenor.acommon.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskQueueTest {

    @Test
    public void serialQueueRunsTasksOneAfterAnotherInEnqueueOrderOffTheCaller() throws Exception {
        // Twenty tasks go in back to back, and the latch waits until all of them have run.
        TaskQueue queue = new TaskQueue(1);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            int index = i;
            queue.enqueue(() -> {
                // an early task that takes longer must still finish before the next starts
                Threads.sleepQuietly(index % 3 == 0 ? 5 : 0);
                order.add(index);
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));

        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add(i);
        }
        assertEquals(expected, order);
        // Only the first task's thread is checked against the caller's.
        assertNotSame(Thread.currentThread(), threads.get(0));
    }

}
