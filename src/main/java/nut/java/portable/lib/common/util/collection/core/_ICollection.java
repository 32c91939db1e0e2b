package nut.java.portable.lib.common.util.collection.core;

import nut.java.portable.lib.common.core._I;
import nut.java.portable.lib.common.lite.lite.function.core._IConsumer;
import nut.java.portable.lib.common.lock.NutLock;

public interface _ICollection<E> extends _I {

    boolean add(E element);

    boolean remove(E element);

    boolean isEmpty();

    /**
     * The action runs on each element while the collection's lock is held.
     */
    void forEachNut(_IConsumer<? super E> action);

    /**
     * Waits for the collection's lock; an interruption gives {@code NutInterruptedException}.
     *
     * @return the held lock
     */
    NutLock lock();

    /**
     * @param instructions the instructions tried in order
     *
     * @return the held lock, or null when every instruction gave up
     */
    NutLock lock(NutLock._IInstruction... instructions);

}
