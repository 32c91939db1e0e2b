/*
 * Parses the arguments as longs and sums them by splitting the index range in halves, forking each
 * half as a child of the current task and adding the joined results. main invokes the root task
 * over the whole array in a default pool, prints the sum and shuts the pool down.
 */
package example;

import nut.java.portable.lib.common.thread.core._INutThreadPool;
import nut.java.portable.lib.common.thread.pool._ConcreteForkJoinPool;
import nut.java.portable.lib.common.thread.task.CommonForkJoinTask;

/**
 * Sums the whole numbers given on the command line by forking halves and joining them.
 */
public class ForkJoinSum extends CommonForkJoinTask<Long> {

    private final long[] numbers;

    private final int from;

    private final int to;

    ForkJoinSum(long[] numbers, int from, int to) {
        this.numbers = numbers;
        this.from = from;
        this.to = to;
    }

    @Override
    protected Long compute() {
        // A range of one element returns that element and an empty range returns 0, so running
        // with no arguments prints 0.
        if (to - from <= 1) {
            return to > from ? numbers[from] : 0L;
        }
        // For from 0 and to 5 the middle is 2, giving halves [0,2) and [2,5).
        final int middle = (from + to) >>> 1;
        final ForkJoinSum left = new ForkJoinSum(numbers, from, middle);
        final ForkJoinSum right = new ForkJoinSum(numbers, middle, to);
        left.fork(this);
        right.fork(this);
        return left.join() + right.join();
    }

    public static void main(String[] args) {
        final long[] numbers = new long[args.length];
        for (int i = 0; i < args.length; i++) {
            numbers[i] = Long.parseLong(args[i]);
        }
        final _ConcreteForkJoinPool pool = new _ConcreteForkJoinPool(_INutThreadPool.DEFAULT);
        System.out.println(pool.invoke(new ForkJoinSum(numbers, 0, numbers.length)));
        pool.shutdown();
    }

}
