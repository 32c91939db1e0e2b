/*
 * Wraps a ReentrantLock that the calling thread already holds. The plain lock method waits
 * interruptibly. The instruction form tries each _IInstruction in turn and stops at the first one
 * that acquires the lock. EventInstruction wraps an instruction so that a supplier runs before
 * each attempt, and it can keep the value that supplier returns.
 */
package nut.java.portable.lib.common.lock;

import java.util.concurrent.locks.ReentrantLock;

import nut.java.portable.lib.common.core._I;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.lite.exception.NutInterruptedException;
import nut.java.portable.lib.common.lite.lite.function.core._IAutoCloseable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

/**
 * A held lock: {@link #close()} unlocks it.
 */
public class NutLock extends _Object implements _IAutoCloseable {

    private final ReentrantLock lock;

    /**
     * Locks nothing itself: wrapping a lock this thread does not hold makes close throw
     * IllegalMonitorStateException.
     */
    protected NutLock(ReentrantLock lock) {
        this.lock = lock;
    }

    /**
     * Waits for the lock until it is held or the thread is interrupted.
     *
     * @param lock the lock
     *
     * @return the held lock
     */
    public static NutLock lock(ReentrantLock lock) {
        try {
            lock.lockInterruptibly();
        }
        catch (final InterruptedException e) {
            // lockInterruptibly has already cleared the thread's interrupt status by the time this
            // unchecked exception replaces the checked one.
            throw new NutInterruptedException();
        }
        return new NutLock(lock);
    }

    /**
     * Tries the instructions in order.
     *
     * @param lock         the lock
     * @param instructions the instructions
     *
     * @return the held lock, or null when every instruction gave up
     */
    public static NutLock lock(ReentrantLock lock, _IInstruction... instructions) {
        for (final _IInstruction instruction : instructions) {
            if (instruction.tryLock(lock)) {
                return new NutLock(lock);
            }
        }
        // An empty instruction list also ends here and returns null.
        return null;
    }

    @Override
    public void close() {
        // Releases one hold; a reentrant holder keeps the lock until each of its holds has been
        // released.
        lock.unlock();
    }

    @FunctionalInterface
    public interface _IInstruction extends _I {

        boolean tryLock(ReentrantLock lock);

        default <T> EventInstruction<T> withEvents() {
            return new EventInstruction<>(this);
        }

        class EventInstruction<T> implements _IInstruction {

            private final _IInstruction instruction;

            private _ISupplier<T> onWaiting;

            private boolean keepWaitingValue;

            private T waitingValue;

            protected EventInstruction(_IInstruction instruction) {
                this.instruction = instruction;
            }

            public EventInstruction<T> setOnWaiting(_ISupplier<T> onWaiting, boolean keepWaitingValue) {
                this.onWaiting = onWaiting;
                this.keepWaitingValue = keepWaitingValue;
                return this;
            }

            public T getWaitingValue() {
                return waitingValue;
            }

            @Override
            public boolean tryLock(ReentrantLock lock) {
                // setOnWaiting must come first, since onWaiting starts unset; the supplier runs
                // before every attempt, including one that then acquires the lock.
                final T value = onWaiting.doProcess();
                if (keepWaitingValue) {
                    // With keepWaitingValue false, the value from an earlier call is left in
                    // place.
                    waitingValue = value;
                }
                return instruction.tryLock(lock);
            }

        }

    }

}
