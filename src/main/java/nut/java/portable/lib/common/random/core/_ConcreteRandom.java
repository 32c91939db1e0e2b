package nut.java.portable.lib.common.random.core;

import java.util.Random;

/**
 * java.util.Random already provides nextInt, which satisfies _IRandom unchanged.
 */
public class _ConcreteRandom extends Random implements _IRandom {
}
