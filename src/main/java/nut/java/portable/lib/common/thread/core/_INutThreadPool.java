package nut.java.portable.lib.common.thread.core;

import nut.java.portable.lib.common.core._I;

public interface _INutThreadPool extends _I {

    /**
     * The type of a pool that a caller makes for its own work.
     */
    _IType DEFAULT = new _IType() {
    };

    /**
     * A marker that tells pool kinds apart by identity; it has no members.
     */
    interface _IType extends _I {
    }

}
