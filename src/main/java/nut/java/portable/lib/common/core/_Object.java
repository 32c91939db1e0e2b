package nut.java.portable.lib.common.core;

import nut.java.portable.lib.common.lite.lite.exception.NutInterruptedException;

public class _Object {

    /**
     * Set by {@link #notifyNut()} and taken by the next {@link #waitNut(long)}, so that no notification is lost.
     */
    private boolean notified;

    public synchronized void waitNut(long millis) {
        final long deadline = System.currentTimeMillis() + millis;
        try {
            // The loop waits again after a spurious wakeup, and only for the time left. A millis
            // of 0 or less does not wait at all.
            for (long left = millis; !notified && left > 0; left = deadline - System.currentTimeMillis()) {
                wait(left);
            }
        }
        catch (final InterruptedException e) {
            // The interrupt becomes unchecked, and the flag is left unconsumed.
            throw new NutInterruptedException();
        }
        notified = false;
    }

    public synchronized void notifyNut() {
        notified = true;
        notifyAll();
    }

}
