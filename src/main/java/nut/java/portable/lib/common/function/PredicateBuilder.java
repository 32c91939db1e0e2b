/*
 * Builds predicates; isNull gives one that holds only for a null value.
 */
package nut.java.portable.lib.common.function;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;

public class PredicateBuilder extends _Helper {

    public static <T> _IPredicate<T> isNull() {
        return value -> value == null;
    }

}
