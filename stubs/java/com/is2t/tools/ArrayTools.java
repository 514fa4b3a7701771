/*
 * Stand-in for the platform's class com.is2t.tools.ArrayTools: only the members this project calls.
 */
package com.is2t.tools;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public class ArrayTools {

    /**
     * Checks that the range [off, off + len) lies within an array of the given length.
     *
     * @param length
     *            the array length.
     * @param off
     *            the first index.
     * @param len
     *            the number of elements.
     * @throws IndexOutOfBoundsException
     *             if off &lt; 0, len &lt; 0 or off + len &gt; length.
     */
    public static void checkBounds(int length, int off, int len) {
        if (off < 0 || len < 0 || off > length - len) {
            throw new IndexOutOfBoundsException("off=" + off + ", len=" + len + ", length=" + length);
        }
    }

    /**
     * Returns a new array, one longer, with the element last. The new array has the runtime type of the given
     * one.
     *
     * @param array
     *            the array to copy.
     * @param element
     *            the element to add.
     * @return the new array.
     */
    public static Object[] add(Object[] array, Object element) {
        int length = array.length;
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), length + 1);
        System.arraycopy(array, 0, result, 0, length);
        result[length] = element;
        return result;
    }
}
