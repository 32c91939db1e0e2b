/*
 * A fork/join task that is at once a future, a runnable and a parkable waiter, linked to the task
 * that forked it. root follows parent links up to the task that has no parent. shouldExit holds
 * once this task is done or its root has thrown or ended abnormally, and shouldContinue is its
 * negation.
 */
package nut.java.portable.lib.common.thread.core;

import nut.java.portable.lib.common.core._IParkAble;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;

public interface _IForkJoinTask<T> extends _IFuture<T>, _IRunnable, _IParkAble {

    Throwable getThrownException();

    void setThrownException(Throwable thrownException);

    int getState();

    void setState(int state);

    boolean isSignal();

    boolean isThrown();

    boolean isAbnormal();

    _IForkJoinTask<T> parent();

    _IForkJoinTask<T> bind(_IForkJoinTask<T> parent);

    _IForkJoinTask<T> fork(_IForkJoinTask<T> parent);

    _IRunnable tryPoll();

    T rawResult();

    boolean isInForkJoinPool();

    _IForkJoinPool inForkJoinPool();

    default _IForkJoinTask<T> root() {
        _IForkJoinTask<T> root = this;
        while (root.parent() != null) {
            root = root.parent();
        }
        return root;
    }

    default boolean shouldExit(_IForkJoinTask<T> root) {
        return isDone() || root.isThrown() || root.isAbnormal();
    }

    default boolean shouldContinue(_IForkJoinTask<T> root) {
        return !shouldExit(root);
    }

}
