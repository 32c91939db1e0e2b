package nut.java.portable.lib.common.handler;

import java.util.function.Function;

import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

public class _HandlerException extends _Handler {

    /**
     * This builds the exception but does not throw it, so the caller throws the returned value.
     */
    public static <E extends RuntimeException> E newInstance(_ISupplier<E> constructor) {
        return constructor.doProcess();
    }

    /**
     * The cause is handed to the constructor as it is.
     */
    public static <E extends RuntimeException> E newInstance(Function<Throwable, E> constructor, Throwable cause) {
        return constructor.apply(cause);
    }

    /**
     * @param constructor the constructor from a message
     * @param key         the option key, which is the message
     *
     * @return the exception to throw
     */
    public static <E extends RuntimeException> E newOptionInstance(Function<String, E> constructor, String key) {
        return constructor.apply(key);
    }

}
