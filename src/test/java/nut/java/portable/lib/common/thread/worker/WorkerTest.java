/*
 * Drives a Worker on its own thread: the constructor's target runs first, addTarget hands over
 * another, the timing statistics are checked, and shutdown ends the run loop with the worker
 * expired. The second test passes 50_000_000L last and expects the worker to expire on its own
 * after its single run, calling the callback given just before that value.
 */
package nut.java.portable.lib.common.thread.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.handler._Handler;

class WorkerTest {

    @Test
    void runsTargetsHandedOverUntilShutdown() throws InterruptedException {
        final AtomicInteger ran = new AtomicInteger();
        final Worker worker = new Worker(ran::incrementAndGet);
        final Thread thread = new Thread(worker::run);
        thread.start();
        // Spins until the constructor's target has run before handing over the next one.
        while (worker.runs() < 1) {
            Thread.onSpinWait();
        }
        worker.addTarget(ran::incrementAndGet);
        while (worker.runs() < 2) {
            Thread.onSpinWait();
        }
        assertEquals(2, ran.get());
        // With two runs, the average is the total divided by 2, using integer division.
        assertEquals(worker.totalNanos() / 2, worker.averageNanos());
        assertTrue(worker.totalNanos() >= worker.lastNanos());
        worker.shutdown();
        thread.join();
        assertTrue(worker.isExpired());
    }

    @Test
    void expiresByItselfAfterIdleTime() throws InterruptedException {
        final CountDownLatch expired = new CountDownLatch(1);
        // No further target is ever added, so only the constructor's target runs before expiry.
        final Worker worker = new Worker(() -> { }, _Handler::idle, _Handler::idle, _Handler::idle, _Handler::idle,
                w -> expired.countDown(), 50_000_000L);
        final Thread thread = new Thread(worker::run);
        thread.start();
        expired.await();
        thread.join();
        assertTrue(worker.isExpired());
        assertEquals(1, worker.runs());
        assertFalse(thread.isAlive());
    }

}
