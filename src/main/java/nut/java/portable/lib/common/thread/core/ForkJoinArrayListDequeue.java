package nut.java.portable.lib.common.thread.core;

import java.util.ArrayList;

import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.util.atomic.NutAtomicLong;

/**
 * The list under a pool's dequeue, head first; it keeps the pool's queued task count. It is not synchronised itself.
 */
public class ForkJoinArrayListDequeue extends ArrayList<_IRunnable> {

    private final NutAtomicLong queuedTaskCount;

    public ForkJoinArrayListDequeue(NutAtomicLong queuedTaskCount) {
        this.queuedTaskCount = queuedTaskCount;
    }

    @Override
    public boolean add(_IRunnable target) {
        // The count goes up before the element is added, so it can briefly read one more than the
        // list holds.
        queuedTaskCount.incrementAndGet();
        return super.add(target);
    }

    @Override
    public _IRunnable remove(int index) {
        // The count goes down only after a removal succeeds. A bad index throws and leaves the
        // count as it was.
        final _IRunnable target = super.remove(index);
        queuedTaskCount.decrementAndGet();
        return target;
    }

}
