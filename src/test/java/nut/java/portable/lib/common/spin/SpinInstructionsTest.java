/*
 * Composes spin instructions into loops through a parkAble and steps them with trySpin, checking
 * which steps poll, run, park, exit, forward or clear the spin value. The second test checks that
 * a pending interrupt makes both parking and a collection lock throw NutInterruptedException and
 * leaves the thread's interrupt flag cleared.
 */
package nut.java.portable.lib.common.spin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.core._IParkAble;
import nut.java.portable.lib.common.core._ISpinInstruction;
import nut.java.portable.lib.common.function.PredicateBuilder;
import nut.java.portable.lib.common.lite.lite.exception.NutInterruptedException;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.util.collection.core._ICollection;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;

class SpinInstructionsTest {

    /**
     * Anonymous implementation with no overrides, so spinning runs only on the interface's default
     * methods.
     */
    private final _IParkAble parkAble = new _IParkAble() {
    };

    @Test
    void spinLoopPollsRunsParksAndExits() {
        final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>(List.of("a", "b"));
        final List<String> taken = new ArrayList<>();
        final List<String> parked = new ArrayList<>();
        // Poll step, then a step that adds the polled string to taken without exiting, then a park
        // step wrapped in before and after hooks.
        final _ISpinInstruction loop = parkAble.spinning(
                SpinInstructions.spinningIf(queue::poll, PredicateBuilder.isNull(), () -> false),
                SpinInstructions.<String>executing(taken::add, false),
                SpinInstructions.parkingWith(() -> parked.add("before"), () -> parked.add("after"),
                        SpinInstructions.parkingNanos(1_000L)));
        // Each of the first two steps polls one element, "a" then "b", which lands in taken; no
        // park happens and the loop does not exit.
        assertFalse(loop.trySpin(null).isExit());
        assertFalse(loop.trySpin(null).isExit());
        assertEquals(List.of("a", "b"), taken);
        assertTrue(parked.isEmpty());
        // The queue is now empty, so the poll yields null and the step is expected to reach
        // parking, running the before hook, parking via parkingNanos(1_000L), then the after hook.
        loop.trySpin(null);
        assertEquals(List.of("before", "after"), parked);
        final int[] polls = new int[1];
        // With no parking step, spinningIf alone keeps polling while the result is null: polls 1
        // and 2 return null, poll 3 returns "c", which becomes the outcome value.
        assertEquals("c", SpinInstructions.spinningIf(() -> ++polls[0] < 3 ? null : "c", PredicateBuilder.isNull())
                .trySpin(null).value());

        final int[] runs = new int[1];
        // The cast picks _IRunnable as the spin value; executing(true) runs it once and reports an
        // exit.
        assertTrue(SpinInstructions.executing(true).trySpin((_IRunnable) () -> runs[0]++).isExit());
        assertEquals(1, runs[0]);
        // exitingIf fires on the first step, so the clearing step never runs and "v" comes back as
        // the value.
        final _ISpinInstruction.Outcome exit = parkAble.spinning(SpinInstructions.exitingIf(() -> true),
                SpinInstructions.clearing(), SpinInstructions.parking()).trySpin("v");
        assertTrue(exit.isExit());
        assertEquals("v", exit.value());
        // Two forwarding steps pass "v" through, while forwarding followed by clearing ends with a
        // null value.
        assertEquals("v", parkAble.spinning(SpinInstructions.forwarding(), SpinInstructions.forwarding(),
                SpinInstructions.parking()).trySpin("v").value());
        assertNull(parkAble.spinning(SpinInstructions.forwarding(), SpinInstructions.clearing(),
                SpinInstructions.parking()).trySpin("v").value());
    }

    @Test
    void interruptionEndsParkAndLockWait() {
        // The interrupt is set before the call, so parking meets it at once; Thread.interrupted()
        // returning false afterwards shows the flag was consumed.
        Thread.currentThread().interrupt();
        assertThrows(NutInterruptedException.class, () -> SpinInstructions.parking().trySpin(null));
        assertFalse(Thread.interrupted());
        final _ICollection<String> collection = _HandlerCollection.factory().newHashSet();
        // Same check for the lock of a hash set built by the collection factory.
        Thread.currentThread().interrupt();
        assertThrows(NutInterruptedException.class, collection::lock);
        assertFalse(Thread.interrupted());
    }

}
