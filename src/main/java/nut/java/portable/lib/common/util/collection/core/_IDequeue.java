package nut.java.portable.lib.common.util.collection.core;

/**
 * pop and poll take opposite ends, so one dequeue can act as both a stack and a queue.
 */
public interface _IDequeue<E> extends _ICollection<E> {

    /**
     * @return the element at the tail, or null when empty
     */
    E pop();

    /**
     * @return the element at the head, or null when empty
     */
    E poll();

}
