/*
 * Function that takes no argument and returns a value through doProcess.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

import nut.java.portable.lib.common.core._I;

@FunctionalInterface
public interface _ISupplier<T> extends _I {

    T doProcess();

}
