// Stands in for the repackaged guava Objects: null-safe equality.
package com.estimote.coresdk.repackaged.guava;

public final class Objects {
    private Objects() {}

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
