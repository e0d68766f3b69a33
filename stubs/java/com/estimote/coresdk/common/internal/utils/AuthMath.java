// Stands in for the core SDK's beacon authentication arithmetic (a device's handshake): keys and mixing chosen here.
package com.estimote.coresdk.common.internal.utils;

import com.estimote.coresdk.recognition.utils.MacAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;

public final class AuthMath {
    private AuthMath() {}

    public static final byte[] FIXED_KEY = {0x5A, 0x3C, 0x0F, 0x66, 0x12, 0x7E, 0x41, 0x29};
    public static final byte[] NEW_FIXED_KEY = {0x6B, 0x1D, 0x72, 0x30, 0x58, 0x0A, 0x4F, 0x3E};

    private static final SecureRandom RANDOM = new SecureRandom();

    public static long randomUnsignedInt() {
        return RANDOM.nextInt() & 0xFFFFFFFFL;
    }

    /** The value the phone sends first: its random number scrambled so it can't be read off the air. */
    public static int firstStepSecret(long aAuth) {
        return (int) (Long.rotateLeft(aAuth, 7) ^ 0x2F1E3D4CL);
    }

    /** 16 bytes derived from both random numbers, the beacon's address and the key. */
    public static byte[] secondStepSecret(long aAuth, long bAuth, MacAddress macAddress, byte[] key) {
        byte[] mac = macAddress.toBytes();
        ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        long keyBits = ByteBuffer.wrap(key).getLong();
        long mixed = (aAuth * 31 + bAuth) ^ keyBits;
        for (byte b : mac) mixed = Long.rotateLeft(mixed, 5) ^ (b & 0xFF);
        out.putLong(mixed).putLong(Long.reverse(mixed) ^ keyBits);
        return out.array();
    }
}
