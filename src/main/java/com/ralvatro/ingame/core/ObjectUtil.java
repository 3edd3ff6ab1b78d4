/*
 * Equality check that accepts nulls: two nulls are equal, and otherwise a non-null argument's
 * equals decides.
 */
package com.ralvatro.ingame.core;

public class ObjectUtil {
    public static boolean equal(Object a, Object b) {
        boolean isEqual = false;

        if (a != null && b != null) {
            isEqual = a.equals(b);
        } else if (a == null && b != null) {
            // Here b.equals(null) decides, which under the equals contract returns false.
            isEqual = b.equals(a);
        } else if (a != null && b == null) {
            isEqual = a.equals(b);
        } else if (a == null && b == null) {
            isEqual = true;
        }

        return isEqual;
    }
}
