/*
 * Immutable wrapper of a java.time date-time; now reads the system clock in the default time zone,
 * and Duration reaches the wrapped value through the protected accessor within this package.
 */
package nut.java.portable.lib.common.time;

import nut.java.portable.lib.common.core._Object;

public class LocalDateTime extends _Object {

    private final java.time.LocalDateTime value;

    protected LocalDateTime(java.time.LocalDateTime value) {
        this.value = value;
    }

    public static LocalDateTime now() {
        return new LocalDateTime(java.time.LocalDateTime.now());
    }

    protected java.time.LocalDateTime value() {
        return value;
    }

}
