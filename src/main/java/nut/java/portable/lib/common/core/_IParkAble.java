package nut.java.portable.lib.common.core;

import java.util.concurrent.locks.LockSupport;

import nut.java.portable.lib.common.lite.lite.exception.NutInterruptedException;

public interface _IParkAble extends _I {

    /**
     * @param spin    the {@code Instruction} tried first
     * @param onValue the {@code Instruction} given the value of a spin that found one
     * @param onEmpty the {@code Instruction} tried after a spin that found none
     *
     * @return the {@code Instruction}
     */
    default _ISpinInstruction spinning(_ISpinInstruction spin, _ISpinInstruction onValue, _ISpinInstruction onEmpty) {
        // An exit outcome from spin is returned as it is. Otherwise onValue gets the value found,
        // or onEmpty gets null when the spin found none.
        return prev -> {
            final _ISpinInstruction.Outcome outcome = spin.trySpin(prev);
            if (outcome.isExit()) {
                return outcome;
            }
            if (outcome.value() != null) {
                return onValue.trySpin(outcome.value());
            }
            return onEmpty.trySpin(null);
        };
    }

    default void onSpinWait() {
        Thread.onSpinWait();
    }

    default void park() {
        LockSupport.park(this);
        checkInterrupted();
    }

    default void parkNanos(long nanos) {
        LockSupport.parkNanos(this, nanos);
        checkInterrupted();
    }

    /**
     * Thread.interrupted clears the flag, so each interrupt surfaces once, as
     * NutInterruptedException.
     */
    private static void checkInterrupted() {
        if (Thread.interrupted()) {
            throw new NutInterruptedException();
        }
    }

}
