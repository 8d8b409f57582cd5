package com.ixtenor.acommon.lang;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class TaskQueueTest {

    @Test
    public void serialQueueRunsTasksOneAfterAnotherInEnqueueOrderOffTheCaller() throws Exception {
        TaskQueue queue = new TaskQueue(1);
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int index = i;
            queue.enqueue(new Runnable() {
                @Override
                public void run() {
                    // an early task that takes longer must still finish before the next starts
                    Threads.sleepQuietly(index % 3 == 0 ? 5 : 0);
                    order.add(index);
                    threads.add(Thread.currentThread());
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));

        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add(i);
        }
        assertEquals(expected, order);
        assertNotSame(Thread.currentThread(), threads.get(0));
    }

}
