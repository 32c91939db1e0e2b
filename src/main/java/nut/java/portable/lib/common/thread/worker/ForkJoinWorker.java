/*
 * A pool worker that first takes whatever its base Worker offers, then the tail of its own
 * dequeue, then the head of the pool's common dequeue, and last whatever the tryRemove supplier
 * gives. Its own dequeue wraps the given list in a locked collection. longTerm, midTerm and
 * shortTerm differ only in the maxIdleNanos they pass to Worker: one minute, ten seconds and one
 * second.
 */
package nut.java.portable.lib.common.thread.worker;

import java.util.List;

import nut.java.portable.lib.common.handler._HandlerSystem;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.util.collection.core._IDequeue;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;

/**
 * A worker of a fork/join pool. Long-term core workers may stay idle the longest, mid-term less, short-term least.
 */
public class ForkJoinWorker extends Worker {

    /**
     * Last source of work, asked only after the base worker and both dequeues have given null.
     */
    private final _ISupplier<_IRunnable> tryRemove;

    /**
     * Shared dequeue, polled at its head, so its oldest entry is taken first.
     */
    private final _IDequeue<_IRunnable> commonDequeue;

    /**
     * Own dequeue, popped at its tail, newest first; the wrapper locks only calls made through it,
     * so the list passed in must not be touched directly afterwards.
     */
    private final _IDequeue<_IRunnable> dequeue;

    protected ForkJoinWorker(_ISupplier<_IRunnable> tryRemove, _IDequeue<_IRunnable> commonDequeue,
            List<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent,
            _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent, long maxIdleNanos) {
        super(target, onResumingEvent, onBeforeRunningEvent, onAfterRunningEvent, onSuspendingEvent, onExpiredEvent,
                maxIdleNanos);
        this.tryRemove = tryRemove;
        this.commonDequeue = commonDequeue;
        // Other threads steal from this dequeue.
        this.dequeue = _HandlerCollection.factory().newSynchronizedDequeue(dequeue);
    }

    public static ForkJoinWorker longTerm(_ISupplier<_IRunnable> tryRemove, _IDequeue<_IRunnable> commonDequeue,
            List<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent,
            _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent) {
        // One minute is 60,000,000,000 ns.
        return new ForkJoinWorker(tryRemove, commonDequeue, dequeue, target, onResumingEvent, onBeforeRunningEvent,
                onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, _HandlerSystem.minutesToNanos(1L));
    }

    public static ForkJoinWorker midTerm(_ISupplier<_IRunnable> tryRemove, _IDequeue<_IRunnable> commonDequeue,
            List<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent,
            _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent) {
        // Ten seconds is 10,000,000,000 ns.
        return new ForkJoinWorker(tryRemove, commonDequeue, dequeue, target, onResumingEvent, onBeforeRunningEvent,
                onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, _HandlerSystem.secondsToNanos(10L));
    }

    public static ForkJoinWorker shortTerm(_ISupplier<_IRunnable> tryRemove, _IDequeue<_IRunnable> commonDequeue,
            List<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent,
            _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent) {
        // One second is 1,000,000,000 ns.
        return new ForkJoinWorker(tryRemove, commonDequeue, dequeue, target, onResumingEvent, onBeforeRunningEvent,
                onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, _HandlerSystem.secondsToNanos(1L));
    }

    public _IDequeue<_IRunnable> dequeue() {
        return dequeue;
    }

    @Override
    protected _IRunnable pollTarget() {
        _IRunnable target;
        // Work offered by the base Worker goes ahead of anything queued.
        if ((target = super.pollTarget()) != null) {
            return target;
        }
        // pop and poll on this dequeue take the same lock, so two threads taking at once never
        // receive the same task.
        if ((target = dequeue.pop()) != null) {
            return target;
        }
        if ((target = commonDequeue.poll()) != null) {
            return target;
        }
        // Reached only when all three earlier sources gave null; its result, null included, is
        // returned as it is.
        return tryRemove.doProcess();
    }

}
