/*
 * A time unit given by its length in nanoseconds: MILLIS is 1,000,000 and SECONDS is
 * 1,000,000,000.
 */
package nut.java.portable.lib.common.time;

import nut.java.portable.lib.common.core._I;

@FunctionalInterface
public interface _ITemporalUnit extends _I {

    _ITemporalUnit MILLIS = () -> 1_000_000L;

    _ITemporalUnit SECONDS = () -> 1_000_000_000L;

    /**
     * @return the nanoseconds of one unit
     */
    long nanos();

}
