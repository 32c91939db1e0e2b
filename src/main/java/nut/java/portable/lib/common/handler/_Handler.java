package nut.java.portable.lib.common.handler;

import nut.java.portable.lib.common.core._Helper;

/**
 * Base of the static handler classes; it holds no state.
 */
public class _Handler extends _Helper {

    /**
     * Does nothing, whatever it is given.
     *
     * @param ignored the ignored arguments
     */
    public static void idle(Object... ignored) {
    }

}
