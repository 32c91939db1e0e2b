/*
 * Static int helper; abs of Integer.MIN_VALUE stays negative, as Math.abs does.
 */
package nut.java.portable.lib.common.handler;

public class _HandlerInteger extends _Handler {

    public static int abs(int value) {
        return Math.abs(value);
    }

}
