/*
 * Immutable span of nanoseconds, built from an amount in a unit, from raw nanos or from two
 * date-times, convertible to whole milliseconds and ordered by length.
 */
package nut.java.portable.lib.common.time;

import nut.java.portable.lib.common.core._Object;

public class Duration extends _Object implements Comparable<Duration> {

    private final long nanos;

    protected Duration(long nanos) {
        this.nanos = nanos;
    }

    public static Duration of(long amount, _ITemporalUnit unit) {
        // For example, 3 in SECONDS gives 3 × 1,000,000,000 = 3,000,000,000 ns.
        return ofNanos(amount * unit.nanos());
    }

    public static Duration ofNanos(long nanos) {
        return new Duration(nanos);
    }

    public static Duration between(LocalDateTime start, LocalDateTime end) {
        return ofNanos(java.time.Duration.between(start.value(), end.value()).toNanos());
    }

    public long toMillis() {
        // Truncates toward zero: 1,999,999 ns gives 1 ms and -1,500,000 ns gives -1 ms.
        return nanos / 1_000_000L;
    }

    @Override
    public int compareTo(Duration other) {
        return Long.compare(nanos, other.nanos);
    }

}
