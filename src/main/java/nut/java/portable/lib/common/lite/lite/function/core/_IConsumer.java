/*
 * Function that takes one value, returns nothing and is called through perform.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

import nut.java.portable.lib.common.core._I;

@FunctionalInterface
public interface _IConsumer<T> extends _I {

    void perform(T value);

}
