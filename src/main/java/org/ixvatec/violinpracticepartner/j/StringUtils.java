/*
 * Null-tolerant string equality, e.g. null and "a" differ.
 */
package org.ixvatec.violinpracticepartner.j;

public class StringUtils {

    /**
     * Two nulls are equal.
     */
    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
