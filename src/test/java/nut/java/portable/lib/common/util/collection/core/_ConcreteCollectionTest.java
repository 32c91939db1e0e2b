/*
 * Tests collection locking through lock instructions and a synchronized dequeue. The first test
 * holds the list's lock on another thread to check that a bypassing, non-blocking lock returns
 * null, and that once the lock is free it returns a lock and records the waiting event's value.
 * The second checks that pop takes from the tail, poll from the head, and a shared counter tracks
 * queued items.
 */
package nut.java.portable.lib.common.util.collection.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lock.NutLock;
import nut.java.portable.lib.common.lock.NutLockInstructions;
import nut.java.portable.lib.common.thread.core.ForkJoinArrayListDequeue;
import nut.java.portable.lib.common.util.atomic.NutAtomicLong;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;

class _ConcreteCollectionTest {

    @Test
    void lockWithInstructionsBypassesWhileHeldElsewhere() throws InterruptedException {
        final _IList<String> list = _HandlerCollection.factory().newArrayList();
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Holds the list's lock until release is counted down; try-with-resources releases it.
        final Thread holder = new Thread(() -> {
            try (NutLock ignored = list.lock()) {
                held.countDown();
                release.await();
            }
            catch (final InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        holder.start();
        held.await();
        // Non-blocking instruction with 1_000_000L and an onWaiting event yielding 7, combined
        // with bypassing below.
        NutLock._IInstruction.EventInstruction<Integer> nonBlocking = NutLockInstructions.nonBlocking(1_000_000L)
                .<Integer>withEvents().setOnWaiting(() -> 7, true);
        // While the other thread holds the lock, the call is expected to give up and return null
        // instead of waiting.
        assertNull(list.lock(nonBlocking, NutLockInstructions.bypassing()));
        release.countDown();
        holder.join();
        // A fresh instruction with value 9 makes the recorded value tell this attempt apart from
        // the earlier one.
        nonBlocking = NutLockInstructions.nonBlocking(1_000_000L).<Integer>withEvents().setOnWaiting(() -> 9, true);
        try (NutLock lock = list.lock(nonBlocking, NutLockInstructions.bypassing())) {
            assertNotNull(lock);
            // The lock is now free, yet the test expects the waiting event's value 9 to be
            // recorded.
            assertEquals(9, nonBlocking.getWaitingValue());
        }
    }

    @Test
    void dequeuePopsTailPollsHeadAndCountsQueuedTasks() {
        final NutAtomicLong queued = new NutAtomicLong();
        // The dequeue and the test share the queued counter, so adds and removals can be checked
        // from outside.
        final _IDequeue<_IRunnable> dequeue = _HandlerCollection.factory().newSynchronizedDequeue(
                new ForkJoinArrayListDequeue(queued));
        final _IRunnable first = () -> { };
        final _IRunnable second = () -> { };
        final _IRunnable third = () -> { };
        dequeue.add(first);
        dequeue.add(second);
        dequeue.add(third);
        // Each add raises the counter: 3 after three adds.
        assertEquals(3, queued.get());
        // pop takes the tail (third), poll the head (first), and pop then takes the only item left
        // (second); poll on the empty dequeue returns null and the counter is back to 0.
        assertEquals(third, dequeue.pop());
        assertEquals(first, dequeue.poll());
        assertEquals(second, dequeue.pop());
        assertNull(dequeue.poll());
        assertEquals(0, queued.get());
    }

}
