/*
 * Collection whose elements can also be counted and read by index.
 */
package nut.java.portable.lib.common.util.collection.core;

public interface _IList<E> extends _ICollection<E> {

    int size();

    E find(int index);

}
