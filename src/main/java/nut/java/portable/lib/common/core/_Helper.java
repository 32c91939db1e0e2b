/*
 * Base of the static helper classes; only subclasses and its package construct it.
 */
package nut.java.portable.lib.common.core;

public class _Helper extends _Object {

    protected _Helper() {
    }

}
