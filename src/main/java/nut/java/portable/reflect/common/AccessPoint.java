package nut.java.portable.reflect.common;

/**
 * Marks a constructor or parameter that is reached from outside its own code.
 */
public @interface AccessPoint {
}
