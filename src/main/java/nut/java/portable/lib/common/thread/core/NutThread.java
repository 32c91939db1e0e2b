/*
 * Wraps a java.lang.Thread and keeps, per thread, the wrapper that current() returns. A thread
 * started from a wrapper built with a runnable registers that wrapper before it runs its target.
 * Any other thread gets a wrapper on its first current() call and receives the same one after
 * that. ForkJoin adds the owning pool and the worker's dequeue, so code running on that thread can
 * reach both through current().
 */
package nut.java.portable.lib.common.thread.core;

import java.util.concurrent.locks.LockSupport;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.util.collection.core._IDequeue;

/**
 * A {@code java.lang.Thread}, the same object each time for the same thread.
 */
public class NutThread extends _Object {

    private static final ThreadLocal<NutThread> CURRENT = ThreadLocal.withInitial(
            () -> new NutThread(Thread.currentThread()));

    private final Thread thread;

    protected NutThread(Thread thread) {
        this.thread = thread;
    }

    protected NutThread(_IRunnable target) {
        thread = new Thread(() -> {
            // Set before the target runs, so current() inside the target returns this wrapper,
            // including its ForkJoin subclass, rather than a fresh one.
            CURRENT.set(this);
            target.run();
        });
    }

    public static NutThread current() {
        return CURRENT.get();
    }

    public void unpark() {
        LockSupport.unpark(thread);
    }

    public void interrupt() {
        thread.interrupt();
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    public NutThread setDaemon(boolean on) {
        thread.setDaemon(on);
        return this;
    }

    public void start() {
        thread.start();
    }

    /**
     * A thread of a fork/join pool, with the pool and the working dequeue of its worker.
     */
    public static class ForkJoin extends NutThread {

        private final _IForkJoinPool pool;

        private final _IDequeue<_IRunnable> dequeue;

        public ForkJoin(_IRunnable worker, _IForkJoinPool pool, _IDequeue<_IRunnable> dequeue) {
            super(worker);
            this.pool = pool;
            this.dequeue = dequeue;
        }

        public _IForkJoinPool pool() {
            return pool;
        }

        public _IDequeue<_IRunnable> dequeue() {
            return dequeue;
        }

    }

}
