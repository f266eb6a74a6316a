/*
 * Holds three public int arrays of seven, two and five values, each in ascending order; final
 * fixes the references, but the elements stay writable.
 */
package com.pelvavex.photosuit;

public final class AttrSets {

    public static final int[] sevenAttrs = {
        2130969123,
        2130969127,
        2130969129,
        2130969333,
        2130969338,
        2130969343,
        2130969347
    };

    public static final int[] twoAttrs = {
        2130969402,
        2130969403
    };

    public static final int[] fiveAttrs = {
        2130968684,
        2130968685,
        2130968707,
        2130969544,
        2130969547
    };

}
