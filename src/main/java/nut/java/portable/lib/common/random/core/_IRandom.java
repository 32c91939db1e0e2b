package nut.java.portable.lib.common.random.core;

import nut.java.portable.lib.common.core._I;

public interface _IRandom extends _I {

    /**
     * Same signature as Random.nextInt, so any Random subclass can implement this interface.
     */
    int nextInt();

}
