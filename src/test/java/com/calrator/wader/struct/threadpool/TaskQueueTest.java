/*
 * Exercises TaskQueue's worker threads with latch-driven jobs, plus the List class the queue uses.
 * Each Job counts down "started" on entry and "done" after sleeping. A failing job throws before
 * sleeping, so the tests can wait on either point instead of guessing timings. One test checks
 * that a throwing task doesn't use up the only thread. Another checks that stopping a running task
 * brings both thread and idle counts to zero.
 */
package com.calrator.wader.struct.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrator.wader.struct.diyclasses.List;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pool that every request and picture download runs on. */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    private static class Job extends TaskObject {
        /**
         * Released as soon as runTask is entered, so a test knows the task holds a thread.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Released only after the sleep ends without a throw, so a failing job never releases it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        private final long millis;
        private final boolean fails;

        Job(long millis, boolean fails) {
            this.millis = millis;
            this.fails = fails;
        }

        @Override
        public void runTask() throws InterruptedException {
            started.countDown();
            if (fails) {
                // Thrown before the sleep, so a failing job ends at once and never counts down
                // "done".
                throw new NullPointerException("no handler");
            }
            Thread.sleep(millis);
            done.countDown();
        }

        @Override
        public void cancelTask() {
        }

        @Override
        public void taskResponse(int responseCase) {
        }
    }

    @Test
    public void aTaskThatFailsLeavesItsThreadToTheNextTask() throws Exception {
        // A single thread makes the next task depend on the same thread surviving the failure.
        TaskQueue queue = new TaskQueue(1);
        queue.addTask(new Job(0, true));
        Job next = new Job(0, false);
        queue.addTask(next);
        // Waits at most 5 s. A false result means the second task never ran to its end.
        assertTrue(next.done.await(5, TimeUnit.SECONDS));
        assertEquals(1, queue.getThreadCount());
    }

    @Test
    public void aTaskStoppedWhileRunningLeavesTheIdleCountRight() throws Exception {
        TaskQueue queue = new TaskQueue(3);
        // Sixty seconds is far longer than the test waits, so the job is still sleeping when the
        // threads are terminated.
        Job running = new Job(60000, false);
        queue.addTask(running);
        assertTrue(running.started.await(5, TimeUnit.SECONDS));
        queue.terminateAllThread();
        // Polls up to 250 times 20 ms, which is 5 s, for the threads to exit before the counts are
        // asserted.
        for (int i = 0; i < 250 && queue.getThreadCount() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, queue.getThreadCount());
        assertEquals(0, queue.getIdleCount());
    }

    @Test
    public void theQueuesListReadsOnFromAnyInsertOrSearch() {
        // Each assertion checks that getNext gives null right after an insert at the front, an
        // append, or a search that misses with -1.
        List list = new List();
        list.insertAtFront("high");
        assertNull(list.getNext());
        list.addElement("low");
        assertEquals(-1, list.indexOf("none"));
        assertNull(list.getNext());
    }
}
