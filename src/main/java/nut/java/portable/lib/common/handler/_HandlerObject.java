/*
 * Unchecked cast to the caller's type; a wrong type fails later, where it is used.
 */
package nut.java.portable.lib.common.handler;

public class _HandlerObject extends _Handler {

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

}
