/*
 * Runs fork-join tasks and plain runnables on a growing set of daemon worker threads, each with
 * its own dequeue, plus one synchronized common dequeue. Every submission goes through signalWork,
 * which, under the workers lock, either starts a new worker with the task as its first job or, if
 * raiseWorkers declines, queues the task in the common dequeue and unparks registered threads.
 * Workers report back through callbacks that keep busyWorkerCount, run timing and the
 * parked-thread set current, and they remove themselves when done. compensateCount lowers the
 * effective pool size, so blocked callers or lazily submitted work can cause extra workers to be
 * raised. Each call that submits or compensates first requires the RUNNING bit, which shutdown
 * clears.
 */
package nut.java.portable.lib.common.thread.pool;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.handler._HandlerInteger;
import nut.java.portable.lib.common.handler._HandlerLong;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.lock.NutLock;
import nut.java.portable.lib.common.lock.NutLockInstructions;
import nut.java.portable.lib.common.random.core._ConcreteRandom;
import nut.java.portable.lib.common.random.core._IRandom;
import nut.java.portable.lib.common.thread.core.ForkJoinArrayListDequeue;
import nut.java.portable.lib.common.thread.core.NutThread;
import nut.java.portable.lib.common.thread.core._IForkJoinPool;
import nut.java.portable.lib.common.thread.core._IForkJoinTask;
import nut.java.portable.lib.common.thread.core._IFuture;
import nut.java.portable.lib.common.thread.core._INutThreadPool;
import nut.java.portable.lib.common.thread.exception.NutRejectedExecutionException;
import nut.java.portable.lib.common.thread.handler._HandlerNutThread;
import nut.java.portable.lib.common.thread.task.SupplierForkJoinTask;
import nut.java.portable.lib.common.thread.worker.ForkJoinWorker;
import nut.java.portable.lib.common.thread.worker.Worker;
import nut.java.portable.lib.common.time.Duration;
import nut.java.portable.lib.common.util.atomic.NutAtomicLong;
import nut.java.portable.lib.common.util.collection.core._ICollection;
import nut.java.portable.lib.common.util.collection.core._IDequeue;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.reflect.common.AccessPoint;
import nut.java.portable.reflect.common.IncompleteCoverage;

public class _ConcreteForkJoinPool extends _Object implements _IForkJoinPool {

    /**
     * Bit flags combined in mode; shutdown clears RUNNING and sets the other two.
     */
    protected static final int RUNNING = 1;
    protected static final int SHUTDOWN = 1 << 1;
    protected static final int TERMINATED = 1 << 2;

    /**
     * Holds the RUNNING, SHUTDOWN and TERMINATED bits; after construction it is written only in
     * shutdown, under the workers lock.
     */
    private int mode;
    private final long corePoolSize;
    private final long maxPoolSize;
    private final long parallelism;
    private final _IRandom random;
    private final _INutThreadPool._IType type;
    private final NutAtomicLong poolIndex;
    private final NutAtomicLong busyWorkerCount;
    private final NutAtomicLong queuedTaskCount;
    /**
     * Number of workers not counted toward the core size in raiseWorkers; raised by tryCompensate
     * and submitLazy and lowered again by uncompensate or when the lazy task ends.
     */
    private final NutAtomicLong compensateCount;
    private final NutAtomicLong totalNanos;
    private final NutAtomicLong runs;
    private final _IDequeue<_IRunnable> commonDequeue;
    /**
     * Threads that unpark wakes; holds both parked workers' threads and callers registered through
     * tryCompensate.
     */
    private final _ICollection<NutThread> parkingThreads;
    private final _IList<ForkJoinWorker> workers;

    /**
     * Instantiates a new nut fork join pool.
     *
     * @param type          the type
     * @param maxPoolSize   the max pool size
     * @param parallelism   the parallelism
     */
    public _ConcreteForkJoinPool(_INutThreadPool._IType type, long maxPoolSize, long parallelism) {
        this.type = type;
        this.maxPoolSize = maxPoolSize;
        // Parallelism is clamped to at least 1, and a COMMON pool keeps one fewer core worker:
        // parallelism 8 gives corePoolSize 7, while parallelism 1 gives 0, so such a pool raises
        // workers only while compensateCount exceeds the pool size.
        this.parallelism = _HandlerLong.max(parallelism, 1L);
        corePoolSize = this.parallelism - (type == _IForkJoinPool.COMMON ? 1 : 0);
        random = new _ConcreteRandom();
        poolIndex = new NutAtomicLong();
        busyWorkerCount = new NutAtomicLong();
        queuedTaskCount = new NutAtomicLong();
        compensateCount = new NutAtomicLong();
        totalNanos = new NutAtomicLong();
        runs = new NutAtomicLong();
        parkingThreads = _HandlerCollection.factory().newHashSet();
        // The same queuedTaskCount counter is passed to this dequeue and to every worker dequeue
        // built in computeWorker, so queuedTaskCount() reads one shared counter.
        commonDequeue = _HandlerCollection.factory().newSynchronizedDequeue(
                new ForkJoinArrayListDequeue(queuedTaskCount));
        workers = _HandlerCollection.factory().newArrayList();
        mode = RUNNING;
    }

    /**
     * Instantiates a new nut fork join pool.
     *
     * @param type the type
     */
    public _ConcreteForkJoinPool(_INutThreadPool._IType type) {
        this(type, Long.MAX_VALUE, _HandlerNutThread.availableProcessors());
    }

    @Override
    public <T> void execute(_IForkJoinTask<T> task) {
        signalWork(task);
    }

    @Override
    public long compensateCount() {
        return compensateCount.get();
    }

    @Override
    public long tryCompensate() {
        return signalCompensate();
    }

    @Override
    public long uncompensate() {
        return signalUncompensate();
    }

    @Override
    public _IDequeue<_IRunnable> commonDequeue() {
        return commonDequeue;
    }

    @Override
    public <T> T invoke(_IForkJoinTask<T> task) {
        // Blocks on join after the task has been handed to a new worker or queued.
        return signalWork(task).join();
    }

    @Override
    public <T> _IForkJoinTask<T> submit(_ISupplier<T> task) {
        return signalWork(new SupplierForkJoinTask<>(task));
    }

    @Override
    public <T> _IFuture<T> submitLazy(_ISupplier<T> task) {
        // When every worker is busy, the count is raised before submitting so raiseWorkers sees a
        // smaller effective pool and can start another worker; the finally lowers it once the
        // supplier returns or throws.
        if (isExhausted()) {
            compensateCount.incrementAndGet();
            return signalWork(new SupplierForkJoinTask<>(() -> {
                try {
                    return task.doProcess();
                } finally {
                    compensateCount.decrementAndGet();
                }
            }));
        } else {
            return signalWork(new SupplierForkJoinTask<>(task));
        }
    }

    @Override
    public _INutThreadPool._IType type() {
        return type;
    }

    @Override
    public <T> _IForkJoinTask<T> submit(_IForkJoinTask<T> task) {
        return signalWork(task);
    }

    @Override
    public void execute(_IRunnable target) {
        signalWork(target);
    }

    @Override
    public Duration averageRuntime() {
        return Duration.ofNanos(averageNanos());
    }

    @Override
    public long poolIndex() {
        return poolIndex.get();
    }

    @Override
    public boolean isQuiescent() {
        return busyWorkerCount.get() == 0;
    }

    @Override
    public boolean isExhausted() {
        // Also true for an empty pool, since both counts are then zero.
        return busyWorkerCount.get() == workers.size();
    }

    @Override
    public boolean isShutdown() {
        return (mode & SHUTDOWN) != 0;
    }

    @Override
    public boolean isTerminated() {
        return (mode & TERMINATED) != 0;
    }

    @Override
    public boolean isRunning() {
        return (mode & RUNNING) != 0;
    }

    @Override
    public void shutdown() {
        try (NutLock ignored = workers.lock()) {
            mode &= ~RUNNING;
            // With no busy worker the pool is marked TERMINATED at once, otherwise SHUTDOWN;
            // TERMINATED is added in either case below, after the workers are shut down.
            if (isQuiescent()) {
                mode |= TERMINATED;
            } else {
                mode |= SHUTDOWN;
            }
            workers.forEachNut(Worker::shutdown);
            // Each worker's thread has ended by now.
            mode |= TERMINATED;
        }
    }

    @Override
    public boolean unpark() {
        // Checked without the lock, so the answer reflects the set at that moment.
        if (parkingThreads.isEmpty()) {
            return false;
        }
        try (NutLock ignored = parkingThreads.lock()) {
            parkingThreads.forEachNut(NutThread::unpark);
            return true;
        }
    }

    @Override
    public int poolSize() {
        return workers.size();
    }

    @Override
    public long corePoolSize() {
        return corePoolSize;
    }

    @Override
    public long parallelism() {
        return parallelism;
    }

    @Override
    public long maxPoolSize() {
        return maxPoolSize;
    }

    @Override
    public long queuedTaskCount() {
        return queuedTaskCount.get();
    }

    @Override
    public _IRunnable tryRemove() {
        // Kept in a variable so the random value drawn while waiting can be read after the lock is
        // taken.
        NutLock._IInstruction.EventInstruction<Integer> nonBlocking;
        // Tries the workers lock without blocking, with a waiting limit of 1000 * 10000 and a
        // random int drawn while waiting; a null lock, checked below, means it was not acquired.
        try (
                NutLock lock = workers.lock(
                        (nonBlocking = NutLockInstructions.nonBlocking(1000 * 10000L).withEvents())
                                .setOnWaiting(random::nextInt, true),
                        NutLockInstructions.bypassing()
                )
        ) {
            if (lock == null || workers.isEmpty()) {
                return null;
            }
            // The remainder is taken before abs so the index stays below size: a waiting value of
            // -7 with 3 workers gives -7 % 3 = -1 and index 1, and one task is polled from that
            // worker's dequeue.
            return workers.find(_HandlerInteger.abs(nonBlocking.getWaitingValue().intValue() % workers.size()))
                    .dequeue()
                    .poll();
        }
    }

    @Override
    public boolean lazySubmit() {
        // True while fewer workers exist than the core size.
        return poolSize() < corePoolSize;
    }

    /**
     * Raise workers. Bit 1 requests a new worker; bit 2 makes it long-term,
     * bit 4 mid-term and bit 8 short-term.
     *
     * @return the int
     */
    protected int raiseWorkers() {
        // Example with corePoolSize 4: 2 workers return 3 (new long-term worker); 4 workers with
        // compensateCount 1 give 3 < 4 and, being under 8, return 5 (mid-term); 9 workers with
        // compensateCount 6 give 3 < 4 and return 9 (short-term); at or above maxPoolSize the
        // result is 0.
        long poolSize = poolSize();
        if (poolSize < maxPoolSize) {
            if (poolSize < corePoolSize) {
                return 3;
            } else if ((poolSize - compensateCount.get()) < corePoolSize) {
                return poolSize < (corePoolSize << 1) ? 5 : 9;
            }
        }
        return 0;
    }

    /**
     * Signal work.
     *
     * @param <T>    the generic type
     * @param target the task
     *
     * @return the t
     */
    protected <T extends _IRunnable> T signalWork(T target) {
        // Throws NutRejectedExecutionException unless the pool is running.
        ensureRunning();
        try (NutLock ignored = workers.lock()) {
            // computeWorker runs under the workers lock because it reads poolSize and adds to
            // workers.
            if (computeWorker(target)) {
                return target;
            }
        }
        // Queued after the lock is released; unpark then wakes registered threads so one can take
        // it.
        commonDequeue.add(target);
        unpark();
        return target;
    }

    /**
     * Signal compensate.
     *
     * @return the long
     */
    protected long signalCompensate() {
        ensureRunning();
        try (NutLock ignored = parkingThreads.lock()) {
            // The caller registers itself so a later unpark, such as after queued work, wakes it;
            // uncompensate must come from the same thread to remove it again.
            parkingThreads.add(NutThread.current());
            return compensateCount.incrementAndGet();
        }
    }

    /**
     * Signal uncompensate.
     *
     * @return the long
     */
    protected long signalUncompensate() {
        ensureRunning();
        try (NutLock ignored = parkingThreads.lock()) {
            parkingThreads.remove(NutThread.current());
            return compensateCount.decrementAndGet();
        }
    }

    /**
     * Compute worker.
     *
     * @param target the initial task
     *
     * @return true, if successful
     */
    protected boolean computeWorker(_IRunnable target) {
        // Bit 1 decides whether a worker is created at all; the tier then comes from bit 2, bit 4,
        // or neither, which means short-term.
        int option;
        if (((option = raiseWorkers()) & 1) != 0) {
            ForkJoinWorker worker;
            if ((option & 2) != 0) {
                // Each worker gets its own dequeue sharing queuedTaskCount, starts with target, is
                // given tryRemove and the common dequeue, and calls back into this pool around
                // runs, parking and its own removal.
                worker = ForkJoinWorker.longTerm(this::tryRemove,
                        commonDequeue(), new ForkJoinArrayListDequeue(queuedTaskCount), target,
                        this::removeParkingWorker,
                        this::prepareWorkerRun, this::trackWorkerRun,
                        this::addParkingWorker, this::removeWorker);
            } else if ((option & 4) != 0) {
                worker = ForkJoinWorker.midTerm(this::tryRemove,
                        commonDequeue(), new ForkJoinArrayListDequeue(queuedTaskCount), target,
                        this::removeParkingWorker,
                        this::prepareWorkerRun, this::trackWorkerRun,
                        this::addParkingWorker, this::removeWorker);
            } else {
                worker = ForkJoinWorker.shortTerm(this::tryRemove,
                        commonDequeue(), new ForkJoinArrayListDequeue(queuedTaskCount), target,
                        this::removeParkingWorker,
                        this::prepareWorkerRun, this::trackWorkerRun,
                        this::addParkingWorker, this::removeWorker);
            }
            // poolIndex counts workers ever created and is never lowered here, unlike poolSize.
            poolIndex.incrementAndGet();
            workers.add(worker);
            // Daemon threads do not keep the JVM alive once all other threads have ended.
            new NutThread.ForkJoin(worker, this, worker.dequeue()).setDaemon(true).start();
            return true;
        }
        return false;
    }

    /**
     * Removes the parking worker.
     *
     * @param worker the worker
     */
    @IncompleteCoverage
    protected void removeParkingWorker(Worker worker) {
        try (NutLock ignored = parkingThreads.lock()) {
            parkingThreads.remove(worker.thread());
        }
    }

    /**
     * Prepare worker run.
     *
     * @param worker the worker
     */
    protected void prepareWorkerRun(@AccessPoint Worker worker) {
        // Paired with trackWorkerRun; between the two calls the worker counts as busy for
        // isQuiescent and isExhausted.
        busyWorkerCount.incrementAndGet();
    }

    /**
     * Track worker run.
     *
     * @param worker the worker
     */
    protected void trackWorkerRun(Worker worker) {
        runs.incrementAndGet();
        // Feeds averageNanos with the worker's last run time.
        totalNanos.addAndGet(worker.lastNanos());
        busyWorkerCount.decrementAndGet();
    }

    /**
     * Adds the parking worker.
     *
     * @param worker the worker
     */
    @IncompleteCoverage
    protected void addParkingWorker(Worker worker) {
        try (NutLock ignored = parkingThreads.lock()) {
            parkingThreads.add(worker.thread());
        }
    }

    /**
     * Removes the worker.
     *
     * @param worker the worker
     */
    protected void removeWorker(Worker worker) {
        // Resources close in reverse order, so both locks are released before the worker itself is
        // closed; locks are taken workers first, then parkingThreads.
        try (worker; NutLock ignored1 = workers.lock(); NutLock ignored2 = parkingThreads.lock()) {
            workers.remove((ForkJoinWorker) worker);
            parkingThreads.remove(worker.thread());
        }
    }

    /**
     * @return the long
     */
    protected long averageNanos() {
        // Avoids dividing by zero before any run is tracked; otherwise integer division applies,
        // for example 10 ns over 3 runs gives 3.
        if (runs.get() == 0) {
            return 0;
        }
        return totalNanos.get() / runs.get();
    }

    /**
     * Ensure running.
     */
    protected void ensureRunning() {
        // Once shutdown has cleared RUNNING, every execute, invoke, submit, tryCompensate and
        // uncompensate call fails here.
        if (!isRunning()) {
            throw _HandlerException.newInstance(NutRejectedExecutionException::new);
        }
    }

}
