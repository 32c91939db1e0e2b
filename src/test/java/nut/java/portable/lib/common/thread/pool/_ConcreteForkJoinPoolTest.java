/*
 * Tests _ConcreteForkJoinPool: invoking forked sums, submit and execute, wrapping of task
 * failures, work stealing between two workers, compensation workers when every core worker is
 * busy, growth up to a cap, and shutdown. As the growth test shows, the second constructor
 * argument caps the pool size and the third gives the number of core workers. Blocking tests use
 * block(), whose runnables wait on the shared release latch; the AfterEach method counts that
 * latch down before shutting the pool down, so no blocked task outlives its test.
 */
package nut.java.portable.lib.common.thread.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.lite.lite.exception.NutParallelismException;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.thread.core._INutThreadPool;
import nut.java.portable.lib.common.thread.exception.NutRejectedExecutionException;
import nut.java.portable.lib.common.thread.task.CommonForkJoinTask;
import nut.java.portable.lib.common.thread.task.CommonForkJoinTaskTest.Sum;
import nut.java.portable.lib.common.thread.task.SupplierForkJoinTask;
import nut.java.portable.lib.common.time.Duration;
import nut.java.portable.lib.common.time._ITemporalUnit;

class _ConcreteForkJoinPoolTest {

    /**
     * Shared by every runnable made by block(); nothing counts it down until the test ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private _ConcreteForkJoinPool pool;

    @AfterEach
    void shutdown() {
        // Releasing first lets blocked tasks return before shutdown; pool holds the last pool a
        // test created.
        release.countDown();
        pool.shutdown();
    }

    @Test
    void invokeJoinsForkedSubtasksAndCountsWhatItDid() {
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT, Long.MAX_VALUE, 2);
        // failAt -1 never matches, so the sum is 0 + 1 + ... + 1999 = 1999 * 2000 / 2 = 1_999_000;
        // forking raises at least two workers, and nothing is left queued afterwards.
        assertEquals(1_999_000L, pool.invoke(new Sum(0, 2000, -1)));
        assertTrue(pool.poolSize() >= 2);
        assertEquals(0, pool.queuedTaskCount());
        assertTrue(pool.averageRuntime().compareTo(Duration.ofNanos(0)) > 0);
    }

    @Test
    void submitExecuteAndFailure() throws InterruptedException {
        // Single-argument form, so the test does not pin the worker counts.
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT);
        assertEquals(42, pool.submit(() -> 42).join());
        final CountDownLatch ran = new CountDownLatch(1);
        pool.execute(ran::countDown);
        ran.await();
        // 1234 lies inside [0, 2000), so one leaf throws IllegalStateException, which must arrive
        // as the cause of a NutParallelismException, both from invoke and from a timed get outside
        // the pool.
        final NutParallelismException thrown = assertThrows(NutParallelismException.class,
                () -> pool.invoke(new Sum(0, 2000, 1234)));
        assertInstanceOf(IllegalStateException.class, thrown.getCause());
        assertInstanceOf(IllegalStateException.class, assertThrows(NutParallelismException.class,
                () -> new Sum(0, 2000, 1234).get(5, _ITemporalUnit.SECONDS)).getCause());
    }

    @Test
    void idleWorkerStealsForkFromBusyWorkersDequeue() {
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT, Long.MAX_VALUE, 2);
        final CountDownLatch stolen = new CountDownLatch(1);
        assertTrue(pool.invoke(new CommonForkJoinTask<Boolean>() {
            @Override
            protected Boolean compute() {
                // The first fork raises the second worker; the next one goes to this worker's dequeue.
                new SupplierForkJoinTask<Boolean>(() -> true).fork(this);
                // This compute blocks in await below, so the latch is counted down only if another
                // worker takes this fork; invoke is true only if that happens within 10 seconds.
                new SupplierForkJoinTask<Boolean>(() -> {
                    stolen.countDown();
                    return true;
                }).fork(this);
                try {
                    return stolen.await(10, TimeUnit.SECONDS);
                }
                catch (final InterruptedException e) {
                    return false;
                }
            }
        }));
    }

    @Test
    void exhaustedPoolCompensatesLazyTask() throws InterruptedException {
        // One core worker, which the block() task below keeps busy so the pool reports itself
        // exhausted.
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT, Long.MAX_VALUE, 1);
        final CountDownLatch started = new CountDownLatch(1);
        pool.execute(block(started));
        started.await();
        assertTrue(pool.isExhausted());
        // With the only worker blocked, the lazy task is expected to run on an added compensation
        // worker, seeing a count of at least 1; the size grows to 2, and the count is back to 0
        // after the join.
        assertTrue(pool.submitLazy(pool::compensateCount).join() >= 1);
        assertEquals(2, pool.poolSize());
        assertEquals(0, pool.compensateCount());
    }

    @Test
    void raisesCoreWorkersThenCompensationWorkersUpToMax() throws InterruptedException {
        // At most 3 workers, 2 of them core.
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT, 3, 2);
        final CountDownLatch started = new CountDownLatch(2);
        pool.execute(block(started));
        pool.execute(block(started));
        started.await();
        // Both core workers are blocked, so this third task stays queued: size 2, one queued task.
        pool.execute(block(new CountDownLatch(1)));
        assertEquals(2, pool.poolSize());
        assertEquals(1, pool.queuedTaskCount());
        // The first lazy submit adds a third worker; the second finds the cap of 3 reached, so the
        // size stays 3.
        pool.submitLazy(() -> 1);
        assertEquals(3, pool.poolSize());
        pool.submitLazy(() -> 2);
        assertEquals(3, pool.poolSize());
    }

    @Test
    void shutdownStopsWorkersAndRejectsWork() throws InterruptedException {
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT, Long.MAX_VALUE, 1);
        pool.submit(() -> 1).join();
        // Waiting for quiescence makes sure the worker is idle before shutdown, so termination can
        // be checked right away.
        while (!pool.isQuiescent()) {
            Thread.onSpinWait();
        }
        pool.shutdown();
        assertFalse(pool.isRunning());
        assertTrue(pool.isTerminated());
        assertThrows(NutRejectedExecutionException.class, () -> pool.execute(() -> { }));
        assertThrows(NutRejectedExecutionException.class, () -> pool.submit(() -> 1));

        // Second case: shutdown while a task is blocked on release is still expected to report
        // shut down and terminated; this pool is shut down again after the test.
        pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT, Long.MAX_VALUE, 1);
        final CountDownLatch started = new CountDownLatch(1);
        pool.execute(block(started));
        started.await();
        pool.shutdown();
        assertTrue(pool.isShutdown());
        assertTrue(pool.isTerminated());
    }

    /**
     * @return a runnable that counts {@code started} down, then waits for the test to end
     */
    private _IRunnable block(CountDownLatch started) {
        // Counts started down first so the test knows a worker has begun, then waits; on interrupt
        // the flag is restored and the task returns.
        return () -> {
            started.countDown();
            try {
                release.await();
            }
            catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
    }

}
