/*
 * One step of a spin loop: trySpin takes the previous step's value and returns an Outcome holding
 * the next value and whether the loop should exit. _IParkAble.spinning chains three such steps,
 * passing a non-null value to one step and null to another.
 */
package nut.java.portable.lib.common.core;

@FunctionalInterface
public interface _ISpinInstruction extends _IParkAble {

    Outcome trySpin(Object prev);

    final class Outcome {

        public static final Outcome EMPTY_EXIT = new Outcome(null, true);

        public static final Outcome EMPTY_CONTINUE = new Outcome(null, false);

        private final Object value;

        private final boolean exit;

        private Outcome(Object value, boolean exit) {
            this.value = value;
            this.exit = exit;
        }

        public static Outcome of(Object value, boolean exit) {
            return new Outcome(value, exit);
        }

        public static Outcome ofContinue(Object value) {
            return of(value, false);
        }

        public Object value() {
            return value;
        }

        public boolean isExit() {
            return exit;
        }

    }

}
