// Stands in for the repackaged byte helpers: two's-complement conversion and little-endian encoding by format type (low nibble = byte count).
package com.estimote.coresdk.repackaged.android_21;

public final class ByteUtils {
    private ByteUtils() {}

    /** Reads the low {@code size} bits of {@code unsigned} as a two's-complement number. */
    public static int unsignedToSigned(int unsigned, int size) {
        if ((unsigned & (1 << (size - 1))) != 0) {
            unsigned = -1 * ((1 << (size - 1)) - (unsigned & ((1 << (size - 1)) - 1)));
        }
        return unsigned;
    }

    /** Little-endian bytes of {@code value}; the low nibble of {@code formatType} gives their count. */
    public static byte[] toByteArray(int value, int formatType) {
        byte[] bytes = new byte[formatType & 0x0F];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
