package nut.java.portable.lib.common.spin;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.core._ISpinInstruction;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.lite.function.core._IBooleanSupplier;
import nut.java.portable.lib.common.lite.lite.function.core._IConsumer;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.reflect.common.AccessPoint;

/**
 * Static factories for _ISpinInstruction steps. Each step gets the previous step's value and
 * returns an outcome holding a value and whether to continue or exit.
 */
public class SpinInstructions extends _Helper {

    @AccessPoint
    protected SpinInstructions() {
    }

    /**
     * @param <T>           the value type
     * @param valueSupplier the value _ISupplier
     * @param valuePredicate the value _IPredicate when the {@code Instruction} should keep spinning
     *
     * @return the {@code Instruction}
     */
    public static <T> _ISpinInstruction spinningIf(_ISupplier<T> valueSupplier, _IPredicate<T> valuePredicate) {
        // The default exit supplier never fires, so a call ends only on a rejected value or the
        // 1024 cap.
        return spinningIf(valueSupplier, valuePredicate, () -> false);
    }

    /**
     * @param <T>           the value type
     * @param valueSupplier the value _ISupplier
     * @param valuePredicate the value _IPredicate when the {@code Instruction} should keep spinning
     * @param exitSupplier  the exit _ISupplier
     *
     * @return the {@code Instruction}
     */
    public static <T> _ISpinInstruction spinningIf(_ISupplier<T> valueSupplier, _IPredicate<T> valuePredicate,
            _IBooleanSupplier exitSupplier) {
        return new _ISpinInstruction() {
            @Override
            public Outcome trySpin(Object prev) {
                // One trySpin call polls at most 1024 times, then returns EMPTY_CONTINUE so the
                // caller gets control back and can call again.
                for (int i = 0; i < 1024; i++) {
                    T value = valueSupplier.doProcess();
                    // Spinning ends when the predicate rejects a value, and that value is passed
                    // on as the outcome's value.
                    if (!valuePredicate.test(value)) {
                        return Outcome.ofContinue(value);
                    }
                    // The exit check comes after the wait, so each freshly read value is tested
                    // before exitSupplier is asked.
                    onSpinWait();
                    if (exitSupplier.doProcess()) {
                        return Outcome.EMPTY_EXIT;
                    }
                }
                return Outcome.EMPTY_CONTINUE;
            }
        };
    }

    /**
     * @param exit the exit
     *
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction executing(boolean exit) {
        return prev -> {
            // When the cast yields null, nothing runs and the step continues with an empty value.
            _IRunnable target = _HandlerObject.cast(prev);
            if (target != null) {
                target.run();
                // After running, the value is cleared to null; the exit flag comes from the
                // factory argument.
                return _ISpinInstruction.Outcome.of(null, exit);
            }
            return _ISpinInstruction.Outcome.EMPTY_CONTINUE;
        };
    }

    /**
     * @param <T>    the value type
     * @param action the action
     * @param exit   the exit
     *
     * @return the {@code Instruction}
     */
    public static <T> _ISpinInstruction executing(_IConsumer<T> action, boolean exit) {
        return prev -> {
            T target = _HandlerObject.cast(prev);
            if (target != null) {
                action.perform(target);
                return _ISpinInstruction.Outcome.of(null, exit);
            }
            return _ISpinInstruction.Outcome.EMPTY_CONTINUE;
        };
    }

    /**
     * @param onBeforeParkingRunnable the on-before-parking _IRunnable
     * @param onAfterParkingRunnable  the on-after-parking _IRunnable
     * @param parkingInstruction      the parking {@code Instruction}
     *
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction parkingWith(
            _IRunnable onBeforeParkingRunnable, _IRunnable onAfterParkingRunnable,
            _ISpinInstruction parkingInstruction) {
        return prev -> {
            // onAfterParkingRunnable always runs, even when the before-runnable or the parking
            // step throws.
            try {
                onBeforeParkingRunnable.run();
                return parkingInstruction.trySpin(prev);
            } finally {
                onAfterParkingRunnable.run();
            }
        };
    }

    /**
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction parking() {
        return new _ISpinInstruction() {
            @Override
            public Outcome trySpin(Object prev) {
                park();
                // Parking keeps prev unchanged, so the value survives a park.
                return Outcome.ofContinue(prev);
            }
        };
    }

    /**
     * @param nanos the nanos
     *
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction parkingNanos(long nanos) {
        return new _ISpinInstruction() {
            @Override
            public Outcome trySpin(Object prev) {
                parkNanos(nanos);
                return Outcome.ofContinue(prev);
            }
        };
    }

    /**
     * @param supplier the _ISupplier
     *
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction exitingIf(_IBooleanSupplier supplier) {
        // Passes prev through unchanged; only the exit flag comes from the supplier.
        return prev -> _ISpinInstruction.Outcome.of(prev, supplier.doProcess());
    }

    /**
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction forwarding() {
        return _ISpinInstruction.Outcome::ofContinue;
    }

    /**
     * @return the {@code Instruction}
     */
    public static _ISpinInstruction clearing() {
        // Drops prev, so later steps see null.
        return prev -> _ISpinInstruction.Outcome.ofContinue(null);
    }

}
