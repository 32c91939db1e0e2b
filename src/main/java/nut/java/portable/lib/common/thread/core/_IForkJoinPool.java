/*
 * Contract of a fork/join pool: executing, invoking and submitting tasks; counters for
 * compensation and queued work; pool size limits; lifecycle checks and shutdown; and the common
 * dequeue that ForkJoinWorker polls after its own. COMMON marks the shared pool that
 * _HandlerNutThread builds on first use, and the inherited DEFAULT marks a pool that a caller
 * makes for itself.
 */
package nut.java.portable.lib.common.thread.core;

import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.time.Duration;
import nut.java.portable.lib.common.util.collection.core._IDequeue;

public interface _IForkJoinPool extends _INutThreadPool {

    /**
     * The type of the common pool, whose core is one worker smaller than its parallelism.
     */
    _IType COMMON = new _IType() {
    };

    <T> void execute(_IForkJoinTask<T> task);

    void execute(_IRunnable target);

    <T> T invoke(_IForkJoinTask<T> task);

    <T> _IForkJoinTask<T> submit(_ISupplier<T> task);

    <T> _IForkJoinTask<T> submit(_IForkJoinTask<T> task);

    <T> _IFuture<T> submitLazy(_ISupplier<T> task);

    long compensateCount();

    long tryCompensate();

    long uncompensate();

    _IDequeue<_IRunnable> commonDequeue();

    _IType type();

    Duration averageRuntime();

    long poolIndex();

    boolean isQuiescent();

    boolean isExhausted();

    boolean isShutdown();

    boolean isTerminated();

    boolean isRunning();

    void shutdown();

    boolean unpark();

    int poolSize();

    long corePoolSize();

    long parallelism();

    long maxPoolSize();

    long queuedTaskCount();

    _IRunnable tryRemove();

    boolean lazySubmit();

}
