/*
 * Function that tests one value and returns true or false.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

import nut.java.portable.lib.common.core._I;

@FunctionalInterface
public interface _IPredicate<T> extends _I {

    boolean test(T value);

}
