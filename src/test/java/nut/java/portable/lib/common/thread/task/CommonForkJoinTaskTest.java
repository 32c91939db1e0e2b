/*
 * Defines Sum, a fork-join task that halves a range until at most 8 numbers remain and adds the
 * two forked halves, which the pool tests also use. The tests check that an untimed get returns
 * the full sum and that a timed get returns in time or throws NutTimeoutException.
 */
package nut.java.portable.lib.common.thread.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.lite.lite.exception.NutTimeoutException;
import nut.java.portable.lib.common.time._ITemporalUnit;

public class CommonForkJoinTaskTest {

    /**
     * Sums the whole numbers from {@code from} to {@code to} (exclusive) by forking halves; throws at {@code failAt}.
     */
    public static class Sum extends CommonForkJoinTask<Long> {

        private final int from;

        private final int to;

        private final int failAt;

        public Sum(int from, int to, int failAt) {
            this.from = from;
            this.to = to;
            this.failAt = failAt;
        }

        @Override
        protected Long compute() {
            // Leaf case: for example [0, 1000) halves to 500, 250, 125, then 62 and 63, down to
            // leaves of 7 or 8 numbers.
            if (to - from <= 8) {
                long sum = 0;
                for (int i = from; i < to; i++) {
                    // failAt is checked only in leaves; a value outside [from, to), such as -1,
                    // never throws.
                    if (i == failAt) {
                        throw new IllegalStateException("failed at " + i);
                    }
                    sum += i;
                }
                return sum;
            }
            // The unsigned shift keeps the midpoint correct for non-negative bounds even if from +
            // to overflows int.
            final int middle = (from + to) >>> 1;
            final Sum left = new Sum(from, middle, failAt);
            final Sum right = new Sum(middle, to, failAt);
            // Both halves are forked with this task as parent before either is joined; their long
            // results are added.
            left.fork(this);
            right.fork(this);
            return left.join() + right.join();
        }

    }

    @Test
    void getRunsInCallerAndForksGoToCommonPool() {
        // 0 + 1 + ... + 999 = 999 * 1000 / 2 = 499_500, with get called outside any pool.
        assertEquals(499_500L, new Sum(0, 1000, -1).get());
    }

    @Test
    void getWithTimeoutReturnsInTimeOrTimesOut() {
        assertEquals(42, new SupplierForkJoinTask<>(() -> 42).get(10, _ITemporalUnit.SECONDS));
        final SupplierForkJoinTask<Integer> slow = new SupplierForkJoinTask<>(() -> {
            sleep(1000);
            return 1;
        });
        // The task sleeps 1000 ms, so a 50 ms timed get is expected to throw NutTimeoutException.
        assertThrows(NutTimeoutException.class, () -> slow.get(50, _ITemporalUnit.MILLIS));
    }

    /**
     * Wraps the checked InterruptedException so the helper can be called inside supplier lambdas.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (final InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

}
