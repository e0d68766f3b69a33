// Stands in for the repackaged guava HashCode: bytes read from a hex string.
package com.estimote.coresdk.repackaged.guava;

/**
 * Hex string to bytes; unlike guava, which rejects uppercase hex digits, Character.digit here
 * accepts them.
 */
public final class HashCode {
    private final byte[] bytes;

    private HashCode(byte[] bytes) {
        this.bytes = bytes;
    }

    public static HashCode fromString(String hex) {
        if (hex.length() < 2 || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("input string must have an even number of characters: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Illegal hexadecimal character in " + hex);
            bytes[i] = (byte) ((hi << 4) + lo);
        }
        return new HashCode(bytes);
    }

    public byte[] asBytes() {
        return bytes.clone();
    }
}
