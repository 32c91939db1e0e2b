/*
 * Unchecked exception that carries neither a message nor a cause.
 */
package nut.java.portable.lib.common.thread.exception;

public class NutRejectedExecutionException extends RuntimeException {
}
