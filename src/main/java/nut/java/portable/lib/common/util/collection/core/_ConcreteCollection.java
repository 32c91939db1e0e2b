/*
 * Wraps one java.util collection behind its own ReentrantLock and takes that lock around every
 * public operation, so concurrent callers each see an operation whole. lock() and
 * lock(instructions) hand out the same lock, so a caller can hold it across several calls. Because
 * the lock is reentrant, those calls still succeed while the caller holds it.
 */
package nut.java.portable.lib.common.util.collection.core;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.lite.function.core._IConsumer;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.lock.NutLock;

/**
 * A wrapped {@code java.util} collection behind a reentrant lock; list and dequeue operations need a wrapped list.
 */
public class _ConcreteCollection<E> extends _Object implements _IList<E>, _IDequeue<E> {

    private final Collection<E> collection;

    private final ReentrantLock lock;

    public _ConcreteCollection(Collection<E> collection) {
        this.collection = collection;
        lock = new ReentrantLock();
    }

    @Override
    public boolean add(E element) {
        return locked(() -> collection.add(element));
    }

    @Override
    public boolean remove(E element) {
        return locked(() -> collection.remove(element));
    }

    @Override
    public boolean isEmpty() {
        return locked(collection::isEmpty);
    }

    @Override
    public int size() {
        return locked(collection::size);
    }

    @Override
    public E find(int index) {
        return locked(() -> list().get(index));
    }

    @Override
    public E pop() {
        // Tail removal: [a, b, c] gives c and leaves [a, b]; an empty list gives null instead of
        // throwing.
        return locked(() -> list().isEmpty() ? null : list().remove(list().size() - 1));
    }

    @Override
    public E poll() {
        // Head removal: [a, b, c] gives a and leaves [b, c]; on an ArrayList the remaining
        // elements shift down by one.
        return locked(() -> list().isEmpty() ? null : list().remove(0));
    }

    @Override
    public void forEachNut(_IConsumer<? super E> action) {
        try (NutLock ignored = lock()) {
            // The lock is held while the action runs, so an action that calls back into this
            // collection re-enters the lock, whereas one that waits on another thread using this
            // collection blocks.
            collection.forEach(action::perform);
        }
    }

    @Override
    public NutLock lock() {
        return NutLock.lock(lock);
    }

    @Override
    public NutLock lock(NutLock._IInstruction... instructions) {
        return NutLock.lock(lock, instructions);
    }

    protected List<E> list() {
        return _HandlerObject.cast(collection);
    }

    /**
     * Runs the action under the lock and releases it on every exit, exceptions included; an
     * interrupted wait throws NutInterruptedException before the action runs.
     */
    protected <R> R locked(_ISupplier<R> action) {
        try (NutLock ignored = lock()) {
            return action.doProcess();
        }
    }

}
