package nut.java.portable.lib.common.lock;

import java.util.concurrent.TimeUnit;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.lite.lite.exception.NutInterruptedException;

public class NutLockInstructions extends _Helper {

    /**
     * @param nanos the longest wait for the lock
     *
     * @return the {@code Instruction}
     */
    public static NutLock._IInstruction nonBlocking(long nanos) {
        // Waits at most nanos, and zero or less tries once without waiting. An interrupt during
        // the wait becomes NutInterruptedException.
        return lock -> {
            try {
                return lock.tryLock(nanos, TimeUnit.NANOSECONDS);
            }
            catch (final InterruptedException e) {
                throw new NutInterruptedException();
            }
        };
    }

    /**
     * @return the {@code Instruction} that gives up
     */
    public static NutLock._IInstruction bypassing() {
        // Placed last, this makes NutLock.lock return null instead of waiting further.
        return lock -> false;
    }

}
