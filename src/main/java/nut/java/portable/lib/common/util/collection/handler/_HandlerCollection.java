/*
 * Hands out one shared Factory that builds locked collections, each a _ConcreteCollection over a
 * new HashSet, a new ArrayList, or a list the caller supplies for use as a dequeue.
 */
package nut.java.portable.lib.common.util.collection.handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.util.collection.core._ConcreteCollection;
import nut.java.portable.lib.common.util.collection.core._ICollection;
import nut.java.portable.lib.common.util.collection.core._IDequeue;
import nut.java.portable.lib.common.util.collection.core._IList;

public class _HandlerCollection extends _Handler {

    private static final Factory FACTORY = new Factory();

    public static Factory factory() {
        return FACTORY;
    }

    public static class Factory {

        public <E> _ICollection<E> newHashSet() {
            return new _ConcreteCollection<>(new HashSet<>());
        }

        public <E> _IList<E> newArrayList() {
            return new _ConcreteCollection<>(new ArrayList<>());
        }

        /**
         * @param dequeue the list that holds the dequeue, head first
         *
         * @return the dequeue behind a lock
         */
        public <E> _IDequeue<E> newSynchronizedDequeue(List<E> dequeue) {
            // Wraps the given list itself, not a copy, so its first element is what poll takes and
            // its last is what pop takes.
            return new _ConcreteCollection<>(dequeue);
        }

    }

}
