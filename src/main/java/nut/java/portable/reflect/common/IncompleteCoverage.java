package nut.java.portable.reflect.common;

/**
 * Marks a method that the tests do not fully reach.
 */
public @interface IncompleteCoverage {
}
