package nut.java.portable.lib.common.thread.core;

import nut.java.portable.lib.common.core._I;
import nut.java.portable.lib.common.time._ITemporalUnit;

public interface _IFuture<T> extends _I {

    T get();

    /**
     * timeout is a count of unit; for example, 5 with SECONDS is five seconds.
     */
    T get(long timeout, _ITemporalUnit unit);

    /**
     * Waits for a submitted task.
     *
     * @return the result
     */
    T join();

    boolean isDone();

}
