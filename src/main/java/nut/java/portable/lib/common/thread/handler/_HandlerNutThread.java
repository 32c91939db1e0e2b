package nut.java.portable.lib.common.thread.handler;

import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.thread.core.NutThread;
import nut.java.portable.lib.common.thread.core._IForkJoinPool;
import nut.java.portable.lib.common.thread.pool._ConcreteForkJoinPool;
import nut.java.portable.lib.common.util.collection.core._IDequeue;

public class _HandlerNutThread extends _Handler {

    public static int availableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static boolean isInForkJoinPool() {
        // False on any thread not started as a NutThread.ForkJoin, such as the main thread.
        return NutThread.current() instanceof NutThread.ForkJoin;
    }

    /**
     * @return the pool of the current thread, or the common pool outside a pool thread
     */
    public static _IForkJoinPool inForkJoinPool() {
        if (NutThread.current() instanceof NutThread.ForkJoin forkJoin) {
            return forkJoin.pool();
        }
        return Common.POOL;
    }

    /**
     * @return the dequeue of the current pool thread's worker, or the common pool's common dequeue
     */
    public static _IDequeue<_IRunnable> workingDequeue() {
        if (NutThread.current() instanceof NutThread.ForkJoin forkJoin) {
            return forkJoin.dequeue();
        }
        return Common.POOL.commonDequeue();
    }

    public static _IDequeue<_IRunnable> commonDequeue() {
        // This goes through inForkJoinPool, so a pool thread gets its own pool's common dequeue
        // rather than its worker's dequeue.
        return inForkJoinPool().commonDequeue();
    }

    /**
     * Holds the common pool, made on first use.
     */
    private static class Common {

        /**
         * The JVM initialises this class once, so concurrent first callers share a single pool.
         */
        private static final _IForkJoinPool POOL = new _ConcreteForkJoinPool(_IForkJoinPool.COMMON);

    }

}
