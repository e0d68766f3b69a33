// Stands in for the repackaged guava UnsignedInteger: an int's bits read as unsigned.
package com.estimote.coresdk.repackaged.guava;

public final class UnsignedInteger {
    private final int value;

    private UnsignedInteger(int value) {
        this.value = value;
    }

    public static UnsignedInteger fromIntBits(int bits) {
        return new UnsignedInteger(bits);
    }

    public long longValue() {
        return value & 0xFFFFFFFFL;
    }
}
