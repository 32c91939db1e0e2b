/*
 * Writes one line of text to standard error, followed by a line break.
 */
package nut.java.portable.lib.common.io.handler;

import nut.java.portable.lib.common.handler._Handler;

public class _HandlerErr extends _Handler {

    public static void writeln(String line) {
        System.err.println(line);
    }

}
